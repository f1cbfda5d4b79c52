/*
 * Computes message digests of a file path or a content URI by streaming the data through
 * MessageDigest in 1 KB chunks, and renders the digest as lowercase hex. The getMD5Hash wrappers
 * fix the algorithm to MD5, log any failure and return an empty string instead.
 * getIntermediateMD5hash returns the digest object before digest() is called, or null on failure,
 * so a caller can keep feeding it data.
 */
package com.solroren.sw.corelib.utils;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.log4j.Logger;

public class HashUtil {

    private static final Logger LOG = Logger.getLogger(HashUtil.class);

    public static String getMD5Hash(String filePath) {
        String result = "";

        try {
            result = getHash(filePath, "MD5");
        } catch (Exception exception) {
            LOG.error("String" + exception.getMessage());
        }

        return result;
    }

    public static String getMD5Hash(ContentResolver contentResolver, Uri uri) {
        String result = "";

        try {
            result = getHash(contentResolver, uri, "MD5");
        } catch (Exception exception) {
            LOG.error("Uri" + exception.getMessage());
        }

        return result;
    }

    public static MessageDigest getIntermediateMD5hash(String filePath) {
        MessageDigest result = null;

        try {
            result = createChecksum(filePath, "MD5");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return result;
    }

	public static String getHash(String filePath, String algo) throws Exception {
		MessageDigest md;
		byte[] digest;

		md = createChecksum(filePath, algo);

		// digest() completes the hash and resets md.
		digest = md.digest();
		return checksumToString(digest);
	}

	public static String getHash(ContentResolver contentResolver, Uri uri, String algo) throws Exception {
		MessageDigest md;
		byte[] digest;

		md = createChecksum(contentResolver, uri, algo);

		digest = md.digest();
		return checksumToString(digest);
	}

	public static MessageDigest createChecksum(String filePath, String algo) throws Exception {
		MessageDigest md;

		// try-with-resources closes the stream even when reading or the algorithm lookup throws.
		// An unknown algorithm name throws NoSuchAlgorithmException out of this method.
		try (InputStream fis = new FileInputStream(filePath)) {
			byte[] buffer = new byte[1024];
			md = MessageDigest.getInstance(algo);

			for (int numRead; (numRead = fis.read(buffer)) != -1; ) {
				if (numRead > 0) {
					md.update(buffer, 0, numRead);
				}
			}
		}

		return md;
	}

    public static MessageDigest createChecksum(ContentResolver contentResolver, Uri uri, String algo) throws Exception {
        MessageDigest md;

        try (InputStream fis = contentResolver.openInputStream(uri)) {
            byte[] buffer = new byte[1024];
            md = MessageDigest.getInstance(algo);

            // The read loop is the same as in the file-path version; only the stream comes from
            // the ContentResolver.
            for (int numRead; (numRead = fis.read(buffer)) != -1; ) {
                if (numRead > 0) {
                    md.update(buffer, 0, numRead);
                }
            }
        }

        return md;
    }

	public static String checksumToString(byte[] digest) {
		String hashSum = "";
		for (byte b : digest) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair. For
			// example, byte 0x0A becomes "10a", which leaves "0a".
			hashSum += Integer.toString((b & 0xff) + 0x100, 16).substring(1);
		}
		return hashSum;
	}
}
