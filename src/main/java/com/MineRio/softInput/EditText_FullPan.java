/*
 * The text field of the full input panel: it submits its text to KeyboardActivity on an IME
 * action, turns other key-up editor events into new lines, and turns the back key into a completed
 * entry. On creation it starts a timer that reapplies KeyboardActivity.boxWidth a few times, and
 * on the first text change after construction it selects all the text or puts the cursor at the
 * end.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class EditText_FullPan extends EditText implements TextView.OnEditorActionListener {

	Timer widthTimer;
	int keyboardType = 0;
	boolean isFirst = false;
	public EditText_FullPan( Context context, int keyType, String text ) {
		super(context);
		this.setText(text);
		keyboardType = keyType;
		// isFirst is set after setText, so the change made by that call does not trigger the
		// first-change selection; the next change does.
		isFirst = true;
		SetSize();

		this.setOnEditorActionListener(this);
	}

	public void SetSize(  )
	{
		// count is this editor's own, so another editor's timer neither resets nor advances it.
		count = 0;
		TimerTask reapplyWidth = new TimerTask() {
			@Override
			public void run() {
				count++;
				if( count >= 8 ) {
					if( widthTimer != null )
					{
						widthTimer.cancel();
						widthTimer.purge();
					}
				}
				else
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							EditText_FullPan.this.setWidth(KeyboardActivity.boxWidth);
						}
					});

			}
		};

		widthTimer = new Timer("MyTimer");//create a new Timer
		// With a 500 ms delay and period, ticks 1–7 (at 0.5 s to 3.5 s) post a setWidth to the UI
		// thread, and tick 8 at 4.0 s cancels the timer.
		widthTimer.schedule(reapplyWidth, 500L, 500L);

	}

	public void SetCursorPosition(int startIndex, int endIndex)
	{
		Log.i("FullEditText", "SetCursorPosition start: " + startIndex);
		Log.i("FullEditText", "SetCursorPosition end : " + endIndex);
		
		// Both ends are clamped to [0, length]. Example: text "abc" with (-2, 10) →
		// setSelection(0, 3).
		int textLength = getText().length();
		if (textLength < 0)
			textLength = 0;
		if (startIndex < 0)
			startIndex = 0;
		if (startIndex > textLength)
			startIndex = textLength;
		if (endIndex < 0)
			endIndex = 0;
		if (endIndex > textLength)
			endIndex = textLength;

		this.setSelection(startIndex, endIndex);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (KeyboardActivity.loggingEnabled) Log.i("FullEditText", "TextView getText : " + v.getText().toString());
		if (KeyboardActivity.loggingEnabled) Log.i("FullEditText", "actionId : " + actionId);
		if (KeyboardActivity.loggingEnabled) Log.i("FullEditText", "onEditorAction : " + event);

		// Action ids above UNSPECIFIED up to PREVIOUS submit the text, and the field is emptied if
		// the keyboard stays open. Otherwise any editor event carrying a key-up appends a newline
		// and moves the cursor to the end.
		if (actionId > EditorInfo.IME_ACTION_UNSPECIFIED && actionId <= EditorInfo.IME_ACTION_PREVIOUS) {
        	KeyboardActivity.instance().onFullTextComplete(v.getText().toString());
	        if(KeyboardActivity.keepKeyboardOn)
	        {
	        	v.setText("");
	        }
		} else if (event != null &&  event.getAction() == KeyEvent.ACTION_UP) {
			String value = v.getText().toString();
			value += "\n";
			v.setText(value);
			setSelection(value.length());
		}

		// Always consumes the action, so the default editor handling never runs.
		return true;
	}
	
	@Override
	public InputConnection onCreateInputConnection( EditorInfo outAttrs )
	{
		return super.onCreateInputConnection(outAttrs);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (KeyboardActivity.loggingEnabled) Log.i("onKeyPreIme", "onKeyPreIme : " + keyCode);
		
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		     // Both of a press's events are consumed; only the key-up completes.
		     if (event.getAction() != KeyEvent.ACTION_UP)
		         return ret;
		     if (KeyboardActivity.loggingEnabled) Log.i("onKeyPreIme", "KeyEvent.KEYCODE_BACK");
		     // The back key-up completes the entry and is consumed here, so the IME never handles
		     // the press; any other key goes to the default handling.
		     KeyboardActivity.instance().onTextCompleted(true);
	         if(KeyboardActivity.keepKeyboardOn)
		         setText("");
		}
		else {
			ret = super.onKeyPreIme(keyCode, event);
		}
		
		return ret;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyboardActivity.loggingEnabled) Log.i("onKeyDown", String.valueOf(keyCode));
		return super.onKeyDown(keyCode, event);
	}

	private int count = 0;
	
	@Override
	public void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		if (KeyboardActivity.loggingEnabled) Log.i("onTextChanged", text.toString());
		
		if(isFirst)
		{
			// Selects the whole text, or places the cursor at its end, depending on
			// selectAllTextOnFocus.
			if (KeyboardActivity.selectAllTextOnFocus)
				SetCursorPosition(0, text.length());
			else
				SetCursorPosition(text.length(), text.length());

			isFirst = false;
		}
	}
	
	public void SubmitByUnity()
	{
		KeyboardActivity.instance().onFullTextComplete(this.getText().toString());
		// Unlike the editor-action path, this clears the field whether or not the keyboard stays
		// open.
		this.setText("");
	}
	
	
}
