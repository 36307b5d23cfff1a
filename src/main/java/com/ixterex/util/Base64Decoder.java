/*
 * Decodes a Base64 string without line wrapping into text, using the platform default charset.
 */
package com.ixterex.util;

import android.util.Base64;

/**
 * 将 Base64 数据解码
 */
public final class Base64Decoder {
	
	public static String decode(String base64String) {
		return new String(Base64.decode(base64String, Base64.NO_WRAP));
	}
}
