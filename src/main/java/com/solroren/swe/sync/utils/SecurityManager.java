package com.solroren.swe.sync.utils;

import android.provider.Settings;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.swe.sync.client.ClientIdentity;
import com.solroren.swe.sync.exceptions.SyncException;

import java.io.IOException;

/**
 * Keeps the identity the sync client logs in with.
 */
public class SecurityManager {

    /**
     * Stores a temporary identity made from the PIN as the user SID of the database; the next
     * login hands it to the server, which answers with the permanent identity.
     */
    public void generateTempPassword(String category, String pin) throws IOException, SyncException {
        String deviceId = Settings.Secure.getString(CoreApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        ClientIdentity identity = new ClientIdentity(true, deviceId, category, "", pin, pin);
        if (!SecureStorage.putUserSID(category, identity.toByteArray())) {
            throw new IOException("Secure storage is not available");
        }
    }
}
