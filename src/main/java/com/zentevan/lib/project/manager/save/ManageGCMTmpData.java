/*
 * Keeps a key/value JSON store of temporary records. Each record is held as a string under a key
 * and converted to and from JSONObject or, through Gson, GcmTmpData. One shared instance is built
 * on the first getInstance call. Its constructor checks whether external storage is mounted
 * writable and then creates either the file-backed JsonESO under the app-named folder or the
 * JsonSPO store. Every later read or write branches on ischeckExternalMedia to reach whichever
 * store was created, so the choice stays fixed for the life of the instance.
 */
package com.zentevan.lib.project.manager.save;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.zentevan.lib.project.gson.GcmTmpData;
import com.zentevan.lib.store_json.JsonESO;
import com.zentevan.lib.store_json.JsonSPO;
import com.zentevan.xoso.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageGCMTmpData {

	/**
	 * The first Context passed to getInstance is kept here for as long as the class stays loaded.
	 */
	private static Context context;

	String namespace = "gcmTmpData";

	String ComFolder = "Xoso";
	private JsonESO dataE;
	private JsonSPO dataS;
	private static ManageGCMTmpData tmpDataManager;

	private ManageGCMTmpData(Context context) {

		ManageGCMTmpData.context = context;
		ComFolder = context.getResources().getString(R.string.app_name);
		if (checkExternalMedia()) {
			// get path sd-card
			File root = Environment.getExternalStorageDirectory();
			// create folder
			File dir = new File(root.getPath() + "/" + ComFolder);
			if (!dir.exists()) {
				// mkdir creates only the last folder level, so the storage root must already
				// exist.
				dir.mkdir();
			}

			// create path
			String s = dir + "/" + namespace;
			dataE = new JsonESO(context, s);
		} else {
			dataS = new JsonSPO(context, namespace);
		}
	}

	/**
	 * The null check and the construction are not atomic, and once the instance exists, later
	 * calls ignore their Context argument.
	 */
	public static ManageGCMTmpData getInstance(Context c) {
		if (tmpDataManager == null) {
			tmpDataManager = new ManageGCMTmpData(c);
		}
		return tmpDataManager;
	}

	public void clear() {
		if (ischeckExternalMedia)
			dataE.clear();
		else
			dataS.clear();
	}

	public int length() {

		return ischeckExternalMedia ? dataE.length() : dataS.length();
	}

	public JSONObject getJsonData() {
		return ischeckExternalMedia ? dataE.getJSON() : dataS.getJSON();
	}

	public String getData() {
		return ischeckExternalMedia ? dataE.getString() : dataS.getString();
	}

	public void setData(String v) {
		if (ischeckExternalMedia)
			dataE.setJSON(v);
		else
			dataS.setJSON(v);
	}

	public void setData(JSONObject v) {
		if (ischeckExternalMedia)
			dataE.setJSON(v);
		else
			dataS.setJSON(v);
	}

	public JSONObject getData(String k) {
		JSONObject j = null;
		try {
			// A missing key or text that is not a JSON object ends in a caught JSONException, so
			// the caller gets null.
			j = new JSONObject(getDataString(k));
		} catch (JSONException e) {
		}
		return j;
	}

	public String getDataString(String k) {
		return ischeckExternalMedia ? dataE.getString(k) : dataS.getString(k);
	}

	public void setData(String k, JSONObject d) {
		setData(k, d.toString());
	}

	public void setData(String k, String d) {
		if (ischeckExternalMedia)
			dataE.set(k, d);
		else
			dataS.set(k, d);
	}

	public GcmTmpData getDataTmp(String k) {
		Gson gson = new Gson();
		GcmTmpData gtd = null;
		try {
			// Any parse failure is swallowed and yields null, the same result a caller sees for an
			// absent key.
			gtd = gson.fromJson(getDataString(k), GcmTmpData.class);
		} catch (Exception e) {
		}
		return gtd;
	}

	public void setData(String k, GcmTmpData v) {
		Gson gson = new Gson();
		String s = gson.toJson(v);
		setData(k, s);
	}

	/**
	 * Returns false only when the store throws JSONException, after printing the stack trace.
	 */
	public boolean remove(String k) {
		try {
			if (ischeckExternalMedia)
				dataE.removeObject(k);
			else
				dataS.removeObject(k);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Field initializers run before the constructor body, so checkExternalMedia overwrites this
	 * false during construction; only the MEDIA_MOUNTED state makes it true.
	 */
	boolean ischeckExternalMedia = false;

	private boolean checkExternalMedia() {
		boolean mExternalStorageWriteable;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageWriteable = false;
		}

		this.ischeckExternalMedia = mExternalStorageWriteable;
		
		return this.ischeckExternalMedia;
	}
}
