package com.solroren.sw.corelib.secure;

import android.os.Bundle;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The persistent content of the secure storage: one Bundle, kept encrypted with a key derived from
 * the application password. Stream layout (after the provider's version byte): salt, IV, then the
 * AES-GCM ciphertext of the marshalled Bundle. A wrong password fails the GCM tag check with a
 * GeneralSecurityException, so the provider reports "not loaded" instead of treating the file as
 * broken (an IOException makes it delete the file).
 */
public class SecureData {
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 128;
    private static final int KEY_LENGTH = 256;
    private static final int KEY_ITERATIONS = 10000;

    private final Bundle mData;
    private String mPassword;

    /**
     * An empty store protected by the given password.
     */
    public SecureData(String password) {
        mData = new Bundle();
        mPassword = password;
    }

    /**
     * Reads and decrypts a store written by {@link #store(OutputStream)}.
     */
    public SecureData(InputStream stream, String password) throws IOException, GeneralSecurityException {
        DataInputStream in = new DataInputStream(stream);
        byte[] salt = new byte[SALT_LENGTH];
        in.readFully(salt);
        byte[] iv = new byte[IV_LENGTH];
        in.readFully(iv);
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            encrypted.write(buffer, 0, count);
        }

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(TAG_LENGTH, iv));
        byte[] plain = cipher.doFinal(encrypted.toByteArray());

        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(plain, 0, plain.length);
            parcel.setDataPosition(0);
            Bundle data = parcel.readBundle(SecureData.class.getClassLoader());
            mData = data != null ? data : new Bundle();
        } finally {
            parcel.recycle();
        }
        mPassword = password;
    }

    public Bundle getData() {
        return mData;
    }

    /**
     * Encrypts the data with a fresh salt and IV under the current password.
     */
    public void store(OutputStream stream) throws IOException, GeneralSecurityException {
        byte[] plain;
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(mData);
            plain = parcel.marshall();
        } finally {
            parcel.recycle();
        }

        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        random.nextBytes(salt);
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(mPassword, salt), new GCMParameterSpec(TAG_LENGTH, iv));
        byte[] encrypted = cipher.doFinal(plain);

        stream.write(salt);
        stream.write(iv);
        stream.write(encrypted);
        stream.flush();
    }

    /**
     * Re-keys the data; the next store() writes it under the new password.
     */
    public void changePassword(String oldPassword, String newPassword) throws GeneralSecurityException {
        if (!nonNull(oldPassword).equals(nonNull(mPassword))) {
            throw new GeneralSecurityException("The current password does not match");
        }
        mPassword = newPassword;
    }

    private static SecretKeySpec deriveKey(String password, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(nonNull(password).toCharArray(), salt, KEY_ITERATIONS, KEY_LENGTH);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    private static String nonNull(String password) {
        return password == null ? "" : password;
    }
}
