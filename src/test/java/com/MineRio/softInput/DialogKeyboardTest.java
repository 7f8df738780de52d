/*
 * Tests the dialog keyboards by opening them through KeyboardTestBase, acting on the dialog
 * ShadowDialog last showed, and checking both the messages sent() reads back and the static flags
 * of KeyboardFullPan, KeyboardHidden_4 and KebyaordFullPan. Completion, closing and cursor changes
 * are checked only after idle() drains the main looper.
 */
package com.MineRio.softInput;

import static org.junit.Assert.*;

import android.content.res.Configuration;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.FutureTask;

/** The dialogs: full pan (KeyboardFullPan and its older spelling) and Unity 4's hidden one. */
public class DialogKeyboardTest extends KeyboardTestBase {

	/**
	 * Takes the OK button as the layout's second child, so reordering the dialog's views breaks
	 * this cast or picks the wrong view.
	 */
	static Button okButton(Dialog_FullPan dialog) {
		return (Button) dialog.localRelativeLayout.getChildAt(1);
	}

	@Test
	public void fullPanOkSendsTheTypedTextAndIsDoneNotCanceled() {
		open("Hello", InputType.TYPE_CLASS_TEXT);
		Dialog_FullPan dialog = fullPanDialog();
		assertTrue(KeyboardFullPan.isVisible());
		assertEquals("Hello", dialog.editText.getText().toString());
		assertEquals("Ok", okButton(dialog).getText().toString());
		assertFalse(KeyboardFullPan.isDone());
		assertFalse(KeyboardFullPan.isCanceled());

		// keyboard() put the cursor after "Hello", so " world" is appended, and getText sees the
		// live field before OK is pressed.
		keyboard(dialog.editText).commitText(" world", 1);
		assertEquals("Hello world", KeyboardFullPan.getText());
		okButton(dialog).performClick();
		idle();

		assertTrue(sent().contains("onFullTextComplete: Hello world"));
		assertFalse(dialog.isShowing());
		assertFalse(KeyboardActivity.IsOpen());
		assertTrue(KeyboardFullPan.isDone());
		assertFalse(KeyboardFullPan.isCanceled());
	}

	@Test
	public void fullPanBackSendsTrueAndCancels() {
		open("Hello", InputType.TYPE_CLASS_TEXT);
		Dialog_FullPan dialog = fullPanDialog();
		// Back, unlike OK, sends onTextCompleted with true rather than onFullTextComplete, and it
		// sets the cancel flag instead of the done flag.
		pressBack(dialog.editText);
		idle();

		assertTrue(sent().contains("onTextCompleted: true"));
		assertFalse(dialog.isShowing());
		assertTrue(KeyboardFullPan.isCanceled());
	}

