/*
 * Keeps the device's registration record, a Reg object, as JSON text and caches its decoded form.
 * One shared instance is built on the first getInstance call. The constructor checks whether
 * external storage is mounted writable and then uses either the file-backed JsonESO in the
 * app-named folder, where it also places an empty .nomedia file, or the JsonSPO store. Every
 * setter and clear goes through load, so getRegData reflects the last write. ManagerConfigUser
 * reads the user id from here to build its folder path.
 */
package com.zentevan.lib.project.manager.save;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.store_json.JsonESO;
import com.zentevan.lib.store_json.JsonSPO;
import com.zentevan.xoso.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

public class RegManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private static Context context;

	String namespace = "reg";

	String ComFolder = "Xoso";
	private JsonESO dataE;
	private JsonSPO dataS;
	private static RegManager regManager;

	

	private RegManager(Context context) {

		// Only the application context is held statically, though the constructor still hands the
		// caller's context to the store.
		RegManager.context = context.getApplicationContext();
		ComFolder = context.getResources().getString(R.string.app_name);
		if (checkExternalMedia()) {
			// get path sd-card
			File root = Environment.getExternalStorageDirectory();
			// create folder
			File dir = new File(root.getPath() + "/" + ComFolder);
			if (!dir.exists()) {
				dir.mkdir();
			}

			// An empty .nomedia file tells the Android media scanner to skip this folder, keeping
			// the stored files out of media listings.
			File nomedia = new File(root.getPath() + "/" + ComFolder
					+ "/.nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// create path
			String s = dir + "/" + namespace;

			dataE = new JsonESO(context, s);
		} else {
			dataS = new JsonSPO(context, namespace);
		}

		load();

	}

	public static RegManager getInstance(Context c) {
		if (regManager == null) {
			regManager = new RegManager(c);
		}
		return regManager;
	}

	/**
	 * Runs once at construction and again after each change, so the cached reg matches the stored
	 * text.
	 */
	public void load() {
		Gson gson = new Gson();
		if (getData() == null || getData().equals("")
				|| getData().equals("{}")) {
			reg = new Reg();
		}
		// Gson parses the full object text; for "{}" it gives a Reg with default fields.
		reg = gson.fromJson(getData(), Reg.class);
	}

	public String getData() {
		return ischeckExternalMedia ? dataE.getJSON().toString() : dataS
				.getJSON().toString();
	}

	public JSONObject getJsonData() {
		return ischeckExternalMedia ? dataE.getJSON() : dataS.getJSON();
	}

	private Reg reg = new Reg();

	public Reg getRegData() {
		return reg;
	}

	public void setData(String v) {
		if (ischeckExternalMedia) {
			dataE.setJSON(v);
		} else {
			dataS.setJSON(v);
		}
		load();
	}

	public void setData(JSONObject v) {
		if (ischeckExternalMedia) {
			dataE.setJSON(v);
		} else {
			dataS.setJSON(v);
		}
		load();
	}

	public void setData(Reg r) {
		Gson gson = new Gson();
		String s = gson.toJson(r);
		setData(s);
		load();
	}

	public void clear() {
		if (ischeckExternalMedia)
			dataE.clear();
		else
			dataS.clear();
		load();
	}

	/**
	 * Initialized before the constructor body runs, then set by checkExternalMedia; a read-only or
	 * absent card leaves it false and routes every call to JsonSPO.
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
