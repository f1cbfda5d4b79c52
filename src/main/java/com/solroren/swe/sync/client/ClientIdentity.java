package com.solroren.swe.sync.client;

import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The identity the client logs in with (the SID kept in the secure storage). A temporary identity
 * carries the PIN the user typed; the server answers the login with a permanent one. Layout: int
 * format, byte temporary, then the strings deviceId, dbName (the server's database the identity
 * is for), login, password and old password.
 */
public class ClientIdentity {
    private static final int FORMAT = 1;

    private final boolean mTemporary;
    private final String mDeviceId;
    private final String mDbName;
    private final String mLogin;
    private final String mPassword;
    private final String mPasswordOld;

    public ClientIdentity(boolean temporary, String deviceId, String dbName, String login, String password, String passwordOld) {
        mTemporary = temporary;
        mDeviceId = deviceId;
        mDbName = dbName;
        mLogin = login;
        mPassword = password;
        mPasswordOld = passwordOld;
    }

    public static ClientIdentity load(BinaryReader reader) throws IOException, SyncException {
        int format = reader.readInt();
        if (format != FORMAT) {
            throw new SyncException(ErrorCode.InvalidData, "Unknown client identity format: " + format);
        }
        boolean temporary = reader.readByte() != 0;
        return new ClientIdentity(temporary, reader.readString(), reader.readString(), reader.readString(), reader.readString(), reader.readString());
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BinaryWriter w = new BinaryWriter(os);
        w.writeInt(FORMAT);
        w.writeByte(mTemporary ? (byte) 1 : 0);
        w.writeString(mDeviceId);
        w.writeString(mDbName);
        w.writeString(mLogin);
        w.writeString(mPassword);
        w.writeString(mPasswordOld);
        w.flush();
        return os.toByteArray();
    }

    public boolean isTemporary() {
        return mTemporary;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDbName() {
        return mDbName;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getStrPassword() {
        return mPassword;
    }

    public String getStrPasswordOld() {
        return mPasswordOld;
    }
}
