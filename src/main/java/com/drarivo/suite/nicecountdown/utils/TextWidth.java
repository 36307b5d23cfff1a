/*
 * Returns the pixel width of the text's bounding box at the given size and typeface, plus 10
 * pixels of padding; null or empty text gives 0 with no padding.
 */
package com.drarivo.suite.nicecountdown.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextWidth {

	public static int measureText(String text, float size, Typeface tf) {
		if (text == null || text.length() == 0)
			return 0;
		int padding = 10;
		Paint paint = new Paint();
		Rect bounds = new Rect();
		paint.setTextSize(size);
		paint.setTypeface(tf);
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width() + padding;
	}
}
