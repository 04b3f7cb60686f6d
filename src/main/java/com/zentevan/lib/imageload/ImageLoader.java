/*
 * Picks the cache folder once, when it is built, and creates it; clearCache later deletes the
 * files directly inside that folder.
 */
package com.zentevan.lib.imageload;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Keeps downloaded images in a cache folder: on external storage under the given folder name, or
 * in the app's cache when no storage is mounted.
 */
public class ImageLoader {
	private final File cacheDir;

	public ImageLoader(Context context, String folder) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), folder);
		} else {
			cacheDir = context.getCacheDir();
		}
		cacheDir.mkdirs();
	}

	public void clearCache() {
		File[] files = cacheDir.listFiles();
		// listFiles gives null when the folder is missing or can't be read, and the loop would
		// fail on it.
		if (files == null) return;
		for (File f : files) {
			f.delete();
		}
	}
}
