/*
 * Decodes a drawable resource shrunk by a power of two so that neither side exceeds maxSize; a
 * bounds-only decode runs first to learn the size.
 */
package com.drarivo.suite.nicecountdown.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SampledBitmapLoader {

	public static Bitmap decodeSampled(int resId, int maxSize, Resources res) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		int size = 0;
		// Halve until both sides fit: a 1000x600 image with maxSize 300 stops at size 2 (250x150),
		// giving inSampleSize 4.
		while ((options.outWidth >> size) > maxSize || (options.outHeight >> size) > maxSize) {
			size++;
		}
		options.inSampleSize = (int) Math.pow(2, size);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

}
