/*
 * Tests the keyboards that KeyboardActivity hosts in its own layout rather than a dialog: the
 * resize field with its OK button, the hidden field, and the legacy hidden field opened through
 * OpenHiddenKeyboard. Each test opens one of them through the base class, then checks the field's
 * text and selection, the activity's field references and the messages sent() returns.
 */
package com.MineRio.softInput;

import static org.junit.Assert.*;

import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The fields that KeyboardActivity holds: resizable, hidden, and the legacy hidden one. */
public class FieldKeyboardTest extends KeyboardTestBase {

	@Test
	public void resizeFieldAndOkSplitTheScreenSideAndOkSendsTheText() {
		KeyboardActivity.SetSoftInputMode(true);
		open("Hi", InputType.TYPE_CLASS_TEXT);
		EditText_FullResize field = activity.resizeText;
		// The resize layout is added under the activity's content view; after OK it is detached,
		// so the field's parent's parent is null.
		assertSame(activity.findViewById(android.R.id.content), activity.localRelativeLayout.getParent());
		assertEquals(256, field.getMaxWidth());
		assertEquals(64, activity.button.getMaxWidth());

		keyboard(field).commitText(" there", 1);
		activity.button.performClick();
		idle();
		assertTrue(sent().contains("onFullTextComplete: Hi there"));
		assertFalse(KeyboardActivity.IsOpen());
		assertNull(field.getParent().getParent());
	}

	@Test
	public void resizeFieldBackSendsTrueAndCloses() {
		KeyboardActivity.SetSoftInputMode(true);
		open("Hi", InputType.TYPE_CLASS_TEXT);
		pressBack(activity.resizeText);
		idle();
		assertTrue(sent().contains("onTextCompleted: true"));
		assertFalse(KeyboardActivity.IsOpen());
	}

	@Test
	public void hiddenFieldSendsEachChangeAfterTheFirstWithTheCursor() {
		KeyboardActivity.SetHideInput(true);
		open("ab", InputType.TYPE_CLASS_TEXT);
		EditText_Hidden_NEW field = activity.mainTextNEW;
		// The text given to open is not reported. Clearing the log then shows that one commit
		// sends exactly the new text, followed by the cursor pair.
		assertFalse(sent().contains("OnTextChanged: ab"));

		ShadowLog.clear();
		keyboard(field).commitText("c", 1);
		assertEquals(Arrays.asList("OnTextChanged: abc", "OnCursorChanged: 3,3"), sent());

		KeyboardActivity.SetText("xyz");
		// The end 9 lies past the three characters of "xyz", yet the selection ends at 3, so the
		// position is clamped to the text's length.
		KeyboardActivity.SetCursorPosition(1, 9);
		idle();
		assertEquals("xyz", field.getText().toString());
		assertEquals(1, field.getSelectionStart());
		assertEquals(3, field.getSelectionEnd());
		KeyboardActivity.ClearText();
		idle();
		assertEquals("", field.getText().toString());
		assertTrue(sent().contains("OnTextChanged: "));
	}

	@Test
	public void hiddenFieldBackSendsTrueAndCloses() {
		KeyboardActivity.SetHideInput(true);
		open("ab", InputType.TYPE_CLASS_TEXT);
		pressBack(activity.mainTextNEW);
		idle();
		assertTrue(sent().contains("onTextCompleted: true"));
		assertFalse(KeyboardActivity.IsOpen());
	}

	void openLegacy(int inputType) {
		activity.OpenHiddenKeyboard("", inputType, false, "");
		idle();
	}

	@Test
	public void legacyFieldSendsEachCommitCompositionAndDigit() {
		openLegacy(InputType.TYPE_CLASS_TEXT);
		// The legacy field reports pieces rather than the whole text: the composition "he", then
		// each commit and the typed 7 on its own, as the last four messages show.
		InputConnection keyboard = activity.mainText.onCreateInputConnection(new EditorInfo());
		keyboard.setComposingText("he", 1);
		keyboard.commitText("hello", 1);
		keyboard.commitText("!", 1);
		activity.mainText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
		assertEquals(Arrays.asList("OnCompositionChanged: he", "OnTextChanged: hello", "OnTextChanged: !",
				"OnTextChanged: 7"), sent().subList(sent().size() - 4, sent().size()));
	}

	@Test
	public void legacyDeleteWithNothingTrackedSendsEmptyText() {
		openLegacy(InputType.TYPE_CLASS_TEXT);
		ShadowLog.clear();
		// With nothing typed, delete still sends a text change, with an empty message.
		activity.mainText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals(Arrays.asList("OnTextChanged: "), sent());
	}

	@Test
	public void legacyDoneCommitsNewlineInMultiLineAndCompletesInSingleLine() {
		openLegacy(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// In a multi-line field Done commits a newline and the entry stays open; the second open
		// is single-line, where Done completes with false and the field reference is cleared.
		activity.mainText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(sent().contains("OnTextChanged: \n"));
		assertFalse(sent().contains("onTextCompleted: false"));

		openLegacy(InputType.TYPE_CLASS_TEXT);
		activity.mainText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertTrue(sent().contains("onTextCompleted: false"));
		assertNull(activity.mainText);
	}

	@Test
	public void legacyBackCommitsTheCompositionThatClearCompositionLeaves() {
		openLegacy(InputType.TYPE_CLASS_TEXT);
		EditText_Hidden field = activity.mainText;
		InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
		keyboard.setComposingText("ab", 1);
		// ClearComposition drops "ab" from what is tracked, so Back sends the pending "cd" after
		// the "x" set in code, then the closed and completion messages, in that order.
		KeyboardActivity.ClearComposition();
		keyboard.setComposingText("cd", 1);
		KeyboardActivity.SetText("x");
		ShadowLog.clear();
		pressBack(field);
		assertEquals(Arrays.asList("OnTextChanged: xcd", "OnKeyboardClosed: ", "onTextCompleted: true"), sent());
	}

	@Test
	public void legacyEditableReplacesAllOnInsertAndResetsOnDelete() {
		openLegacy(InputType.TYPE_CLASS_TEXT);
		// The legacy field's editable starts as the 1000 characters that getDUMMY returns; an
		// insert replaces all of it, and any delete puts the whole value back.
		Editable editable = ((EditableInputConnection) activity.mainText.onCreateInputConnection(new EditorInfo())).getEditable();
		assertEquals(EditText_Hidden.getDUMMY(), editable.toString());
		assertEquals(1000, editable.length());

		editable.insert(editable.length(), "ab");
		assertEquals("ab", editable.toString());
		editable.delete(0, 1);
		assertEquals(EditText_Hidden.getDUMMY(), editable.toString());
	}
}
