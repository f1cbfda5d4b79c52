package com.solroren.sw.corelib.secure;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Static facade over SecureStorageProvider. Values are kept as bundles holding one "value" entry,
 * under "DbPassword/&lt;db&gt;" (database keys), "DbData/&lt;db&gt;/…" (per-database secrets) and
 * "TrustedCertificates/&lt;host&gt;". Everything but load fails (null / false) until the storage
 * has been opened with the application password.
 */
public class SecureStorage {
    private static final String AUTHORITY_SUFFIX = ".securestorage";
    private static final String KEY_VALUE = "value";
    private static final String DB_PASSWORD = "DbPassword/";
    private static final String DB_DATA = "DbData/";
    private static final String USER_SID = "/UserSID";
    private static final String IR_TOKEN = "/IrToken";
    private static final String TRUSTED_CERTIFICATES = "TrustedCertificates/";

    private static Context sContext;

    /**
     * Binds the facade to the application; the storage itself stays as it is (opened or not).
     */
    public static boolean load(Context ctx) {
        Context appContext = ctx.getApplicationContext();
        sContext = appContext != null ? appContext : ctx;
        return isLoaded();
    }

    /**
     * Opens the storage with the plain application password (an empty store is created on the
     * first call). Does nothing once it is open.
     */
    public static boolean load(Context ctx, String password) {
        load(ctx);
        return result(call(SecureStorageProvider.METHOD_LOAD, password, null));
    }

    public static boolean isLoaded() {
        return result(call(SecureStorageProvider.METHOD_IS_LOADED, null, null));
    }

    /**
     * Re-encrypts the storage under a new application password.
     */
    public static boolean changePassword(String oldPassword, String newPassword) {
        Bundle extras = new Bundle();
        extras.putString("old", oldPassword);
        extras.putString("new", newPassword);
        return result(call(SecureStorageProvider.METHOD_CHANGE_PASSWORD, null, extras));
    }

    public static String getDbPassword(String dbName) {
        Bundle value = getData(DB_PASSWORD + dbName);
        return value == null ? null : value.getString(KEY_VALUE);
    }

    public static boolean putDbPassword(String dbName, String password) {
        Bundle value = new Bundle();
        value.putString(KEY_VALUE, password);
        return putData(DB_PASSWORD + dbName, value);
    }

    public static boolean clearDbPassword(String dbName) {
        return result(call(SecureStorageProvider.METHOD_CLEAR_DATA, DB_PASSWORD + dbName, null));
    }

    /**
     * Removes every secret kept for the database (user SID, tokens), but not its key.
     */
    public static boolean clearDbData(String dbName) {
        return result(call(SecureStorageProvider.METHOD_CLEAR_DATA, DB_DATA + dbName, null));
    }

    public static byte[] getUserSID(String dbName) {
        return getBytes(DB_DATA + dbName + USER_SID);
    }

    public static boolean putUserSID(String dbName, byte[] sid) {
        return putBytes(DB_DATA + dbName + USER_SID, sid);
    }

    public static byte[] getIrToken(String dbName) {
        return getBytes(DB_DATA + dbName + IR_TOKEN);
    }

    public static boolean putIrToken(String dbName, byte[] token) {
        return putBytes(DB_DATA + dbName + IR_TOKEN, token);
    }

    /**
     * Keeps the certificate the user accepted for the host (DER-encoded).
     */
    public static void putTrustedCertificate(String host, Certificate certificate) throws GeneralSecurityException, IOException {
        if (!putBytes(TRUSTED_CERTIFICATES + host, certificate.getEncoded())) {
            throw new IOException("Secure storage is not available");
        }
    }

    /**
     * The certificate the user accepted for the host, or null.
     */
    public static X509Certificate getTrustedCertificate(String host) {
        byte[] encoded = getBytes(TRUSTED_CERTIFICATES + host);
        if (encoded == null) {
            return null;
        }
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encoded));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 text; the form in which the application password and its
     * history are kept.
     */
    public static String getSHA256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] getBytes(String path) {
        Bundle value = getData(path);
        return value == null ? null : value.getByteArray(KEY_VALUE);
    }

    private static boolean putBytes(String path, byte[] bytes) {
        Bundle value = new Bundle();
        value.putByteArray(KEY_VALUE, bytes);
        return putData(path, value);
    }

    private static Bundle getData(String path) {
        Bundle reply = call(SecureStorageProvider.METHOD_GET_DATA, path, null);
        return result(reply) ? reply.getBundle(SecureStorageProvider.RESULT_DATA) : null;
    }

    private static boolean putData(String path, Bundle value) {
        return result(call(SecureStorageProvider.METHOD_PUT_DATA, path, value));
    }

    private static boolean result(Bundle reply) {
        return reply != null && reply.getBoolean(SecureStorageProvider.RESULT_RESULT);
    }

    private static Bundle call(String method, String arg, Bundle extras) {
        Context context = sContext;
        if (context == null) {
            return null;
        }
        Uri uri = Uri.parse("content://" + context.getPackageName() + AUTHORITY_SUFFIX);
        return context.getContentResolver().call(uri, method, arg, extras);
    }
}
