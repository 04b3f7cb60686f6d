/*
 * Turns the namespace into a path in the app's private files folder; storage then works the same
 * way as JsonESO's file handling.
 */
package com.zentevan.lib.store_json;

import android.content.Context;

/**
 * A JSON object kept in an app-private file named by the namespace.
 */
public class JsonISO extends JsonESO {
	public JsonISO(Context context, String namespace) {
		super(context, context.getFileStreamPath(namespace).getPath());
	}
}
