/*
 * Builds the full input panel: a visible text field and an OK button laid out across a
 * full-window, undimmed dialog. The constructor picks a top or bottom row for both views, sets the
 * field's IME options, and sizes the views through UpdateWidth to 80% and 20% of the screen side
 * that suits the orientation. UpdateWidth also stores the field width in
 * KeyboardActivity.boxWidth, which EditText_FullPan's timer keeps reapplying. Text is sent to
 * KeyboardActivity.onFullTextComplete by the button, by done() or by the field's own editor
 * action. dismiss() reports an incomplete entry unless one of these paths recorded completion.
 */
package com.MineRio.softInput;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class Dialog_FullPan extends Dialog implements View.OnClickListener {

	private final KBInputListener listener;
	private final Button button;
	RelativeLayout localRelativeLayout;
	EditText_FullPan editText;

	/**
	 * Set by onClick() and done(); while true, dismiss() does not report onTextCompleted(false).
	 * It stays false when keepKeyboardOn is set.
	 */
	private boolean textCompleted = false;

	public Dialog_FullPan(Context context, KBInputListener listener, int keyboardType, String text) {
		super(context);

		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Example: NO_SUGGESTIONS in keyboardType, landscape, neverEditTextOnTop false →
		// ALIGN_PARENT_TOP; the same flags in portrait keep ALIGN_PARENT_BOTTOM.
		int layoutParamRule;
		layoutParamRule = RelativeLayout.ALIGN_PARENT_BOTTOM;

		// without suggestions the text box goes to the top in landscape
		if ( (keyboardType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS && !KeyboardActivity.neverEditTextOnTop )
		{
			if (GetOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				layoutParamRule = RelativeLayout.ALIGN_PARENT_TOP;
		}
		localLayoutParams.addRule(layoutParamRule);
		// The field is anchored left and the button right (below), both using the same top or
		// bottom rule so they share one row.
		localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		localRelativeLayout = new RelativeLayout(context);

		DialogTouchListener dialogTouchListener = new DialogTouchListener();
		localRelativeLayout.setOnTouchListener(dialogTouchListener);
 
		super.getWindow().setGravity(Gravity.BOTTOM);
		super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );

		this.listener = listener;
		editText = new EditText_FullPan( context,keyboardType, text );

		editText.addTextChangedListener(this.listener);
		
		editText.setFocusableInTouchMode(true);
		editText.setWillNotDraw(false);
		editText.setCursorVisible(true);
		editText.setInputType(keyboardType);
		
		// Outside fullScreen mode, extract UI is always turned off, and NO_FULLSCREEN is added
		// only when suggestions are allowed. Single-line input also gets IME_ACTION_DONE, whose
		// action reaches EditText_FullPan.onEditorAction.
		int imeOption = editText.getImeOptions();
		if ( !KeyboardActivity.fullScreen ) {
			if ( (keyboardType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS )
				imeOption |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
			else
				imeOption |= EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
		}
		if ( (keyboardType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != InputType.TYPE_TEXT_FLAG_MULTI_LINE)
			imeOption |= EditorInfo.IME_ACTION_DONE;
		editText.setImeOptions(imeOption);
		editText.setLayoutParams(localLayoutParams);

		localRelativeLayout.addView(editText);

		button = new Button(context);
		// Clearing the transformation method turns off the button's default all-caps, so the
		// Util.Capitalize result is shown as it is.
		button.setTransformationMethod(null);
		button.setText(Util.Capitalize(context.getString(android.R.string.ok)));

		final RelativeLayout.LayoutParams buttonLayoutParam  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParam.addRule(layoutParamRule);
		buttonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		button.setLayoutParams(buttonLayoutParam);

		button.setOnClickListener(this);
		localRelativeLayout.addView(button);


		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		super.getWindow().addContentView(localRelativeLayout, vlp);

		// In full-screen landscape both views start fully transparent; UpdateWidth toggles them
		// back whenever the orientation changes.
		if( KeyboardActivity.fullScreen && UnityPlayer.currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
		{
			KeyboardActivity.setAlphaForView(editText, 0.0f);
			KeyboardActivity.setAlphaForView(button, 0.0f);
		}

		if( UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.getResources() != null)
			this.UpdateWidth(UnityPlayer.currentActivity.getResources().getConfiguration().orientation);

		super.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		
	}
	public void onClick(View paramView) {
		// Completion is reported, the text is sent, and then either the panel is closed through
		// KeyboardFullPan.close() or, if the keyboard is to stay open, the field is emptied for
		// the next entry.
		textCompleted = !KeyboardActivity.keepKeyboardOn;
		this.listener.onTextCompleted(true);
		KeyboardActivity.instance().onFullTextComplete(editText.getText().toString());
		if (!KeyboardActivity.keepKeyboardOn)
			KeyboardFullPan.close();
		else {
			if ( editText != null ) {
				editText.setText("");
			}
		}
	}

	public void done() {
		textCompleted = !KeyboardActivity.keepKeyboardOn;
		this.listener.onTextCompleted(true);
		// SubmitByUnity sends the text and empties the field; this method does not close the panel
		// itself.
		editText.SubmitByUnity();
	}

	public void removeEditTextView() {
		if ( localRelativeLayout != null ) {
			Log.i("Dialog_FullPan", "removeEditTextView" );
			if (editText != null) {
				// Hides the keyboard before the layout is detached, while the field still has a
				// window token.
				KeyboardActivity.instance().IMM().hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			if (localRelativeLayout.getParent() != null)
				((ViewManager) localRelativeLayout.getParent()).removeView(localRelativeLayout);
			localRelativeLayout = null;
			editText.removeTextChangedListener(this.listener);
			editText = null;
		}
		else Log.i("Dialog_FullPan", "no EditTextView to remove" );
	}
	
	@Override
	public void onWindowFocusChanged(boolean focus){
		Log.d("onWindowFocusChanged", "value : "+ focus);
		super.onWindowFocusChanged(focus);
		
		// Widths are recomputed each time the dialog regains focus, so a rotation while it was
		// open is picked up.
		if(focus){
			this.UpdateWidth( GetOrientation() );
		}
	}

	public static int GetOrientation()
	{
		// Falls back to portrait when no Unity activity or resources are available.
		return UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.getResources() != null ? UnityPlayer.currentActivity.getResources().getConfiguration().orientation: Configuration.ORIENTATION_PORTRAIT;
	}

	
	public void UpdateWidth( int newOrientation )
	{
		// After removeEditTextView() the views are gone and this does nothing.
		if ( localRelativeLayout == null || editText == null || button == null  )
			return;

		if (KeyboardActivity._context != null && KeyboardActivity._context.getResources() != null) {
			// We set the width based on the total width dynamically
			DisplayMetrics displaymetrics = KeyboardActivity._context.getResources().getDisplayMetrics();

			if ( displaymetrics != null )
			{
				int height 		= displaymetrics.heightPixels;
				int width 		= displaymetrics.widthPixels;

				// Landscape uses the longer side and portrait the shorter. Example: 1080x2340
				// metrics in landscape → 2340, field 1872, button 468; in portrait → 1080, field
				// 864, button 216.
				int widthValue = (newOrientation == Configuration.ORIENTATION_LANDSCAPE ? (height > width ? height : width) : (height < width ? height : width));

				int widthText               =  (int)( widthValue * 0.80f);
				// Stored so the field's repeating timer can reapply this width after layout
				// changes.
				KeyboardActivity.boxWidth   = widthText;
				Log.i("OpenFullKeyboard", "widthText : " + widthText );
				editText.setWidth(widthText);
				int widthButton             =   (int)( widthValue * 0.20f);
				Log.i("OpenFullKeyboard", "widthButton : " + widthButton );
				button.setMinimumWidth(10);
				button.setWidth(widthButton);

			}
		}
		// Only in fullScreen mode: hidden in landscape, shown otherwise. Without fullScreen the
		// alpha is left unchanged.
		if ( KeyboardActivity.fullScreen )
		{
			if ( newOrientation == Configuration.ORIENTATION_LANDSCAPE )
			{
				KeyboardActivity.setAlphaForView( editText, 0.0f );
				KeyboardActivity.setAlphaForView( button, 0.0f );
			}
			else
			{
				KeyboardActivity.setAlphaForView( editText, 1.0f );
				KeyboardActivity.setAlphaForView( button, 1.0f );
			}
		}
	}
	
	@Override
	public void show(){
		super.show();
		editText.requestFocus();
		// Forces the keyboard open after the field takes focus.
		KeyboardActivity.instance().IMM().toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	@Override
	public void dismiss(){
		Log.d("Dialog_FullPan", "dismiss()");
		// A dismissal without a recorded completion is reported to the listener as not completed.
		if (!textCompleted)
			this.listener.onTextCompleted(false);

		super.dismiss();
	}
	
	@Override
	protected void onStop(){
		Log.d("Dialog_FullPan", "onStop()");
		super.onStop();
		// editText is null once removeEditTextView() has run.
		if(this.editText != null)
			this.editText.removeTextChangedListener(this.listener);
	}
	
}
