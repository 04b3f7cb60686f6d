// Stand-in for Google's GCM client (Google's push service can't be had here): only the members
// that the app calls. register() hands out a registration id of its own making, the same id for
// the same sender within a run; getMessageType() reads the intent as the real service fills it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final Map<String, String> registrations = new HashMap<String, String>();
	private static GoogleCloudMessaging instance;
	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	/** A message carries its type in "message_type"; a plain message has none. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	/**
	 * Google's GoogleCloudMessaging.register contacts Google's servers, blocks, and can throw
	 * IOException; this stub makes a random id locally and never fails.
	 */
	public String register(String... senderIds) {
		String key = packageName + "/" + String.join(",", senderIds);
		synchronized (registrations) {
			String id = registrations.get(key);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				registrations.put(key, id);
			}
			return id;
		}
	}
}
