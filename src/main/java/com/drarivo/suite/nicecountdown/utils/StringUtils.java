/*
 * Null, whitespace-only and the text null after trimming all count as blank; string arrays come
 * from the application singleton's resources.
 */
package com.drarivo.suite.nicecountdown.utils;

import com.drarivo.suite.nicecountdown.application.ZUIDaysApplication;

public class StringUtils {
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0 || s.trim().equals("null");
	}
	
	public static String[] getStringArray(int resId) {
		return ZUIDaysApplication.getInstance().getResources().getStringArray(resId);
	}
}
