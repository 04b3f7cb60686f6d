/*
 * Holds one JSONObject in memory, filled by load() from read() and written back through write()
 * after every change, so read and write are the only storage hooks a subclass replaces. Text that
 * is empty or is not a JSON object parses to an empty object, so json is never null after load().
 */
package com.zentevan.lib.store_json;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A JSON object kept in the file at the given (external storage) path. Every change is written at
 * once; a missing or unreadable file reads as an empty object.
 */
public class JsonESO {
	private String path;
	private JSONObject json;

	public JsonESO(Context context, String path) {
		this.path = path;
		load();
	}

	/** For a subclass that keeps the object elsewhere; it calls load() once it can read. */
	protected JsonESO() {
	}

	protected void load() {
		json = parse(read());
	}

	protected String read() {
		File f = new File(path);
		if (!f.exists()) return "";
		try (FileInputStream in = new FileInputStream(f)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) {
				out.write(b, 0, n);
			}
			// All the bytes are gathered before decoding, so a multi-byte UTF-8 character split
			// across two reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	protected void write(String s) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(s.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static JSONObject parse(String s) {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			// Covers both the empty string that read returns for a missing file and any stored
			// text that is not a JSON object.
			return new JSONObject();
		}
	}

	public JSONObject getJSON() {
		return json;
	}

	public String getString() {
		return json.toString();
	}

	public String getString(String key) {
		return json.optString(key);
	}

	public void set(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole object is written even when put failed, so storage keeps matching what is in
		// memory.
		write(json.toString());
	}

	public void setJSON(String s) {
		setJSON(parse(s));
	}

	public void setJSON(JSONObject j) {
		json = j;
		write(json.toString());
	}

	public void removeObject(String key) throws JSONException {
		json.remove(key);
		write(json.toString());
	}

	public void clear() {
		setJSON(new JSONObject());
	}

	public int length() {
		return json.length();
	}
}
