package com.MineRio.softInput.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;

import com.MineRio.softInput.KeyboardActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays a Unity game's script side against the plug-in, with Robolectric standing in for the
 * device: Android's launcher starts KeyboardActivity, the script opens the keyboard in the mode
 * given, the text is typed as a keyboard types it, OK is pressed (the keyboard's Done in the hidden
 * modes), and each message that reached KeyboardMessageReceiver is printed.
 *
 * Arguments: mode (full-pan, resize, hidden or unity4) and the text to type.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardExample {

	public static void main(String[] args) {
		// Robolectric runs the example in its own class loader: the arguments go through properties.
		System.setProperty("softInput.mode", args.length > 0 ? args[0] : "full-pan");
		System.setProperty("softInput.text", args.length > 1 ? args[1] : "Hello");
		Result result = new JUnitCore().run(KeyboardExample.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		// Robolectric's main thread does not end by itself.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		String mode = System.getProperty("softInput.mode");
		String text = System.getProperty("softInput.text");
		boolean inDialog = mode.equals("full-pan") || mode.equals("unity4");
		boolean hidden = mode.equals("hidden") || mode.equals("unity4");
		if (!inDialog && !hidden && !mode.equals("resize"))
			throw new IllegalArgumentException("mode is one of full-pan, resize, hidden, unity4: " + mode);

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.MineRio.softInput");
		Activity activity = Robolectric.buildActivity(KeyboardActivity.class, launch).setup().get();

		KeyboardActivity.Init(activity, 0, mode.equals("unity4") ? 4 : 0);
		KeyboardActivity.SetSoftInputMode(mode.equals("resize"));
		KeyboardActivity.SetHideInput(hidden);
		KeyboardActivity.Open("", InputType.TYPE_CLASS_TEXT, false, "", false);
		shadowOf(Looper.getMainLooper()).idle();

		View root = inDialog ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
				: activity.getWindow().getDecorView();
		InputConnection keyboard = find(root, EditText.class).onCreateInputConnection(new EditorInfo());
		keyboard.commitText(text, 1);
		if (hidden)
			keyboard.performEditorAction(EditorInfo.IME_ACTION_DONE);
		else
			find(root, Button.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Messages to the game:");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			if (item.msg.startsWith("KeyboardMessageReceiver."))
				System.out.println("  " + item.msg);
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
