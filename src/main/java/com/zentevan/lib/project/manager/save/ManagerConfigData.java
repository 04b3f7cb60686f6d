/*
 * Holds one ConfigG object as JSON text in a JsonISO store named Config, with no external-storage
 * check and no folder creation. A single shared instance comes from getInstance. getConfigG
 * decodes the stored text and setData replaces it with Gson output.
 */
package com.zentevan.lib.project.manager.save;

import android.content.Context;

import com.google.gson.Gson;
import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.store_json.JsonISO;
import com.zentevan.xoso.R;

import org.json.JSONObject;

public class ManagerConfigData {

	private static Context context;

	String namespace = "Config";

	String ComFolder = "Xoso";
	private JsonISO dataI;
	private static ManagerConfigData manager;

	

	private ManagerConfigData(){
		dataI = new JsonISO(context, namespace);
	}
	
	private ManagerConfigData(Context context) {

		ManagerConfigData.context = context;
		ComFolder = context.getResources().getString(R.string.app_name_forder);
		dataI = new JsonISO(context, namespace);
	}

	/**
	 * Only the first call's Context is used; the instance is then reused unchanged.
	 */
	public static ManagerConfigData getInstance(Context c) {
		if (manager == null) {
			manager = new ManagerConfigData(c);
		}
		return manager;
	}

	public void clear() {
		dataI.clear();
	}

	public int length() {

		return dataI.length();
	}

	public JSONObject getJsonData() {
		return dataI.getJSON();
	}

	public String getData() {
		return dataI.getString();
	}

	public ConfigG getConfigG() {
		ConfigG cg = null;
		Gson gson = new Gson();
		// Absent, empty or "{}" text gives a new ConfigG with default fields, and anything else is
		// decoded by Gson.
		if (getData() == null || getData().equals("")
				|| getData().equals("{}")) {
			cg = new ConfigG();
		} else {
			cg = gson.fromJson(getData(), ConfigG.class);
		}
		return cg;

	}

	public void setData(ConfigG cg) {
		Gson gson = new Gson();
		String s = gson.toJson(cg);
		dataI.setJSON(s);

	}

}
