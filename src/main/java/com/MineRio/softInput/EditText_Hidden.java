/*
 * A hidden input target whose text never lives in the view; the IME talks to it through
 * EditableInputConnection, which forwards commits and compositions here. Committed text goes to
 * KeyboardActivity.OnTextChanged together with whatever SetTextByUnity stored, and mText is then
 * emptied again. Composing text goes to OnCompositionChanged. The constructor fills the shared
 * static DUMMY with 1000 NUL characters, which the connection keeps in its editable. Back, editor
 * actions, Delete and digit keys are turned into the same commit and completion calls.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class EditText_Hidden extends EditText implements TextView.OnEditorActionListener, View.OnKeyListener {

	protected EditableInputConnection editableInputConnection;
	protected int keyboardType = 0;
	protected String mText = "";
	protected String mComposition = "";
	/**
	 * Counts setComposingText calls since the last commit, editor action, Delete, digit key or new
	 * connection; a non-zero count marks the next commit as ending a real composition.
	 */
	int compositCount = 0;
	/**
	 * The last text committed directly, without a composition; a following one-character
	 * composition equal to it triggers resetText.
	 */
	CharSequence lastCommitText = "";

	public EditText_Hidden(Context context, int keyboardType) {
		super(context);
		this.keyboardType = keyboardType;




		setOnEditorActionListener(this);
		setOnKeyListener(this);



		setDUMMY("");
		// Builds DUMMY by 1000 repeated appends; each new instance rebuilds the same static value.
		int dcount = 1000;
		for (int i = 0; i < dcount; i++)
		{
			setDUMMY(getDUMMY() + "\0" );
		}
	}


	public void InitComposition() {
		mComposition = "";
	}

	public void ClearText() {
		Log.i("EditText_Hidden", "ClearText");
		mText = "";
		mComposition = "";
		setText("");
	}

	/**
	 * Reports empty text and composition to KeyboardActivity, whereas ClearText only clears the
	 * fields and the view.
	 */
	public void resetText() {
		Log.i("commitText", "resetText");

		mText = "";
		mComposition = "";
		KeyboardActivity.instance().OnTextChanged(mText, mComposition);
		ShowWholeText();
	}

	/**
	 * Appends the committed text to mText, reports it, then empties mText, so each report carries
	 * one commit plus whatever SetTextByUnity stored before it. Clearing
	 * timerCheckIfActuallyCompositionWasTyped first stops a pending ResetCompositTimer task from
	 * wiping the view.
	 */
	public void commitText(CharSequence text, int newCursorPosition) {
		timerCheckIfActuallyCompositionWasTyped = false;
		if (KeyboardActivity.loggingEnabled)
			Log.i("commitText", "text : " + text.toString());
		Log.i("commitText", "mComposition : " + mComposition);

		boolean equals = mComposition.equals(text.toString());
		mText += text.toString();


		mComposition = "";
		// For example, with nothing composing, committing "a" stores "a"; committing the very text
		// that was being composed leaves lastCommitText unchanged.
		if (!equals)
			lastCommitText = text;

		if (compositCount > 0)//was a real composade
			lastCommitText = "";
		KeyboardActivity.instance().OnTextChanged(mText, mComposition);

		ShowWholeText();
		mText = "";
		compositCount = 0;
	}

	public void SetTextByUnity(String text) {
		mText = text;
	}

	Timer timer;
	public boolean timerCheckIfActuallyCompositionWasTyped = false;

	/**
	 * Posts to the UI thread because it is called from the timer's thread.
	 */
	public void ClearComposition() {
		class TextViewTask implements Runnable {
			public void run() {
				mComposition = "";
				setText("");
			}
		}
		UnityPlayer.currentActivity.runOnUiThread(new TextViewTask());

	}

	/**
	 * Arms a one-shot check after 10 ms, only when none is pending. If no commitText clears the
	 * flag in that time, the composition and view text are cleared. The task nulls timer so that
	 * the next call can arm it again.
	 */
	void ResetCompositTimer() {
		Log.i("EditText_Hidden", "ResetCompositTimer");
		if (timer == null)
		{
			timerCheckIfActuallyCompositionWasTyped = true;
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					if (timerCheckIfActuallyCompositionWasTyped)
						ClearComposition();
					timerCheckIfActuallyCompositionWasTyped = false;
					timer = null;
				}
			};
			timer = new Timer("MyTimer");//create a new Timer
			timer.schedule(timerTask, 10);
		}
	}

	void ShowWholeText() {
		String text = mText + mComposition;
		if (KeyboardActivity.loggingEnabled)
			Log.i("Whole Text", "text : " + text);
	}

	public void setComposingText(CharSequence text, int newCursorPosition) {

		compositCount++;
		// A single character equal to the last direct commit resets the reported text before the
		// composition is reported; any other composition forgets lastCommitText.
		if(text != null && text.length() == 1 && lastCommitText.equals(text))
		{
			resetText();
		}
		else
			lastCommitText = "";

		mComposition = text.toString();
		KeyboardActivity.instance().OnCompositionChanged(mComposition);

		if (KeyboardActivity.loggingEnabled)
			Log.i("setComposingText", "text : " + text.toString());

		ShowWholeText();
	}



	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		if (KeyboardActivity.loggingEnabled)
			Log.i("onCreateInputConnection", "keyboardType : " + keyboardType);

		// The IME sees TYPE_NULL; keyboardType supplies only flags.
		outAttrs.inputType = InputType.TYPE_NULL;

		// A static flag shared with EditableInputConnection, refreshed each time a connection is
		// created.
		if((keyboardType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) {
			EditableInputConnection.NoSuggestion = true;
		}
		else {
			EditableInputConnection.NoSuggestion = false;
		}
		compositCount = 0;


		// Fullscreen is allowed only when adjustResize is off and suggestions are disabled;
		// extract UI is always suppressed.
		if (KeyboardActivity.adjustResize == false && EditableInputConnection.NoSuggestion)
			outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		else
			outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI;

		if((keyboardType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != InputType.TYPE_TEXT_FLAG_MULTI_LINE)
			outAttrs.imeOptions |=  EditorInfo.IME_ACTION_DONE;


		if (KeyboardActivity.loggingEnabled)
			Log.i("onCreateInputConnection", "onCreateInputConnection");
		// A new connection is made on every call, and only the latest is kept in the field.
		editableInputConnection = new EditableInputConnection(this);

		return editableInputConnection;
	}


	/**
	 * Returning true lets the system treat this view as a text editor and show the soft keyboard
	 * for it, although the view holds no real text.
	 */
	@Override
	public boolean onCheckIsTextEditor () {
		return true;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both of a press's events are consumed; only the key-up completes.
			if (event.getAction() != KeyEvent.ACTION_UP)
				return ret;
			if (KeyboardActivity.loggingEnabled)
				Log.i("onKeyPreIme", "KeyEvent.KEYCODE_BACK");
			// The pending composition is committed before completion is reported, so
			// KeyboardActivity receives it first.
			commitText(mComposition, 0);
			KeyboardActivity.instance().onTextCompleted(true);
		}
		else
			ret = super.onKeyPreIme(keyCode, event);


		return ret;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		compositCount = 0;
		// && binds tighter than ||, so either an IME action from 1 to 7 or any key-up event
		// finishes input.
		if (actionId > EditorInfo.IME_ACTION_UNSPECIFIED && actionId <= EditorInfo.IME_ACTION_PREVIOUS || event != null && event.getAction() == KeyEvent.ACTION_UP)
		{
			OnDone(actionId);
		}
		return true;
	}

	/**
	 * Commits any pending composition, then does one of two things: on a multi-line keyboard it
	 * commits a newline and input stays open, otherwise it drops the composition and reports
	 * completion with false.
	 */
	public void OnDone(int actionId) {
		if (mComposition.length() > 0) {
			commitText(mComposition, 0);
			setText("");
		}


		if ((keyboardType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE)
		{
			if (KeyboardActivity.loggingEnabled)
				Log.i("onEditorAction", "event.getAction() == KeyEvent.ACTION_UP");
			commitText("\n", 0);
		}
		else {
			if (KeyboardActivity.loggingEnabled)
				Log.i("onEditorAction", "actionId : " + actionId);
			mComposition = "";
			KeyboardActivity.instance().onTextCompleted(false);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyboardActivity.loggingEnabled)
			Log.i("onKeyDown",String.valueOf(keyCode));
		String whole = "";
		if (keyCode == KeyEvent.KEYCODE_DEL) {

			compositCount = 0;
			if (KeyboardActivity.loggingEnabled)
				Log.i("keyCode", "KeyEvent.KEYCODE_DEL");

			 whole = mText + mComposition;
			if (KeyboardActivity.loggingEnabled)
				Log.i("whole", whole);

			if (KeyboardActivity.loggingEnabled)
				Log.i("whole.length()", String.valueOf(whole.length()));

			if (KeyboardActivity.loggingEnabled)
				Log.i("mText", mText);

			if (whole.length() == 1) {
				if (KeyboardActivity.loggingEnabled)
					Log.i("length", "whole.length() == 1");
			}
			else {
				if (KeyboardActivity.loggingEnabled)
					Log.i("length", "whole.length() != 1");
			}

			if (mText == "|") {
				if (KeyboardActivity.loggingEnabled)
					Log.i("mText", "mText == |");
			}
			else
				if (KeyboardActivity.loggingEnabled)
				Log.i("mText != |", mText);

			// Delete with nothing typed reports the empty state again through resetText; the same
			// happens just below when mText equals "|" and nothing is composing.
			if (whole.length() == 0)
			{
				if (KeyboardActivity.loggingEnabled)
					Log.i("resetText", "whole.length() == 0");
				resetText();

			}

			if (whole.length() == 1 && mText.equals("|")) {

				if (KeyboardActivity.loggingEnabled)
					Log.i("resetText", "(whole.length() == 1 && mText.equals(|)");
				resetText();

			}


		}

		else if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9) {
			// Digit keys are committed directly: KEYCODE_7 minus KEYCODE_0 is 7, which is
			// committed as "7". The event still goes on to super.
			compositCount = 0;
			commitText(String.valueOf(keyCode - KeyEvent.KEYCODE_0), 0);

		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Static, so it is shared by all instances and by every EditableInputConnection.
	 */
	private static String DUMMY;
	public static String getDUMMY() {
		return DUMMY;
	}
	public static void setDUMMY(String DUMMY) {
		EditText_Hidden.DUMMY = DUMMY;
	}


	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {

		if (KeyboardActivity.loggingEnabled)
			Log.i("onTextChanged", text.toString());
	}

	/**
	 * Never consumes a key, so each event continues to onKeyDown and the default handling.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		if (KeyboardActivity.loggingEnabled)
			Log.i("onKey", String.valueOf(keyCode));


		int action = keyEvent.getAction();
		if (action == KeyEvent.ACTION_MULTIPLE)
		{
			String characters = keyEvent.getCharacters();
			characters.equals(getDUMMY());
		}

		return false;
	}



}
