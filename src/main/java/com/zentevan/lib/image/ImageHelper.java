/*
 * Decodes a drawable resource into a Bitmap through the context's resources, using BitmapFactory's
 * default options.
 */
package com.zentevan.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageHelper {
	public static Bitmap getBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
