package com.MineRio.softInput;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

/**
 * Single shared instance that Unity polls through the static methods. Opening, closing, clearing
 * text and finishing input run on the UI thread; the state queries run on the caller's thread.
 */
public class KeyboardHidden_4 implements KBInputListener {
    /**
     * This tag is the same as in the full-pan classes, so their log lines share one tag.
     */
    static final String logTag = "FullPanKeyboard";

    int keyboardType;
    String text;
    boolean multiLine;
    String textPlaceholder;

    private static final KeyboardHidden_4 instance = new KeyboardHidden_4();

    // Written on the UI thread and read on the caller's: volatile, so each read sees the last write.
    private volatile DialogHidden inputDialog = null;
    private volatile String lastKnownInputText = "";
    private volatile boolean wasActionButtonPressed = false;
    private volatile boolean closePending = false;

    private KeyboardHidden_4() {}

    /**
     * Resets the keyboard state (text set to defaultText), as such has to be called again if
     * keyboard state should be used again. Is a no-op, if the keyboard is already visible
     *
     * @param defaultText Initial text set
     */
    public static synchronized void open(String defaultText, int keyboardType, boolean multiLine, String textPlaceholder) {
        instance.doOpen(defaultText, keyboardType, multiLine, textPlaceholder);
    }

    public static synchronized void close() {
        instance.doClose();
    }

    public static synchronized boolean IsOpen()
    {
        return instance.isOpen();
    }

    public static synchronized boolean isDone() {
        return instance.doIsDone();
    }

    public static synchronized boolean isCanceled() {
        return instance.doIsCanceled();
    }

    public static synchronized boolean isVisible() {
        return instance.doIsVisible();
    }

    public static synchronized String getText() {
        return instance.doGetText();
    }

    public static synchronized void clearText() {
        instance.ClearText();
    }

    public static synchronized void setCursorPosition(int start, int end) {
        instance.SetCursorPosition(start, end);
    }

    public static synchronized void done() {
        instance.DoneByUnity();
    }

    public void ClearText()
    {
        // Posted, since only the UI thread may touch the dialog's views. It does nothing before
        // the dialog exists or after close has run.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inputDialog != null)
                {
                    inputDialog.ClearText();
                }
            }
        });
    }

    public void SetCursorPosition(int start, int end)
    {
        // Copies start and end so that the posted run uses the values from this call.
        class Task implements Runnable
        {
            int start, end;

            Task(int start, int end)
            {
                this.start = start;
                this.end = end;
            }

            @Override
            public void run() {
                // By the time this runs, the dialog may not exist yet or may already be closed.
                // The request is then dropped.
                if (inputDialog != null)
                {
                    inputDialog.SetCursorPosition(start, end);
                }
            }
        }
        getActivity().runOnUiThread(new Task(start, end));
    }

    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    private void doOpen(String text, int keyboardType, boolean multiLine, String textPlaceholder) {
        // A dialog that a posted close is about to remove doesn't count: the build posted below
        // runs after that close.
        if (doIsVisible() && !closePending) {
            if (KeyboardActivity.loggingEnabled) Log.e(logTag, "open() Already visible. Ignore.");
            return;
        }

        // Reset before posting. Until the posted runnable shows the dialog, isDone() and
        // isCanceled() both report true.
        wasActionButtonPressed = false;
        lastKnownInputText = "";
        this.keyboardType = keyboardType;
        this.text = text;
        this.multiLine = multiLine;
        this.textPlaceholder = textPlaceholder;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread. Two open() calls queued before any dialog
                    // shows both pass the first check, and this check stops the second one from
                    // creating another dialog.
                    if (doIsVisible()) {
                        if (KeyboardActivity.loggingEnabled) Log.e(logTag, "open() Already visible. Ignore.");
                        return;
                    }
                    inputDialog = new DialogHidden(getActivity(), KeyboardHidden_4.this, KeyboardHidden_4.this.keyboardType, KeyboardHidden_4.this.text);

                    Window window = inputDialog.getWindow();
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    window.setGravity(Gravity.CENTER);

                    window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    window.setAttributes(window.getAttributes());

                    inputDialog.show();
                }
            });
    }

    boolean isOpen() {
        // True from the moment the dialog is created until the posted close nulls it, whether or
        // not the dialog is showing.
        return inputDialog != null;
    }

    private void doClose() {
        closePending = true;
        // Teardown is posted, so the state queries can still see the dialog right after close()
        // returns.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closePending = false;
                if (inputDialog != null) {
                    inputDialog.removeEditTextView();
                    inputDialog.dismiss();
                    inputDialog = null;
                } else {
                    if (KeyboardActivity.loggingEnabled) Log.e(logTag, "close() Already closed. Ignore.");
                }
            }
        });
    }

    private void DoneByUnity()
    {
        // Posted to the UI thread, as the field's Done runs there. It is ignored when no dialog exists.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inputDialog != null)
                    inputDialog.done();
            }
        });
    }

    private boolean doIsVisible() {
        // Read once: the UI thread's close can null the field between two reads.
        DialogHidden dialog = inputDialog;
        return (dialog != null) && dialog.isShowing();
    }

    public boolean doIsDone() {
        return !doIsVisible() || wasActionButtonPressed;
    }

    public boolean doIsCanceled() {
        // Never opened: done is true and canceled is true. Action button pressed: done is true and
        // canceled is false. Still showing with no action: both are false.
        return doIsDone() && !wasActionButtonPressed;
    }

    public String doGetText() {
        // Keeps the last text after the dialog closes. Only the next open() clears it.
        return lastKnownInputText;
    }

    public void afterTextChanged(Editable edt) {
        if(KeyboardActivity.loggingEnabled) Log.i("afterTextChanged", edt.toString());
    }
    public void beforeTextChanged(CharSequence seq, int a, int b, int c) {
        if(KeyboardActivity.loggingEnabled) Log.i("beforeTextChanged", seq.toString());
    }
    public void onTextChanged(CharSequence seq, int a, int b, int c) {
        lastKnownInputText = seq.toString();
        if(KeyboardActivity.loggingEnabled) Log.i("onTextChanged", seq.toString());
    }
    public void onTextCompleted(boolean actionSuccess) {
        if (KeyboardActivity.loggingEnabled) Log.d("onTextCompleted", "onTextCompleted(" + actionSuccess + ")");
        // A false report clears an earlier true, so the last completion wins.
        wasActionButtonPressed = actionSuccess;
    }
}
