/*
 * Stand-in for the company's sync server: the calls of the sync protocol (login, time, licence,
 * database list, tasks, files, RPC, installer), answered from the SyncStore.
 */
package com.solroren.stubs.syncserver;

import com.solroren.swe.sync.client.ClientIdentity;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;

/**
 * One call: the method name, the session the login gave (empty before it) and the body written
 * with the app's BinaryWriter. Byte layouts are those of SyncServerSvc.
 */
public class SyncService {
    static final int OK = 200;
    static final int UNAUTHORIZED = 401;
    static final int NOT_FOUND = 404;
    static final int ERROR = 500;

    static class Reply {
        final int status;
        final String message;
        final byte[] body;

        Reply(int status, String message, byte[] body) {
            this.status = status;
            this.message = message;
            this.body = body;
        }
    }

    private interface Writer {
        void write(BinaryWriter w) throws Exception;
    }

    private final SyncStore mStore;
    private final SecureRandom mRandom = new SecureRandom();

    SyncService(SyncStore store) {
        mStore = store;
    }

    SyncStore getStore() {
        return mStore;
    }

    Reply handle(String method, String session, byte[] body) {
        try {
            BinaryReader r = new BinaryReader(new ByteArrayInputStream(body));
            switch (method) {
                case "GetDbList":
                    return ok(w -> writeStrings(w, mStore.getDbNames()));
                case "Login":
                    return login(r);
                case "DeactivatePin": {
                    // ConfigRepository/DeactivatePin, a form post: employeeLogin=<the PIN>.
                    String form = new String(body, java.nio.charset.StandardCharsets.UTF_8);
                    String pin = java.net.URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8");
                    return mStore.deactivatePin(pin) ? ok(w -> { }) : new Reply(NOT_FOUND, "Unknown PIN", new byte[0]);
                }
                case "GetVersions":
                    return ok(w -> writeStrings(w, mStore.getInstallerVersions()));
                case "GetInstallerDesc": {
                    File f = mStore.getInstaller(r.readString());
                    if (f == null)
                        return new Reply(NOT_FOUND, "No such version", new byte[0]);
                    return ok(w -> {
                        w.writeLong(f.length());
                        writeStrings(w, new String[] {SyncStore.hash(f)});
                    });
                }
                case "GetInstaller": {
                    File f = mStore.getInstaller(r.readString());
                    if (f == null)
                        return new Reply(NOT_FOUND, "No such version", new byte[0]);
                    long offset = r.readLong();
                    return new Reply(OK, "", chunks(f, offset));
                }
                default:
                    break;
            }
            String dbName = mStore.getSessionDb(session);
            if (dbName == null) {
                return new Reply(UNAUTHORIZED, "Login required", new byte[0]);
            }
            switch (method) {
                case "GetTime":
                    return ok(w -> w.writeLong(System.currentTimeMillis()));
                case "GetLicense": {
                    byte[] cert = mStore.getLicense(dbName);
                    return ok(w -> writeBytes(w, cert));
                }
                case "TaskCreate": {
                    int name = r.readInt();
                    int sessNo = r.readInt();
                    byte[] params = readBytes(r);
                    String[] hash = readStrings(r);
                    long taskNo = mStore.createTask(dbName, name, sessNo, params, hash.length > 0 ? hash[0] : null);
                    return status(taskNo);
                }
                case "TaskGetStatus":
                    return status(r.readLong());
                case "TaskMarkAsSent": {
                    long taskNo = r.readLong();
                    mStore.setTaskStatus(taskNo, SyncStore.STATUS_SENT);
                    return status(taskNo);
                }
                case "TaskSetFile": {
                    long taskNo = r.readLong();
                    long offset = r.readLong();
                    long total = r.readLong();
                    byte[] data = new byte[(int) (total - offset)];
                    int n = r.readBytes(data, 0, data.length);
                    mStore.putTaskData(taskNo, offset, total, data, n);
                    return status(taskNo);
                }
                case "TaskGetFile": {
                    long taskNo = r.readLong();
                    long offset = r.readLong();
                    File f = mStore.getReply(taskNo);
                    if (f == null)
                        return new Reply(NOT_FOUND, "No reply for task " + taskNo, new byte[0]);
                    return new Reply(OK, "", chunks(f, offset));
                }
                case "RpcExec": {
                    File f = mStore.execRpc(dbName, body);
                    return new Reply(OK, "", f == null ? chunks(null, 0) : chunks(f, 0));
                }
                default:
                    return new Reply(NOT_FOUND, "Unknown method " + method, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new Reply(ERROR, String.valueOf(e.getMessage()), new byte[0]);
        }
    }

    /**
     * No identity, an unknown PIN or a wrong password is refused (401). A PIN identity is
     * answered with a permanent identity holding a new password; a permanent one with none.
     */
    private Reply login(BinaryReader r) throws Exception {
        r.readString(); // app version
        byte[] sid = readBytes(r);
        if (sid == null) {
            return new Reply(UNAUTHORIZED, "Authentication required", new byte[0]);
        }
        ClientIdentity identity = ClientIdentity.load(new BinaryReader(new ByteArrayInputStream(sid)));
        String dbName = identity.getDbName();
        byte[] newSid = null;
        String login;
        if (identity.isTemporary()) {
            login = mStore.findPinLogin(dbName, identity.getStrPassword());
            if (login == null) {
                return new Reply(UNAUTHORIZED, "Unknown PIN", new byte[0]);
            }
            byte[] pwd = new byte[16];
            mRandom.nextBytes(pwd);
            String password = SyncStore.hex(pwd);
            mStore.setPassword(dbName, login, identity.getDeviceId(), password);
            newSid = new ClientIdentity(false, identity.getDeviceId(), dbName, login, password, password).toByteArray();
        } else {
            login = identity.getLogin();
            if (!mStore.checkPassword(dbName, login, identity.getDeviceId(), identity.getStrPassword())) {
                return new Reply(UNAUTHORIZED, "Wrong password", new byte[0]);
            }
        }
        String session = mStore.openSession(dbName, login);
        final byte[] reply = newSid;
        return ok(w -> {
            w.writeString(session);
            writeBytes(w, reply);
        });
    }

    private Reply status(long taskNo) throws Exception {
        SyncStore.Task t = mStore.getTask(taskNo);
        return ok(w -> {
            w.writeLong(taskNo);
            w.writeInt(t == null ? SyncStore.STATUS_UNDEFINED : t.status);
            w.writeLong(t == null ? 0 : t.dataSize);
            writeStrings(w, t == null || t.hash == null ? new String[0] : new String[] {t.hash});
        });
    }

    private static Reply ok(Writer body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryWriter w = new BinaryWriter(out);
        body.write(w);
        w.flush();
        return new Reply(OK, "", out.toByteArray());
    }

    /**
     * The file from offset on as SubStreamReader reads it: blocks of a varint length and that
     * many bytes, ended by a zero length. No file gives an empty stream.
     */
    private static byte[] chunks(File f, long offset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (f != null) {
            try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
                in.seek(offset);
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    int len = n;
                    while (len >= 0x80) {
                        out.write((len & 0x7f) | 0x80);
                        len >>>= 7;
                    }
                    out.write(len);
                    out.write(buf, 0, n);
                }
            }
        }
        out.write(0);
        return out.toByteArray();
    }

    private static void writeBytes(BinaryWriter w, byte[] data) throws IOException {
        if (data == null) {
            w.writeInt(-1);
        } else {
            w.writeInt(data.length);
            w.write(data);
        }
    }

    private static byte[] readBytes(BinaryReader r) throws IOException {
        int len = r.readInt();
        return len < 0 ? null : r.readBytes(len);
    }

    private static void writeStrings(BinaryWriter w, String[] values) throws IOException {
        w.writeInt(values.length);
        for (String v : values) {
            w.writeString(v);
        }
    }

    private static String[] readStrings(BinaryReader r) throws IOException {
        String[] res = new String[r.readInt()];
        for (int i = 0; i < res.length; i++) {
            res[i] = r.readString();
        }
        return res;
    }
}
