/*
 * A visible text field for the soft keyboard that reads KeyboardActivity's static flags and
 * reports its text back to it. The constructor starts a timer that reapplies the box width for a
 * few seconds. It then sets the initial text, whose first onTextChanged places the selection.
 * onCreateInputConnection passes keyboardType to the IME as its input type. An editor action in
 * the IME range hands the whole text to onFullTextComplete, other Enter-style events append a
 * newline, and a released Back key reports completion through onTextCompleted.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class EditText_FullResize extends EditText implements TextView.OnEditorActionListener
{
	/**
	 * Armed only between construction and the first onTextChanged after it, so the initial
	 * selection is placed once and later edits leave the caret alone.
	 */
	boolean isFirst = false;//set to true through constructor
	int keyboardType = 0;
	public EditText_FullResize(Context context, int keyboardType, String text)
	{
		super(context);
		// Set before setText so that the change below takes the first-time branch of
		// onTextChanged; field initializers run only after super(context) returns, so a text
		// change during the superclass constructor sees false.
		isFirst = true;
		SetSize();
		setText(text);
		
		this.keyboardType = keyboardType;
		setOnEditorActionListener(this);


	}

	Timer widthTimer;
	/**
	 * Each instance has its own counter, so another editor's timer neither resets nor advances it.
	 */
	private int count = 0;

	/**
	 * Reapplies KeyboardActivity.boxWidth every 500 ms on the UI thread, starting 500 ms after the
	 * call: ticks one to seven call setWidth and the eighth cancels the timer, so the width is set
	 * seven times and the timer stops about 4 s later.
	 */
	public void SetSize() {
		count = 0;
		TimerTask reapplyWidth = new TimerTask() {
			public void run()
			{
				count++;
				if (count >= 8)
				{
					if (widthTimer != null)
					{
						widthTimer.cancel();
						widthTimer.purge();
					}
				}
				else
				{
					// Timer tasks run on the timer's own thread, so the view call is posted to the
					// activity's UI thread.
					UnityPlayer.currentActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							setWidth(KeyboardActivity.boxWidth);
						}
					});
				}
			}
		};
		widthTimer = new Timer("MyTimer");//create a new Timer
		widthTimer.schedule(reapplyWidth, 500, 500);

	}
	/**
	 * Clamps both ends into 0..text length before selecting; for example, with text "abc", (-2,
	 * 10) becomes (0, 3). start is not reordered against end.
	 */
	public void SetCursorPosition(int start, int end)
	{
		Log.i("FullEditText", "SetCursorPosition start: " + start);
		Log.i("FullEditText", "SetCursorPosition end : " + end);

		int len = getText().length();
		if (len < 0)
			len = 0;

		if (start < 0)
			start = 0;

		if (start > len)
			start = len;

		if (end < 0)
			end = 0;

		if (end > len)
			end = len;

		setSelection(start, end);
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (KeyboardActivity.loggingEnabled)
			Log.i("FullEditText", "TextView getText : " + v.getText().toString());

		if (KeyboardActivity.loggingEnabled)
			Log.i("FullEditText", "actionId : " + actionId);

		if (KeyboardActivity.loggingEnabled)
			Log.i("FullEditText", "onEditorAction : " + event);


		// Ids 1 to 7 (NONE, GO, SEARCH, SEND, NEXT, DONE, PREVIOUS) report the whole text; with
		// keepKeyboardOn the field is then emptied for the next entry.
		if ((actionId > EditorInfo.IME_ACTION_UNSPECIFIED && actionId <= EditorInfo.IME_ACTION_PREVIOUS)) {
			KeyboardActivity.instance().onFullTextComplete(v.getText().toString());
			if (KeyboardActivity.keepKeyboardOn)
				v.setText("");
		}
		else if (event != null && event.getAction() == KeyEvent.ACTION_UP)
		{
			if (KeyboardActivity.loggingEnabled)
				Log.i("FullEditText", "KeyEvent : " + event.getAction());
			// A key-up event with no IME action in that range appends a newline and moves the
			// caret after it.
			String text = v.getText().toString();
			text += "\n";
			v.setText(text);
			setSelection(text.length());
		}
		else if(actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
		{

			// Action id 0 with a null or non-key-up event takes the same newline path.
			String text = v.getText().toString();
			text += "\n";
			v.setText(text);
			setSelection(text.length());
		}


		// Always consumed, so TextView's default editor-action handling never runs.
		return true;
	}



	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection ic = super.onCreateInputConnection(outAttrs);

		// Without fullScreen, the options set by super are replaced outright rather than combined;
		// with fullScreen they are kept, and only the DONE flag below may be added.
		if (KeyboardActivity.fullScreen == false)
			outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		if ((keyboardType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != InputType.TYPE_TEXT_FLAG_MULTI_LINE)
			outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;

		// Assigned after super, so the IME sees keyboardType rather than the type the view
		// computed.
		outAttrs.inputType = keyboardType;

		return ic;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (KeyboardActivity.loggingEnabled)
			Log.i("onKeyPreIme", "onKeyPreIme : " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// ret stays true, so Back is consumed here and never reaches the IME. Only the key-up
			// reports completion.
			if (event.getAction() != KeyEvent.ACTION_UP)
				return ret;
			if (KeyboardActivity.loggingEnabled)
				Log.i("onKeyPreIme", "KeyEvent.KEYCODE_BACK");
			KeyboardActivity.instance().onTextCompleted(true);
			if (KeyboardActivity.keepKeyboardOn)
				setText("");
		}
		else
			ret = super.onKeyPreIme(keyCode, event);

		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyboardActivity.loggingEnabled)
			Log.i("onKeyDown", String.valueOf(keyCode));
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {


		if (KeyboardActivity.loggingEnabled)
			Log.i("onTextChanged", text.toString());

		// First change after construction: either select the whole initial text or put the caret
		// at its end, as selectAllTextOnFocus says; for example, "hello" gives (0,5) or (5,5).
		if(isFirst)
		{
			if (KeyboardActivity.selectAllTextOnFocus)
				SetCursorPosition(0,text.length());
			else
				SetCursorPosition(text.length(),text.length());
			isFirst = false;
		}
	}




	/**
	 * Tints the cursor by reflection. It reads TextView's private cursor resource id, builds two
	 * copies of that drawable tinted with SRC_IN (the colour replaces the pixels' colour but keeps
	 * their alpha), and stores them in the Editor's mCursorDrawable array. Any failure, such as a
	 * missing field, is swallowed and the cursor keeps its current look.
	 */
	public static void setCursorDrawableColor(EditText editText, int color) {
		try {
			Field fCursorDrawableRes =
					TextView.class.getDeclaredField("mCursorDrawableRes");
			fCursorDrawableRes.setAccessible(true);

			int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);

			Field fEditor = TextView.class.getDeclaredField("mEditor");
			fEditor.setAccessible(true);
			Object editor = fEditor.get(editText);

			Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
			fCursorDrawable.setAccessible(true);


			Drawable[] drawables = new Drawable[2];

			drawables[0] = editText.getContext().getResources().getDrawable(
					mCursorDrawableRes);
			drawables[1] = editText.getContext().getResources().getDrawable(
					mCursorDrawableRes);

			drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
			drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

			fCursorDrawable.set(editor, drawables);
		} catch (Throwable ignored) {
		}
	}

}
