// Stand-in for Unity's player activity (the host engine that loads this plug-in), so the plug-in
// compiles and runs without it. Not shipped: a game has Unity's real class.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