	@Test
	public void fullPanEnterKeyUpAddsNewlineAndDoneActionCompletes() {
		open("a", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		Dialog_FullPan dialog = fullPanDialog();
		// One down and up pair of Enter inserts a single newline into the multi-line field without
		// completing it; only the Done action below completes, and the newline is kept.
		dialog.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		dialog.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("a\n", dialog.editText.getText().toString());

		dialog.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertTrue(sent().contains("onFullTextComplete: a\n"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void keepKeyboardOnKeepsTheDialogAndEmptiesTheField() {
		// KeepKeyboardOn is reset to false before each test; set here, it makes OK send the text
		// but keep the dialog shown with its field emptied.
		KeyboardActivity.KeepKeyboardOn(true);
		open("Hi", InputType.TYPE_CLASS_TEXT);
		Dialog_FullPan dialog = fullPanDialog();
		okButton(dialog).performClick();
		idle();

		assertTrue(sent().contains("onFullTextComplete: Hi"));
		assertTrue(dialog.isShowing());
		assertEquals("", dialog.editText.getText().toString());
	}

	@Test
	public void fieldWithoutSuggestionsGoesOnTopInLandscapeUnlessNeverOnTop() {
		RuntimeEnvironment.setQualifiers("+land");
		int noSuggestions = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		open("", noSuggestions);
		assertEquals(RelativeLayout.TRUE, rule(fullPanDialog(), RelativeLayout.ALIGN_PARENT_TOP));

		// After SetNeverEditTextOnTop the dialog is opened again; the top rule is then 0, which is
		// RelativeLayout's value for an unset rule, and the field aligns to the bottom.
		KeyboardActivity.CloseInCode();
		idle();
		KeyboardActivity.SetNeverEditTextOnTop(true);
		open("", noSuggestions);
		assertEquals(0, rule(fullPanDialog(), RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(RelativeLayout.TRUE, rule(fullPanDialog(), RelativeLayout.ALIGN_PARENT_BOTTOM));
	}

	static int rule(Dialog_FullPan dialog, int verb) {
		return ((RelativeLayout.LayoutParams) dialog.editText.getLayoutParams()).getRules()[verb];
	}

	@Test
	public void touchOnTheDialogSendsEveryPointerAndKeepsEachFingersTouch() {
		open("", InputType.TYPE_CLASS_TEXT);
		RelativeLayout area = fullPanDialog().localRelativeLayout;
		area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10.5f, 20f, 0));
		assertTrue(sent().contains("onTouch: 0,0,1,0,10.5,20.0|"));

		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		fingers[0].id = 0;
		fingers[1].id = 1;
		at[0].x = 11f; at[0].y = 21f; at[1].x = 40f; at[1].y = 50f;
		// Two pointers with ids 0 and 1 give one "|"-terminated group each. In pointer 0's group
		// the fourth value goes 0, 1, 2 over the down and two moves, and after the up a new down
		// reports 2 instead of 1 in the third value, so per-finger state outlives each event.
		area.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
		assertTrue(sent().contains("onTouch: 0,0,1,1,11.0,21.0|1,1,0,1,40.0,50.0|"));
		area.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
		assertTrue(sent().contains("onTouch: 0,0,1,2,11.0,21.0|1,1,0,2,40.0,50.0|"));

		area.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 11f, 21f, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(40, 40, MotionEvent.ACTION_DOWN, 11f, 21f, 0));
		assertTrue(sent().contains("onTouch: 0,0,2,0,11.0,21.0|"));
	}

	@Test
	public void rotationRecomputesTheDialogWidths() {
		open("", InputType.TYPE_CLASS_TEXT);
		Dialog_FullPan dialog = fullPanDialog();
		assertEquals(256, dialog.editText.getMaxWidth());

		RuntimeEnvironment.setQualifiers("+land");
		// The same dialog, not a new one, has its field and OK widths recomputed once the
		// landscape configuration reaches the running activity.
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());

		assertSame(activity, KeyboardActivity.instance());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, KeyboardActivity.GetOrientation());
		assertEquals(376, dialog.editText.getMaxWidth());
		assertEquals(94, okButton(dialog).getMaxWidth());
	}

	@Test
	public void unity4DialogFieldIsWhatGetTextAnswers() throws Exception {
		// Init with 4 as its last argument, plus SetHideInput, opens a DialogHidden, and
		// KeyboardHidden_4 reports on it.
		KeyboardActivity.Init(activity, 0, 4);
		KeyboardActivity.SetHideInput(true);
		open("ab", InputType.TYPE_CLASS_TEXT);
		DialogHidden dialog = (DialogHidden) ShadowDialog.getLatestDialog();
		assertTrue(KeyboardHidden_4.isVisible());

		// After "ab" plus "cd" the cursor message is 4,4, a caret after the fourth character.
		keyboard(dialog.mainText).commitText("cd", 1);
		assertEquals("abcd", KeyboardHidden_4.getText());
		assertTrue(sent().containsAll(Arrays.asList("OnTextChanged: abcd", "OnCursorChanged: 4,4")));

		KeyboardActivity.SetCursorPosition(1, 2);
		idle();
		assertEquals(1, dialog.mainText.getSelectionStart());
		assertEquals(2, dialog.mainText.getSelectionEnd());
		// Unity calls from its own thread, not the UI thread.
		FutureTask<Void> game = new FutureTask<Void>(KeyboardActivity::ClearText, null);
		// get waits for ClearText to return on the other thread, and the test then idles before
		// checking the emptied text.
		new Thread(game).start();
		game.get();
		idle();
		assertEquals("", KeyboardHidden_4.getText());
	}

	@Test
	public void olderSpellingOpensAndClosesItsOwnDialog() {
		KebyaordFullPan.open("old", InputType.TYPE_CLASS_TEXT, false, "");
		idle();
		assertTrue(KebyaordFullPan.isVisible());
		assertFalse(KebyaordFullPan.isDone());
		assertFalse(KeyboardFullPan.IsOpen());

		keyboard(fullPanDialog().editText).commitText("er", 1);
		assertEquals("older", KebyaordFullPan.getText());
		// close counts as a cancel, and getText keeps answering the last text after the dialog is
		// gone.
		KebyaordFullPan.close();
		idle();
		assertFalse(KebyaordFullPan.isVisible());
		assertTrue(KebyaordFullPan.isCanceled());
		assertEquals("older", KebyaordFullPan.getText());
	}
}
