package com.dorrario.android.atmsapp.util;

/**
 * Decodes the base64 text of the images inside the alert feeds.
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * Line breaks and other characters outside the base64 alphabet are skipped; bad padding
	 * throws IllegalArgumentException.
	 */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
