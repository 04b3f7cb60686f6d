/*
 * Sets its window flags before any content is shown so the window can appear over the lock screen
 * and wake the display, and passes every focus change on to DialogGcm.onWindowFocusChangedBlack.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.zentevan.xoso.dialog.DialogGcm;

/**
 * Opened by GcmIntentService while the screen is off: it shows over the lock screen, turns the
 * screen on and shows the pushed message; closing the message closes it.
 */
public class BlackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_KEEP_SCREEN_ON holds the display on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DialogGcm.onWindowFocusChangedBlack(this, hasFocus);
	}
}
