/*
 * Stores the application context statically in onCreate; getAppContext returns null before that
 * runs and the same object for the rest of the process.
 */
package com.zentevan.xoso.app;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its own context for the managers and helpers that have no other.
 */
public class ThreeX extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		ThreeX.context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
