/*
 * Shows an indeterminate ProgressDialog as soon as it is built, so the activity must already be
 * able to show dialogs; dismiss() closes it.
 */
package com.zentevan.lib.UI.Alert;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinning progress dialog with a title, shown from construction until dismiss().
 */
public class AlertProgressBar {
	private final ProgressDialog dialog;

	public AlertProgressBar(Activity act, String title) {
		dialog = new ProgressDialog(act);
		dialog.setTitle(title);
		dialog.setIndeterminate(true);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
