/*
 * Turns a string into the lowercase hex SHA-1 of its ISO-8859-1 bytes, giving 40 characters, or
 * null when the digest cannot be computed.
 */
package com.solroren.sw.SWE.time_keeper;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TimeHash {

	private static String convertToHex(byte[] data) {
		if (data == null)
			return null;

		final StringBuilder buf = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			// The mask is needed because a negative byte is sign-extended: 0xF3 is -13, and (-13
			// >>> 4) & 0x0F gives 15, so 0xF3 prints as "f3".
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			// The loop runs twice: first for the high nibble, then for the low nibble set at the
			// end of the first pass.
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = data[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
	
	public static String SHA1(String str) {

		byte[] sha1hash = null;
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");
			// ISO-8859-1 maps each char to one byte, so str.length() covers the whole array.
			md.update(str.getBytes("iso-8859-1"), 0, str.length());
			sha1hash = md.digest();
		} catch (NoSuchAlgorithmException e) {
			Log.e("sw.SWE", e.toString());
		} catch (UnsupportedEncodingException e) {
			Log.e("sw.SWE", e.toString());
		}
		
		return convertToHex(sha1hash);
	}
}
