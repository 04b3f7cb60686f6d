package com.zentevan.lib.project.manager.save;

import android.content.Context;

/**
 * Made once for the process, as MainActivity asks; no job reads it yet.
 */
public class ManageOutlander {
	private static ManageOutlander manager;

	private ManageOutlander() {
	}

	public static ManageOutlander getInstance(Context c) {
		if (manager == null) {
			manager = new ManageOutlander();
		}
		return manager;
	}
}
