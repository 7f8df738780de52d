/*
 * Feeds IME commits and compositions to its EditText_Hidden before BaseInputConnection applies
 * them. From Ice Cream Sandwich on, the IME edits a private MyEditable seeded with
 * EditText_Hidden's DUMMY, with the cursor at its end, and refilled whenever it is found empty.
 * MyEditable rewrites each edit so that the buffer holds either just the latest inserted text or,
 * after a deletion, the DUMMY again.
 */
package com.MineRio.softInput;

import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.inputmethod.BaseInputConnection;

public class EditableInputConnection extends BaseInputConnection {
	private final EditText_Hidden editText;
	private MyEditable mEditable;
	/**
	 * Written by EditText_Hidden.onCreateInputConnection from its keyboardType; shared by all
	 * instances.
	 */
	public static boolean NoSuggestion = false;

	public EditableInputConnection(EditText_Hidden text) {
		// true: the view is treated as a full editor
		super(text, true);
		this.editText = text;
	}



	@Override
	public Editable getEditable() {
		int SDK_INT = Build.VERSION.SDK_INT;
		Log.i("getEditable", "SDK_INT : " + SDK_INT);
		if (SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			return super.getEditable();
		}


		else {
			// Created on first request; refilled with DUMMY only when it has become empty,
			// otherwise returned as it is.
			if (mEditable == null) {
				mEditable = new MyEditable(EditText_Hidden.getDUMMY());
				Selection.setSelection(mEditable, EditText_Hidden.getDUMMY().length());
			} else if (mEditable.length() == 0) {
				mEditable.append(EditText_Hidden.getDUMMY());
				Selection.setSelection(mEditable, EditText_Hidden.getDUMMY().length());
			}

			return mEditable;
		}

	}

	@Override
	public boolean commitText(CharSequence text,
			int newCursorPosition) {
		editText.commitText(text, newCursorPosition);
		// EditText_Hidden sees the commit first, then the base class applies it to the editable
		// through MyEditable.replace.
		return super.commitText(text, newCursorPosition);
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		if (KeyboardActivity.loggingEnabled)
			Log.i("setComposingText", "length : " + text.length());
		editText.setComposingText(text, newCursorPosition);
		return super.setComposingText(text, newCursorPosition);
	}

	@Override
	public boolean finishComposingText() {
		if (KeyboardActivity.loggingEnabled)
			Log.i("finishComposingText", "finishComposingText");
		// A pending composition is committed through EditText_Hidden and the 10 ms clear check is
		// armed before the base class finishes composing.
		if (editText.mComposition != null && editText.mComposition.length() > 0) {
			editText.commitText(editText.mComposition, 0);
			editText.ResetCompositTimer();
		}



		return super.finishComposingText();
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {

		return super.deleteSurroundingText(beforeLength, afterLength);
	}






	private class MyEditable extends SpannableStringBuilder  {

		MyEditable(CharSequence source) {
			super(source);

		}

		/**
		 * An insertion (a non-empty tb range) replaces the whole buffer with just the inserted
		 * text; for example, inserting "ab" into the 1000 NULs leaves "ab". A deletion (empty tb,
		 * non-empty range) restores the full DUMMY, so deleting range 999..1000 leaves 1000 NULs
		 * again. Only an empty edit of an empty range passes through unchanged.
		 */
		public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
			SpannableStringBuilder ssb;
			if (tbend > tbstart)
			{

				super.replace(0, length(), "", 0, 0);
				ssb = super.replace(0, 0, tb, tbstart, tbend);
			}
			else if (end > start)
			{
				super.replace(0, length(), "", 0, 0);
				ssb = super.replace(0, 0, EditText_Hidden.getDUMMY(), 0, EditText_Hidden.getDUMMY().length());
			}
			else
			{
				ssb = super.replace(start, end, tb, tbstart, tbend);
			}


			return ssb;
		}
	}



}
