/*
 * Keeps a JSON array of menu entries in memory and mirrors it to a private app file named
 * MenuSave, read and written as UTF-8 text through the application context from ThreeX. Every
 * getInstance call re-reads the file into the shared array. Each setData writes the array out,
 * reloads it and records the day of the save in year-month-day form. All state is static, so every
 * caller sees the same array and date.
 */
package com.zentevan.lib.project.manager.save;

import android.content.Context;

import com.google.gson.Gson;
import com.zentevan.lib.project.gson.MenuGson;
import com.zentevan.xoso.app.ThreeX;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class MenuSaveManager implements Serializable {

	private static final long serialVersionUID = -7060210544600464481L;

	static String namespace = "MenuSave";

	String ComFolder = "Xoso";
	private static String filepath;
	private static MenuSaveManager menuSave;

	/**
	 * Shared by every instance, and getData hands out this very array, so a caller's changes to it
	 * show here until the next loadData.
	 */
	private static JSONArray ja = new JSONArray();

	private static String date ="";
	
	
	private MenuSaveManager() {
	}

	public static MenuSaveManager getInstance() {
		if (menuSave == null)
			menuSave = new MenuSaveManager();

		loadData();
		return menuSave;
	}

	public static void loadData() {
		try {
			// When the file is missing or unreadable, Read returns an empty string, which the
			// JSONArray parser rejects; the previous array is then kept and the trace printed.
			ja = new JSONArray(Read());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public JSONArray getData() {
		return ja;
	}

	public void setData(JSONArray ja) {
		MenuSaveManager.ja = ja;
		Write(ja.toString());
		loadData();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
   	 	date = sdf.format(new Date());
	}

	public MenuGson getData(int index) {

		Gson gson = new Gson();
		MenuGson r = null;
		try {
			// optString gives an empty string for an index out of range, and Gson turns empty text
			// into null; any parse error is swallowed, so the caller gets null in both cases.
			r = gson.fromJson(ja.optString(index), MenuGson.class);
		} catch (Exception e) {
		}

		return r;
	}

	public void setData(MenuGson v) {
		ja.put(v.toString());
		Write(ja.toString());
		loadData();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	 
		
		
   	 	date = sdf.format(new Date());
	}

	private boolean Write(String data) {
		Context c = ThreeX.getAppContext();
		// getDir creates a directory named after the namespace, while openFileOutput writes a
		// separate file of that name; MODE_PRIVATE replaces the whole file on each write.
		c.getDir(namespace, Context.MODE_PRIVATE);
		try (OutputStreamWriter write = new OutputStreamWriter(
					c.openFileOutput(namespace, Context.MODE_PRIVATE), "UTF-8")) {
			BufferedWriter b = new BufferedWriter(write);
			b.write(data);
			b.close();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	private static String Read() {
		Context c = ThreeX.getAppContext();
		c.getDir(namespace, Context.MODE_PRIVATE);
		String s = "";
		try (InputStreamReader inputReader = new InputStreamReader(
					c.openFileInput(namespace), "UTF-8")) {

			BufferedReader b = new BufferedReader(inputReader);

			String line;

			while ((line = b.readLine()) != null) {

				// Lines are joined without separators, which JSON text tolerates.
				s = s + line;

			}

		} catch (Exception e) {
			s = "";
		}
		return s;

	}

	/**
	 * Empty until a setData call in this process, because the date is never written to the file.
	 */
	public static String getDate() {
		return date;
	}

	public static void setDate(String date) {
		MenuSaveManager.date = date;
	}

}
