/*
 * Stores one user's ConfigUser as JSON text in a folder path built as the app folder, then its
 * User subfolder, then a subfolder named by the user id from RegManager's current Reg data. Each
 * getInstance call builds a new instance, so the path follows whatever user id is registered at
 * that moment. Every write or clear calls load, which decodes the stored JSON into configUser, and
 * getConfigUser returns that cached object.
 */
package com.zentevan.lib.project.manager.save;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.zentevan.lib.project.gson.ConfigUser;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.store_json.JsonESO;
import com.zentevan.xoso.R;

import java.io.File;

import org.json.JSONObject;

public class ManagerConfigUser {

	private static Context context;

	static String namespace = "ConfigUser";
	File dir;

	String ComFolder = "Xoso";
	private JsonESO dataE;
	private static String filepath;

	private ManagerConfigUser(Context context) {

		ManagerConfigUser.context = context;
		ComFolder = context.getResources().getString(R.string.app_name_forder);

		// get path sd-card
		File root = Environment.getExternalStorageDirectory();
		dir = new File(root.getPath() + "/" + ComFolder);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File User = new File(dir + "/User");
		if (!User.exists()) {
			User.mkdir();
		}
		// From here on, dir points at the User subfolder, not the app folder.
		dir = User;

		RegManager regM = RegManager.getInstance(context);
		// The user id is concatenated into a folder name, so a null id produces a folder literally
		// named "null".
		Reg r = regM.getRegData();

		File userId = new File(dir + "/" + r.getUser_id());
		if (!userId.exists()) {
			userId.mkdir();
		}

		// create path
		String s = userId + "/" + namespace;
		dataE = new JsonESO(context, s);
		load();

	}

	public static ManagerConfigUser getInstance(Context c) {

		// Unlike the other managers, this one keeps no shared instance; every call re-reads the
		// registration and the file.
		return new ManagerConfigUser(c);
	}

	public void load() {
		Gson gson = new Gson();
		if (getData() == null || getData().equals("")
				|| getData().equals("{}")) {
			configUser = new ConfigUser();
		}
		configUser = gson.fromJson(getData(), ConfigUser.class);
	}

	public String getData() {
		return dataE.getJSON().toString();
	}

	public JSONObject getJsonData() {
		return dataE.getJSON();
	}

	private ConfigUser configUser = new ConfigUser();

	/**
	 * Returns the object cached by the last load, not a fresh read of the file.
	 */
	public ConfigUser getConfigUser() {
		return configUser;
	}

	public void setData(String v) {
		dataE.setJSON(v); 
		load();
	}

	public void setData(JSONObject v) {
		dataE.setJSON(v);
		load();
	}

	public void setData(ConfigUser r) {
		Gson gson = new Gson();
		String s = gson.toJson(r);
		setData(s);
		load();
	}
	
	public void clear(){
		dataE.clear();
		load();
	}

}
