/*
 * Keeps one shared full-screen text-input dialog that a caller opens, polls and closes through
 * static methods. open resets the result state and posts the dialog's creation to the UI thread,
 * and close posts its removal. The dialog gets this object as its listener, and the callbacks
 * record the latest text and whether input ended with the action. Callers then poll isDone,
 * isCanceled and getText, which read that state on their own thread. The static entry points are
 * synchronized on the class but the UI-thread callbacks are not, which is why the shared fields
 * are volatile.
 */
package com.MineRio.softInput;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class KebyaordFullPan implements KBInputListener {
    static final String logTag = "FullPanKeyboard";

    int keyboardType;
    String text;
    boolean multiLine;
    String textPlaceholder;

    /**
     * The single instance that every static method forwards to, so its state carries over from one
     * open and close to the next.
     */
    private static final KebyaordFullPan instance = new KebyaordFullPan();

    // Written on the UI thread and read on the caller's: volatile, so each read sees the last write.
    private volatile Dialog_FullPan inputDialog = null;
    /**
     * Besides the empty-string reset in open, only onTextChanged writes this, so getText returns
     * "" until the dialog reports a change, even when defaultText is non-empty.
     */
    private volatile String lastKnownInputText = "";
    /**
     * True only when the completion callback passed true; open sets it back to false.
     */
    private volatile boolean wasActionButtonPressed = false;
    /**
     * True from the call to close until its posted runnable starts; doOpen reads it.
     */
    private volatile boolean closePending = false;

    private KebyaordFullPan() {}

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

    /**
     * Passes the new orientation to the dialog so its width can follow rotation; nothing happens
     * when no dialog exists.
     */
    public static synchronized void onConfigurationChanged(Configuration configuration) {
        if(instance != null && instance.inputDialog != null) {
            instance.inputDialog.UpdateWidth(configuration.orientation);
        }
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

        // Reset before the build is posted, so polling right after open doesn't see the previous
        // session's result or text.
        wasActionButtonPressed = false;
        lastKnownInputText = "";
        // Kept on the instance because the posted runnable reads keyboardType and text when it
        // runs, not when open is called.
        this.keyboardType = keyboardType;
        this.text = text;
        this.multiLine = multiLine;
        this.textPlaceholder = textPlaceholder;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread, since an earlier posted open may already
                    // have shown a dialog by the time this runs.
                    if (doIsVisible()) {
                        if (KeyboardActivity.loggingEnabled) Log.e(logTag, "open() Already visible. Ignore.");
                        return;
                    }
                    inputDialog = new Dialog_FullPan(getActivity(), KebyaordFullPan.this, KebyaordFullPan.this.keyboardType, KebyaordFullPan.this.text);

                    Window window = inputDialog.getWindow();
                    // Fills the screen, centred, with a transparent background so only the
                    // dialog's own views are drawn.
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    window.setGravity(Gravity.CENTER);

                    window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    window.setAttributes(window.getAttributes());

                    inputDialog.show();
                }
            });
    }

    private void doClose() {
        // Set before posting, so an open arriving before the runnable runs builds a fresh dialog
        // instead of returning early.
        closePending = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is removed and the dialog dismissed, then the field is nulled so
                // visibility checks and a later open see no dialog.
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

    private boolean doIsVisible() {
        // Read once: the UI thread's close can null the field between two reads.
        Dialog_FullPan dialog = inputDialog;
        return (dialog != null) && dialog.isShowing();
    }

    public boolean doIsDone() {
        // Done when no shown dialog exists or the action was pressed; between open and the posted
        // build showing the dialog, this also returns true.
        return !doIsVisible() || wasActionButtonPressed;
    }

    public boolean doIsCanceled() {
        // Finished without the action: a dialog dismissed after a false completion gives done and
        // canceled both true, while a pressed action gives done true and canceled false.
        return doIsDone() && !wasActionButtonPressed;
    }

    public String doGetText() {
        return lastKnownInputText;
    }

    public void afterTextChanged(Editable edt) {
        if(KeyboardActivity.loggingEnabled) Log.i("afterTextChanged", edt.toString());
    }
    public void beforeTextChanged(CharSequence seq, int a, int b, int c) {
        if(KeyboardActivity.loggingEnabled) Log.i("beforeTextChanged", seq.toString());
    }
    public void onTextChanged(CharSequence seq, int a, int b, int c) {
        // Each change overwrites the stored text with the field's full contents.
        lastKnownInputText = seq.toString();
        if(KeyboardActivity.loggingEnabled) Log.i("onTextChanged", seq.toString());
    }
    public void onTextCompleted(boolean actionSuccess) {
        if (KeyboardActivity.loggingEnabled) Log.d("onTextCompleted", "onTextCompleted(" + actionSuccess + ")");
        wasActionButtonPressed = actionSuccess;
    }
}
