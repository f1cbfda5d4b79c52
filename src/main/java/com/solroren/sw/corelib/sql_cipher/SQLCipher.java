/*
 * Converts a database file in place between plain and encrypted form. It attaches a second file,
 * exports all data into it with sqlcipher_export, and swaps it in for the original. encryptDb
 * creates a random password, writes the encrypted copy, replaces the original file and stores the
 * password in SecureStorage under dbId. decryptDb reads that password back, writes a decrypted
 * copy, clears the stored password and replaces the file. SecureStorage.load runs first in both,
 * before the password is stored or read.
 */
package com.solroren.sw.corelib.sql_cipher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.sqlite.SQLiteDatabase;
import com.solroren.sw.corelib.secure.SecureStorage;

import java.io.File;
import java.util.UUID;

public class SQLCipher {

    private static final String TAG = SQLCipher.class.getName();

    /**
     * Bracketed markers are swapped for real values with String.replace before each statement
     * runs.
     */
    private static final String SQL_SET_ENCRYPTED_DB = "ATTACH DATABASE '[dbEncryptedDbName]' AS encrypted KEY '[password]'";
    private static final String SQL_EXPORT_DATA_TO_ENCRYPTED_DB = "SELECT sqlcipher_export('encrypted')";
    private static final String SQL_DETTACH_ENCRIPTED_DB = "DETACH DATABASE encrypted";
    private static final String SQL_SET_DECRYPTED_DB = "ATTACH DATABASE '[dDbName]' AS decrypted KEY ''";
    private static final String SQL_EXPORT_DATA_TO_DECRYPTED_DB = "SELECT sqlcipher_export('decrypted')";
    private static final String SQL_DETTACH_DECRIPTED_DB = "DETACH DATABASE decrypted";

    /**
     * A random UUID in its string form serves as the password.
     */
    private static String generatePassword() {
        return UUID.randomUUID().toString();
    }

    public static void encryptDb(Context context, String dbId, File dbFile) {
        Log.d(TAG, "encryptDb: " + dbFile);
        String password = generatePassword();

        SecureStorage.load(context);
        File dbFileEncrypted = encryptDbTo(context, dbFile, password);

        // The original is removed only after the encrypted copy is fully written, and the password
        // is stored only after the rename.
        SQLiteDatabase.deleteDatabase(dbFile);
        dbFileEncrypted.renameTo(dbFile);
        SecureStorage.putDbPassword(dbId, password);

        Log.d(TAG, "encryptDb: done");
    }

    private static File encryptDbTo(final Context context, File dbFile, String password) {
        Log.d(TAG, "encryptDbTo: " + dbFile + ", " + !TextUtils.isEmpty(password));
        // The copy sits in the same folder with a prefix, so main.db becomes enc_main.db.
        File encryptedDb = new File(dbFile.getParent(), "enc_" + dbFile.getName());

        // Clears a copy left over from an earlier run.
        if (encryptedDb.exists())
            SQLiteDatabase.deleteDatabase(encryptedDb);
        try (final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null, null)) {
            String sqlSetEncDb = SQL_SET_ENCRYPTED_DB
                    .replace("[dbEncryptedDbName]", encryptedDb.getAbsolutePath())
                    .replace("[password]", password);
            db.execSQL(sqlSetEncDb);
            db.execSQL("PRAGMA encrypted.cipher_compatibility=" + 3);
            db.execSQL("PRAGMA encrypted.cipher_memory_security=OFF");
            db.execSQL(SQL_EXPORT_DATA_TO_ENCRYPTED_DB);
            // Carries the schema version across, so the swapped-in file reports the same
            // getVersion().
            db.execSQL("PRAGMA encrypted.user_version=" + db.getVersion());
            db.execSQL(SQL_DETTACH_ENCRIPTED_DB);
        }
        Log.d(TAG, "encryptDbTo: done");
        return encryptedDb;
    }

    public static void decryptDb(Context context, String dbId, File dbFile) {
        SecureStorage.load(context);
        // The password is read here, before it is cleared below, and used to open the encrypted
        // file.
        File decryptedDbFile = decryptDbTo(context, dbFile, SecureStorage.getDbPassword(dbId));

        //and delete password
        SecureStorage.clearDbPassword(dbId);
        SQLiteDatabase.deleteDatabase(dbFile);
        decryptedDbFile.renameTo(dbFile);
    }

    public static File decryptDbTo(final Context context, File dbFile, String password) {
        String decryptedDbName = "dec_" + dbFile.getName();
        File decryptedDbFile = new File(dbFile.getParentFile(), decryptedDbName);

        if (decryptedDbFile.exists())
            context.deleteDatabase(decryptedDbFile.getAbsolutePath());
        // The password reaches the open call through a supplier lambda.
        try (final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, () -> password, null)) {
            String sqlSetDecDb = SQL_SET_DECRYPTED_DB
                    .replace("[dDbName]", decryptedDbFile.getAbsolutePath());
            db.execSQL(sqlSetDecDb);
            db.execSQL(SQL_EXPORT_DATA_TO_DECRYPTED_DB);
            db.execSQL("PRAGMA decrypted.user_version=" + db.getVersion());
            db.execSQL(SQL_DETTACH_DECRIPTED_DB);
        }
        return decryptedDbFile;
    }
}
