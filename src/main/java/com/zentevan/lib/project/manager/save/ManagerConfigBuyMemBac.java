/*
 * Follows the ConfigBuy store's layout but uses the file name ConfigBuyMemBac. The two ConfigBuy
 * records therefore sit side by side in the app-named folder on external storage and never
 * overwrite each other. A single shared instance is built on first use; getConfigBuy decodes the
 * whole stored text with Gson and setData replaces it.
 */
package com.zentevan.lib.project.manager.save;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.zentevan.lib.project.gson.ConfigBuy;
import com.zentevan.lib.store_json.JsonESO;
import com.zentevan.xoso.R;

import java.io.File;

import org.json.JSONObject;

public class ManagerConfigBuyMemBac {

	private static Context context;

	String namespace = "ConfigBuyMemBac";

	String ComFolder = "Xoso";
	private JsonESO dataE;
	private static ManagerConfigBuyMemBac manager;

	private ManagerConfigBuyMemBac(Context context) {

		ManagerConfigBuyMemBac.context = context;
		ComFolder = context.getResources().getString(R.string.app_name);
		
		// get path sd-card
		File root = Environment.getExternalStorageDirectory();
		// create folder
		File dir = new File(root.getPath() + "/" + ComFolder);
		if (!dir.exists()) {
			dir.mkdir();
		}

		// create path
		String s = dir + "/" + namespace;
		dataE = new JsonESO(context, s);
	}

	/**
	 * The first Context wins and later arguments are ignored.
	 */
	public static ManagerConfigBuyMemBac getInstance(Context c) {
		if (manager == null) {
			manager = new ManagerConfigBuyMemBac(c);
		}
		return manager;
	}

	public void clear() {
		dataE.clear();
	}

	public int length() {

		return dataE.length();
	}

	public JSONObject getJsonData() {
		return dataE.getJSON();
	}

	public String getData() {
		return dataE.getString();
	}

	public ConfigBuy getConfigBuy() {
		ConfigBuy cg = null;
		Gson gson = new Gson();
		// For example, stored text "{}" gives new ConfigBuy(), while any other non-empty text goes
		// to Gson, which throws if the text does not fit ConfigBuy.
		if (getData() == null || getData().equals("") || getData().equals("{}")) {
			cg = new ConfigBuy();
		} else {
			cg = gson.fromJson(getData(), ConfigBuy.class);
		}
		return cg;

	}

	public void setData(ConfigBuy cg) {
		Gson gson = new Gson();
		String s = gson.toJson(cg);
		dataE.setJSON(s);

	}

	
}
