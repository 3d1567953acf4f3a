package com.dorrario.android.atmsapp.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

/**
 * Provides utilities to work with SHA1 message digests
 *
 */
public class SHA1 {

	private SHA1() {
	}
	
	/**
	 * Creates a SHA1 message digest of the provided data
	 * @param	data	The data to compute the digest on
	 * @return			The SHA1 message digest, or null if an error occurred
	 */
	public static byte[] digestForData(byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			return digest.digest(data);
		}
		catch (NoSuchAlgorithmException e) {
		}
		// Null only when the platform has no SHA-1 provider.
		return null;		
	}
	
	public static byte[] digestForStringAsUTF8(String input) {
		try {
			// Null if the UTF8 charset name is not supported.
			return digestForData(input.getBytes("UTF8"));
		}
		catch (UnsupportedEncodingException e) {	
		}
		return null;
	}
	
	/**
	 * Two lowercase hex digits per byte, with negative bytes printed unsigned, so 0xFF gives "ff"
	 * and a 20-byte SHA-1 digest gives 40 characters.
	 */
	public static String hexStringForDigest(byte[] digest) {
		Formatter f = new Formatter();
		for (byte b : digest) {
			f.format("%02x", b);
		}
		String hex_string = f.toString();
		f.close();
		return hex_string;
	}
	
	public static String hexStringDigestForStringAsUTF8(String input) {
		return hexStringForDigest(digestForStringAsUTF8(input));
	}
}
