/*
 * A lazily made singleton with no state; getInstance ignores its context and creates the one
 * instance on the first call.
 */
package com.zentevan.lib.project.manager.save;

import android.content.Context;

/**
 * Made once for the process, as MainActivity asks; nothing reads it.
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
