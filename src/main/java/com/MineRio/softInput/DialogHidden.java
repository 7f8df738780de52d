/*
 * Hosts an invisible 1x1 text field at the bottom of a full-screen, undimmed dialog, so the soft
 * keyboard can be raised and its keystrokes passed to the listener without showing an editor. The
 * constructor builds the layout, registers the listener as a text watcher and routes touches on
 * the layout to a DialogTouchListener. show() focuses the field and forces the keyboard open.
 * done() records completion and reports true, while dismiss() reports false unless done() recorded
 * it first. After removeEditTextView() detaches and clears the views, ClearText and
 * SetCursorPosition do nothing.
 */
package com.MineRio.softInput;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

public class DialogHidden  extends Dialog{
	RelativeLayout localRelativeLayout;
	EditText_Hidden_NEW mainText;
	private final KBInputListener listener;
	/**
	 * Set only by done(); when true, dismiss() skips the onTextCompleted(false) report. It stays
	 * false while keepKeyboardOn is set, so a later dismiss still reports false.
	 */
	private boolean textCompleted = false;

	public DialogHidden(final Context context, final KBInputListener listener, int keyboardType, String text) {
		super(context);

		final RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		super.getWindow().setGravity(Gravity.BOTTOM);
		// FEATURE_NO_TITLE has to be requested before addContentView, or the window throws.
		super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be shown when this window takes focus.
		super.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );

		localRelativeLayout = new RelativeLayout(context);

		DialogTouchListener dialogTouchListener = new DialogTouchListener();
		// The layout fills the window (MATCH_PARENT, added below), so every touch in the dialog
		// reaches this listener, which consumes it and passes it on as text to
		// KeyboardActivity.onTouch.
		localRelativeLayout.setOnTouchListener(dialogTouchListener);

		mainText = new EditText_Hidden_NEW( context,keyboardType, text );
		// A 1x1 field, made fully transparent further down, can still take focus and receive input
		// while showing nothing on screen.
		mainText.setHeight(1);
		mainText.setWidth(1);
		mainText.setWillNotDraw(false);
		mainText.setCursorVisible(false);
		mainText.SetTextByUnity( text );

		this.listener = listener;
		// The listener sees every edit made in the field; it is removed again in
		// removeEditTextView() or onStop().
		mainText.addTextChangedListener(this.listener);

		KeyboardActivity.setAlphaForView(mainText, 0.0f);
		mainText.setLayoutParams(localLayoutParams);

        localRelativeLayout.addView(mainText);

		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().addContentView(localRelativeLayout, vlp);

        if (KeyboardActivity.loggingEnabled) Log.i("DialogHidden", "end");
        // Full-screen with no dimming, so the content behind the dialog stays visible at full
        // brightness.
        super.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );


	}

	public void ClearText()
	{
		if ( mainText != null )
		{
			mainText.ClearText();
		}
	}

	public void SetCursorPosition( int startIndex, int endIndex )
	{
		if ( mainText != null )
		{
			mainText.SetCursorPosition( startIndex, endIndex );
		}
	}

	public void done() {
		textCompleted = !KeyboardActivity.keepKeyboardOn;
		this.listener.onTextCompleted(true);
		mainText.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}


	public void removeEditTextView()
	{
		if ( localRelativeLayout != null )
		{
			Log.i("DialogHidden", "removeEditTextView" );

			if ( mainText != null )
			{
				// The keyboard is hidden before the layout is detached, while the field still has
				// a window token to pass.
				KeyboardActivity.instance().IMM().hideSoftInputFromWindow(mainText.getWindowToken(), 0);
			}
			if (localRelativeLayout.getParent() != null)
				((ViewManager) localRelativeLayout.getParent()).removeView(localRelativeLayout);
			localRelativeLayout = null;
			// The watcher is unregistered before the field reference is dropped, so a detached
			// field no longer feeds the listener.
			mainText.removeTextChangedListener(this.listener);
			mainText = null;
		}
		else Log.i("DialogHidden", "no EditTextView to remove" );

	}

	@Override
	public void onWindowFocusChanged(boolean focus){
		Log.d("DialogHidden", "onWindowFocusChanged : " + focus);
		super.onWindowFocusChanged(focus);
	}

	@Override
	public void show(){
		super.show();
        mainText.requestFocus();
		// Forces the keyboard open after focus moves to the field.
		KeyboardActivity.instance().IMM().toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	@Override
	public void dismiss(){
		Log.d("DialogHidden", "dismiss()");
		// Any dismissal without a prior completing done() is reported as not completed.
		if(!textCompleted)
			this.listener.onTextCompleted(false);
		super.dismiss();
	}
	
	@Override
	protected void onStop(){
		Log.d("KBDialog", "onStop()");
		super.onStop();
		// mainText may already be null here if removeEditTextView() ran first.
		if(this.mainText != null)
			this.mainText.removeTextChangedListener(listener);
	}
	
}
