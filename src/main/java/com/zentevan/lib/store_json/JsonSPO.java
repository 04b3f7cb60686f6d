/*
 * Replaces JsonESO's file storage with one string stored under the key "json" in
 * SharedPreferences. The constructor calls load() itself, after prefs is set, because read needs
 * prefs.
 */
package com.zentevan.lib.store_json;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A JSON object kept in the SharedPreferences named by the namespace.
 */
public class JsonSPO extends JsonESO {
	private static final String KEY = "json";
	private final SharedPreferences prefs;

	public JsonSPO(Context context, String namespace) {
		prefs = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
		load();
	}

	@Override
	protected String read() {
		return prefs.getString(KEY, "");
	}

	@Override
	protected void write(String s) {
		prefs.edit().putString(KEY, s).commit();
	}
}
