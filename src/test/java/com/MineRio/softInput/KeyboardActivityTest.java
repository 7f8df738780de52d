/*
 * Tests KeyboardActivity's static entry points against the activity that the base class launches:
 * which keyboard Open picks from Init and the settings, how Done, Close and CloseInCode end each
 * kind, the height sent on layout, rotation, key simulation and capitalizing. Settings change only
 * what the next Open builds, so tests that switch kinds close and open again.
 */
package com.MineRio.softInput;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** KeyboardActivity's own calls: launch, Init, settings, Done, Close, height, rotation, keys. */
public class KeyboardActivityTest extends KeyboardTestBase {

	@Test
	public void launcherActivityIsTheInstanceAndUnitysCurrentActivity() {
		assertSame(activity, KeyboardActivity.instance());
		// Launching through the launcher intent alone makes the activity both the plug-in's
		// instance and Unity's current activity.
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void initWithEditorVersion4TakesTheUnity4Paths() {
		// With 4 as Init's last argument, the resize setting still opens the KeyboardFullPan
		// dialog and the hidden setting opens KeyboardHidden_4, so neither activity field is
		// created.
		KeyboardActivity.Init(activity, 0, 4);
		assertSame(activity, KeyboardActivity._context);
		KeyboardActivity.SetSoftInputMode(true);
		open("a", InputType.TYPE_CLASS_TEXT);
		assertTrue(KeyboardFullPan.IsOpen());
		assertNull(activity.resizeText);

		KeyboardActivity.CloseInCode();
		idle();
		KeyboardActivity.SetHideInput(true);
		open("a", InputType.TYPE_CLASS_TEXT);
		assertTrue(KeyboardHidden_4.IsOpen());
		assertNull(activity.mainTextNEW);
	}

	@Test
	public void settingsTakeEffectOnTheNextOpen() {
		open("a", InputType.TYPE_CLASS_TEXT);
		// Settings changed while a dialog is open leave that dialog as it is; after CloseInCode
		// the next open shows the hidden field, and logging, switched on in between, records it.
		KeyboardActivity.SetHideInput(true);
		KeyboardActivity.EnableLogging(true);
		assertTrue(KeyboardFullPan.isVisible());
		assertNull(activity.mainTextNEW);

		KeyboardActivity.CloseInCode();
		idle();
		open("a", InputType.TYPE_CLASS_TEXT);
		assertNotNull(activity.mainTextNEW);
		assertFalse(KeyboardFullPan.IsOpen());
		assertTrue(ShadowLog.getLogsForTag("KeyboardActivity").toString().contains("CustomKeyboardActivity open"));

		KeyboardActivity.SetHideInput(false);
		KeyboardActivity.SetSoftInputMode(true);
		open("a", InputType.TYPE_CLASS_TEXT);
		assertNotNull(activity.resizeText);
	}

	@Test
	public void doneCompletesTheFullPanDialog() {
		open("y", InputType.TYPE_CLASS_TEXT);
		// Done acts as OK does on the dialog: the text goes to the game, and the done flag is set
		// rather than the cancel flag.
		KeyboardActivity.Done();
		idle();
		assertTrue(sent().contains("onFullTextComplete: y"));
		assertFalse(KeyboardFullPan.IsOpen());
		assertTrue(KeyboardFullPan.isDone());
		assertFalse(KeyboardFullPan.isCanceled());
	}

	@Test
	public void doneCompletesTheResizeField() {
		KeyboardActivity.SetSoftInputMode(true);
		open("y", InputType.TYPE_CLASS_TEXT);
		KeyboardActivity.Done();
		idle();
		assertTrue(sent().contains("onFullTextComplete: y"));
		assertFalse(KeyboardActivity.IsOpen());
	}

	@Test
	public void doneCompletesTheHiddenField() {
		KeyboardActivity.SetHideInput(true);
		open("y", InputType.TYPE_CLASS_TEXT);
		keyboard(activity.mainTextNEW).commitText("z", 1);
		KeyboardActivity.Done();
		idle();
		assertTrue(sent().contains("onFullTextComplete: yz"));
		assertFalse(KeyboardActivity.IsOpen());
	}

	@Test
	public void doneCompletesTheLegacyHiddenField() {
		activity.OpenHiddenKeyboard("", InputType.TYPE_CLASS_TEXT, false, "");
		idle();
		// On the legacy field Done reports onTextCompleted false, unlike the onFullTextComplete
		// that the other keyboards send.
		KeyboardActivity.Done();
		idle();
		assertTrue(sent().contains("onTextCompleted: false"));
		assertNull(activity.mainText);
	}

	@Test
	public void doneCompletesTheUnity4Dialog() {
		KeyboardActivity.Init(activity, 0, 4);
		KeyboardActivity.SetHideInput(true);
		open("y", InputType.TYPE_CLASS_TEXT);
		KeyboardActivity.Done();
		idle();
		assertTrue(sent().contains("onFullTextComplete: y"));
		assertFalse(KeyboardHidden_4.IsOpen());
		assertFalse(KeyboardHidden_4.isCanceled());
	}

	@Test
	public void closeRemovesTheFieldHidesTheKeyboardAndTellsTheGame() {
		KeyboardActivity.SetHideInput(true);
		open("x", InputType.TYPE_CLASS_TEXT);
		View field = activity.mainTextNEW;
		// The soft input is visible once the hidden field opens; Close sends the closed message
		// first, hides the soft input and detaches the field's layout.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		ShadowLog.clear();
		KeyboardActivity.Close();
		idle();
		assertEquals("OnKeyboardClosed: ", sent().get(0));
		assertFalse(KeyboardActivity.IsOpen());
		assertNull(field.getParent().getParent());
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void closeInCodeClosesTheDialogAndTellsTheGame() {
		open("x", InputType.TYPE_CLASS_TEXT);
		KeyboardActivity.CloseInCode();
		idle();
		// CloseInCode sends only the closed message and no completion.
		assertEquals(Arrays.asList("OnKeyboardClosed: "), sent());
		assertFalse(KeyboardActivity.IsOpen());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void everyLayoutPassSendsTheKeyboardHeightOnce() {
		open("", InputType.TYPE_CLASS_TEXT);
		// Two opens followed by two layout passes give exactly two height messages, one per pass,
		// so opening again does not register a second listener.
		open("", InputType.TYPE_CLASS_TEXT);
		ShadowLog.clear();
		View content = activity.findViewById(android.R.id.content);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(Arrays.asList("UpdateKeyboardHeight: 0", "UpdateKeyboardHeight: 0"), sent());
	}

	/**
	 * Reads the alpha that the view's current animation gives at time 0; the asserts use it to
	 * tell whether the field and the button are faded out.
	 */
	static float alpha(View view) {
		Transformation transformation = new Transformation();
		view.getAnimation().getTransformation(0, transformation);
		return transformation.getAlpha();
	}

	@Test
	public void rotationResizesTheResizeFieldAndFullScreenHidesItInLandscape() {
		KeyboardActivity.SetSoftInputMode(true);
		KeyboardActivity.SetFullScreen(true);
		open("", InputType.TYPE_CLASS_TEXT);
		// With full screen on, the field's animation gives alpha 0 at open; after the landscape
		// change the button's does too, and going back to portrait brings both to 1.
		assertEquals(0f, alpha(activity.resizeText), 0f);

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertEquals(376, activity.resizeText.getMaxWidth());
		assertEquals(94, activity.button.getMaxWidth());
		assertEquals(0f, alpha(activity.button), 0f);

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertEquals(Configuration.ORIENTATION_PORTRAIT, KeyboardActivity.GetOrientation());
		assertEquals(256, activity.resizeText.getMaxWidth());
		assertEquals(1f, alpha(activity.resizeText), 0f);
		assertEquals(1f, alpha(activity.button), 0f);
	}

	/** Records what reaches the device's input: Robolectric's own injection drops it. */
	@Implements(Instrumentation.class)
	public static class RecordingInstrumentation extends ShadowInstrumentation {
		/**
		 * The queue is shared between the thread that sends the keys and the test, which polls it
		 * with a timeout.
		 */
		static final BlockingQueue<String> keys = new LinkedBlockingQueue<String>();

		@Implementation
		protected void sendKeySync(KeyEvent event) {
			boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
			// Events sent on the main thread get a suffix, so a match with the bare string in the
			// test shows the key was sent from another thread.
			keys.add(event.getAction() + " " + event.getKeyCode() + (mainThread ? " on the main thread" : ""));
		}
	}

	@Test
	@Config(shadows = RecordingInstrumentation.class)
	public void simulateKeySendsDownAndUpFromAThreadOfItsOwn() throws InterruptedException {
		// The keys arrive from another thread, so each is awaited for up to ten seconds, the down
		// first and then the up.
		KeyboardActivity.simulateKey(KeyEvent.KEYCODE_A);
		assertEquals(KeyEvent.ACTION_DOWN + " " + KeyEvent.KEYCODE_A, RecordingInstrumentation.keys.poll(10, TimeUnit.SECONDS));
		assertEquals(KeyEvent.ACTION_UP + " " + KeyEvent.KEYCODE_A, RecordingInstrumentation.keys.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void capitalizeLowersAllButTheFirstLetter() {
		// Both helpers keep one uppercase first letter and lowercase the rest; a single lowercase
		// letter comes back unchanged.
		assertEquals("Ok", Util.Capitalize("oK"));
		assertEquals("Ok", KeyboardActivity.capitalize("oK"));
		assertEquals("a", Util.Capitalize("a"));
		assertEquals("a", KeyboardActivity.capitalize("a"));
	}
}
