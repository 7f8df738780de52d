package com.MineRio.softInput;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches KeyboardActivity as Android's launcher does and calls Init as a game does, from default
 * flags; every field and dialog is closed after each test, since the plug-in keeps static state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KeyboardTestBase {
	ActivityController<KeyboardActivity> controller;
	KeyboardActivity activity;

	@Before
	public void launch() {
		KeyboardActivity.hideInput = KeyboardActivity.adjustResize = KeyboardActivity.fullScreen = false;
		KeyboardActivity.neverEditTextOnTop = KeyboardActivity.keepKeyboardOn = false;
		KeyboardActivity.loggingEnabled = KeyboardActivity.unity4 = KeyboardActivity.selectAllTextOnFocus = false;
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.MineRio.softInput");
		controller = Robolectric.buildActivity(KeyboardActivity.class, launcher).setup();
		activity = controller.get();
		KeyboardActivity.Init(activity, 0, 0);
	}

	@After
	public void closeAll() {
		KeyboardActivity.CloseInCode();
		KebyaordFullPan.close();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void open(String text, int inputType) {
		KeyboardActivity.Open(text, inputType, false, "", false);
		idle();
	}

	/** The messages that reached KeyboardMessageReceiver, as "method: message". */
	static List<String> sent() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			messages.add(item.msg.replaceFirst("^KeyboardMessageReceiver\\.", ""));
		return messages;
	}

	/** What a keyboard types through: the field's InputConnection, the cursor at the end. */
	static InputConnection keyboard(TextView field) {
		InputConnection connection = field.onCreateInputConnection(new EditorInfo());
		connection.setSelection(field.length(), field.length());
		return connection;
	}

	static Dialog_FullPan fullPanDialog() {
		return (Dialog_FullPan) ShadowDialog.getLatestDialog();
	}

	/** One press: the key goes down, then up. */
	static void pressBack(View field) {
		field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
