/*
 * A small editor whose own text is the source of truth; once that text first differs from the
 * initial text, every change is reported to KeyboardActivity. Until then, text changes only place
 * the selection: all of it, or the caret at the end, as selectAllTextOnFocus says. At the first
 * difference initComplete latches true and the view shrinks to 1×1 pixels. From then on each
 * change goes, with the current selection, to OnTextChanged and OnCursorChanged. Editor actions 1
 * to 7 hand the text to onFullTextComplete, other key-up events append a newline, and a released
 * Back reports onTextCompleted(true).
 */
package com.MineRio.softInput;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

public class EditText_Hidden_NEW extends EditText implements TextView.OnEditorActionListener {
	/**
	 * The initial text, never null after the constructor; each change is compared against it.
	 */
	String firstText;
	int keyboardType = 0;
	boolean initComplete = false;

	public EditText_Hidden_NEW(Context context, int keyboardType, String text)
	{
		super(context);

		this.firstText = text;

		if (this.firstText == null)
			this.firstText = "";

		// Cleared before setText so that the resulting change only positions the selection.
		initComplete = false;
		setText(text);


		this.keyboardType = keyboardType;


		setOnEditorActionListener(this);

	}


	public void SetTextByUnity(String text) {
		setText(text);
	}


	public void ClearText() {
		if (KeyboardActivity.loggingEnabled)
			Log.i("EditText_Hidden", "ClearText");

		setText("");
	}


	/**
	 * Forces both ends into 0..length; for example, (5, -1) on "abc" gives (3, 0).
	 */
	public void SetCursorPosition(int start, int end)
	{
		if (KeyboardActivity.loggingEnabled)
			Log.i("EditText_Hidden_NEW", "SetCursorPosition start: " + start);
		if (KeyboardActivity.loggingEnabled)
			Log.i("EditText_Hidden_NEW", "SetCursorPosition end : " + end);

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


		// Ids 1 to 7 report the whole text; keepKeyboardOn then empties it for the next entry.
		if ((actionId > EditorInfo.IME_ACTION_UNSPECIFIED && actionId <= EditorInfo.IME_ACTION_PREVIOUS)) {
			KeyboardActivity.instance().onFullTextComplete(v.getText().toString());
			if (KeyboardActivity.keepKeyboardOn)
				v.setText("");

		}
		else if (event != null && event.getAction() == KeyEvent.ACTION_UP) {

			// Any other key-up event appends a newline and moves the caret after it; action 0
			// without such an event changes nothing.
			String text = v.getText().toString();
			text += "\n";
			v.setText(text);
			setSelection(text.length());
		}
			return true;

	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection ic = super.onCreateInputConnection(outAttrs);

		// Fullscreen and extract UI are always suppressed here, whatever
		// KeyboardActivity.fullScreen holds.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI;


		if((keyboardType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != InputType.TYPE_TEXT_FLAG_MULTI_LINE)
			outAttrs.imeOptions |=  EditorInfo.IME_ACTION_DONE;

		outAttrs.inputType = keyboardType;


		return ic;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (KeyboardActivity.loggingEnabled)
			Log.i("onKeyPreIme", "onKeyPreIme : " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both of a press's events are consumed; only the key-up completes.
			if (event.getAction() != KeyEvent.ACTION_UP)
				return ret;
			if (KeyboardActivity.loggingEnabled)
				Log.i("onKeyPreIme", "KeyEvent.KEYCODE_BACK");
			// Back reports completion but, unlike the full-size editor, keeps the text.
			KeyboardActivity.instance().onTextCompleted(true);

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

		// firstText is null only if this runs before the constructor assigns it, for instance
		// during the superclass constructor.
		if(firstText == null)
		{
			Log.i("onTextChanged", "1");
			initComplete = false;
		}
		else
		{
			Log.i("onTextChanged", "2");


			// initComplete latches. With firstText "hi", typing "hix" sets it, and deleting back
			// to "hi" is still reported, because nothing resets it.
			if(text != null && firstText.compareTo(text.toString()) != 0)
			{
				Log.i("onTextChanged", "3");
				initComplete = true;
				setHeight(1);
				setWidth(1);
			}



			if(initComplete == false)
			{
				Log.i("onTextChanged", "4");


				if (KeyboardActivity.selectAllTextOnFocus)
				{
					Log.i("onTextChanged", "5");
					SetCursorPosition(0,text.length());
				}


				else
				{
					Log.i("onTextChanged", "6");
					SetCursorPosition(text.length(),text.length());
				}

			}
			else
			{
				Log.i("onTextChanged", "7");
				KeyboardActivity.instance().OnTextChanged(text.toString(), "");
				KeyboardActivity.instance().OnCursorChanged(getSelectionStart(), getSelectionEnd());
			}
		}



	}

}
