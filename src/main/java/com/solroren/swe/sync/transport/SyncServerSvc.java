/*
 * Each call first writes its body through a lambda into an in-memory buffer, then sends it over
 * HTTP or a raw socket, chosen by the address scheme, and wraps the whole reply in a BinaryReader
 * for the calling method to parse. The address, the TLS settings and the HTTP client are built
 * lazily on first use and then reused for the life of the instance. Login stores the session id
 * that every later request carries, and before login an empty id is sent. Calls on the outer class
 * go through callFirst, which turns a refused server certificate into a CertificateException,
 * while Tasks and Installer use call directly.
 */
package com.solroren.swe.sync.transport;

import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.swe.sync.exceptions.AuthenticationException;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.exceptions.SyncServerException;
import com.solroren.swe.sync.transport.enums.ServerTaskName;
import com.solroren.swe.sync.transport.enums.ServerTaskStatus;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;
import com.solroren.swe.sync.utils.Url;
import com.solroren.swe.sync.utils.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the sync server. Each call is one request naming a method and carrying a binary body
 * written with BinaryWriter; the reply is a status, a message and a binary body. Over http:// and
 * https:// a request is "POST &lt;address&gt;&lt;method&gt;" with the session in the SessionId
 * header and the reply status is the HTTP status; over tcp:// and tls:// each request opens a
 * connection and sends string method, string session, long body length and the body, and the
 * reply is int status, string message, long body length and the body. Status 200 is success,
 * 401 a refused identity. Files and RPC results come back as a SubStreamReader stream. A reply is
 * read whole before the call returns.
 */
public class SyncServerSvc {
    private static final int STATUS_OK = 200;
    private static final int STATUS_UNAUTHORIZED = 401;
    /**
     * Used both as seconds for the HTTP client and, times 1000, as milliseconds for the socket
     * connect and read timeouts, so 60 gives 60000 ms there.
     */
    private static final int TIMEOUT_SECONDS = 60;
    private static final String SESSION_HEADER = "SessionId";

    /**
     * Inner instances, so their calls share this object's address, TLS settings, HTTP client and
     * session id.
     */
    public final Tasks tasks = new Tasks();
    public final Installer installer = new Installer();

    private final String mAddr;
    /**
     * Null until getSslManager builds it from the address host, unless the constructor was given
     * one.
     */
    private SslManager mSslManager;
    private Url mUrl;
    /**
     * Built once on the first HTTP call; its TLS settings are fixed from the address at that time.
     */
    private OkHttpClient mHttpClient;
    private String mSessionId = "";

    public SyncServerSvc(String addr, SslManager sslManager) {
        mAddr = addr;
        mSslManager = sslManager;
    }

    // ---------------------------------------------------------------- calls

    /**
     * Logs in with the stored identity (null when there is none) and returns the identity the
     * server hands back, or null when the stored one stays valid.
     */
    public byte[] login(Version appVersion, byte[] sid) throws IOException, SyncServerException, CertificateException {
        // Body: the app version as a string, then the stored identity with an int length prefix,
        // where -1 stands for null.
        Reply reply = callFirst("Login", w -> {
            w.writeString(appVersion.toString());
            writeBytes(w, sid);
        });
        // Reply: the session id first, stored here before the identity is read, then the identity
        // bytes, which come back null when the server sends a negative length.
        mSessionId = reply.reader.readString();
        return readBytes(reply.reader);
    }

    public Date getTime() throws IOException, SyncServerException, CertificateException {
        // The server's long is passed to Date, so it is taken as milliseconds since the epoch.
        return new Date(callFirst("GetTime", null).reader.readLong());
    }

    public LicenseCert getLicense() throws IOException, SyncServerException, CertificateException {
        // Null when the server sends a negative length, otherwise the bytes are parsed as a
        // certificate.
        byte[] data = readBytes(callFirst("GetLicense", null).reader);
        return data == null ? null : LicenseCert.fromByteArray(data);
    }

    public String[] getDbList() throws IOException, SyncServerException, CertificateException {
        return readStrings(callFirst("GetDbList", null).reader);
    }

    /**
     * Runs a remote procedure; the result is an SQLite file, empty when there is none.
     */
    public InputStream rpcExec(byte[] data) throws IOException, SyncServerException, CertificateException {
        // The data is written raw with no length prefix; its length is carried by the outer frame,
        // the HTTP body or the TCP long length.
        Reply reply = callFirst("RpcExec", w -> w.write(data));
        return new SubStreamReader(reply.reader);
    }

    /**
     * These calls use call rather than callFirst, so a TLS failure here surfaces as a plain
     * SSLException.
     */
    public class Tasks {
        public TaskStatus create(ServerTaskName name, int sessNo, byte[] params, String[] hash)
                throws IOException, SyncServerException {
            return TaskStatus.read(call("TaskCreate", w -> {
                // The enum ordinal goes on the wire, so the order of ServerTaskName constants must
                // not change: SyncToServer is 0, SyncToClient is 1.
                w.writeInt(name.ordinal());
                w.writeInt(sessNo);
                writeBytes(w, params);
                // A null hash goes out as count 0, the same as an empty array.
                writeStrings(w, hash);
            }).reader);
        }

        public TaskStatus getStatus(long taskNo) throws IOException, SyncServerException {
            return TaskStatus.read(call("TaskGetStatus", w -> w.writeLong(taskNo)).reader);
        }

        public void markAsSent(long taskNo) throws IOException, SyncServerException {
            call("TaskMarkAsSent", w -> w.writeLong(taskNo));
        }

        /**
         * Sends the file from offset on; the stream is read from its start, and the bytes before
         * offset, which the server already holds, are skipped.
         */
        public TaskStatus setFile(long taskNo, long offset, long totalLength, InputStream data)
                throws IOException, SyncServerException {
            return TaskStatus.read(call("TaskSetFile", w -> {
                w.writeLong(taskNo);
                w.writeLong(offset);
                w.writeLong(totalLength);
                // InputStream.skip may skip fewer bytes than asked, so the loop repeats: with
                // offset 1000 and a first skip of 600, the second asks for 400. A result of 0 or
                // less means the stream ended early.
                long skipped = 0;
                while (skipped < offset) {
                    long n = data.skip(offset - skipped);
                    if (n <= 0)
                        throw new IOException("File is shorter than the server's part");
                    skipped += n;
                }
                // Copies totalLength minus offset bytes, e.g. 5000 - 1000 = 4000; copyStream stops
                // at the end of the input, so a short file yields a shorter body without error.
                // The whole body is held in memory before it is sent.
                BinaryReader.copyStream(data, wOut(w), totalLength - offset);
            }).reader);
        }

        public InputStream getFile(long taskNo, long offset) throws IOException, SyncServerException {
            Reply reply = call("TaskGetFile", w -> {
                w.writeLong(taskNo);
                w.writeLong(offset);
            });
            return new SubStreamReader(reply.reader);
        }
    }

    public class Installer {
        public Version[] getVersions() throws IOException, SyncServerException {
            // The reply is a count followed by that many version strings, each parsed by Version.
            String[] names = readStrings(call("GetVersions", null).reader);
            Version[] res = new Version[names.length];
            for (int i = 0; i < names.length; i++)
                res[i] = new Version(names[i]);
            return res;
        }

        public InstallerDesc getInstallerDesc(Version version) throws IOException, SyncServerException {
            BinaryReader r = call("GetInstallerDesc", w -> w.writeString(version.toString())).reader;
            InstallerDesc desc = new InstallerDesc();
            // Reply layout: the installer size as a long, then its hash lines as a string list.
            desc.size = r.readLong();
            desc.hash = readStrings(r);
            return desc;
        }

        public InputStream getInstaller(Version version, long offset) throws IOException, SyncServerException {
            Reply reply = call("GetInstaller", w -> {
                w.writeString(version.toString());
                w.writeLong(offset);
            });
            return new SubStreamReader(reply.reader);
        }
    }

    public static class TaskStatus {
        public long taskNo;
        public ServerTaskStatus status;
        public long dataSize;
        public String[] hash;

        /**
         * Reply layout: long task number, int status, long data size, then the hash list; a status
         * id outside the enum becomes Undefined.
         */
        static TaskStatus read(BinaryReader r) throws IOException {
            TaskStatus ts = new TaskStatus();
            ts.taskNo = r.readLong();
            ts.status = ServerTaskStatus.valueOf(r.readInt());
            ts.dataSize = r.readLong();
            ts.hash = readStrings(r);
            return ts;
        }
    }

    public static class InstallerDesc {
        public long size;
        public String[] hash;
    }

    // ---------------------------------------------------------------- hashes

    /**
     * The hash of a stream as the server computes it: one SHA-256, lower-case hex.
     */
    public static String[] calcHash(InputStream in) throws IOException, NoSuchAlgorithmException {
        // Reads until read returns 0 or -1; the caller owns and closes the stream.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0)
            md.update(buf, 0, n);
        StringBuilder sb = new StringBuilder();
        // Masking gives 0..255, so a byte of -1 prints as "ff" and every byte yields exactly two
        // hex digits.
        for (byte b : md.digest())
            sb.append(String.format("%02x", b & 0xff));
        // A one-element array, matching the one-value-a-line hash format; since callers compare
        // arrays whole, a stored hash with extra lines never matches.
        return new String[] {sb.toString()};
    }

    public static boolean checkFileHash(File file, String[] hash) throws IOException, NoSuchAlgorithmException {
        // A null hash or a missing file counts as a mismatch without reading anything.
        if (hash == null || !file.exists())
            return false;
        try (InputStream in = new FileInputStream(file)) {
            return Arrays.equals(calcHash(in), hash);
        }
    }

    // ---------------------------------------------------------------- TLS

    /**
     * TLS settings for one server: the system's trusted authorities, the certificate the user
     * accepted for the host, or any certificate when the sync settings say to ignore them. The
     * last certificate refused is kept, so the caller can offer it to the user.
     */
    public static class SslManager {
        private final SSLSocketFactory mFactory;
        private final X509TrustManager mTrustManager;
        /**
         * Written inside checkServerTrusted and read and cleared by callFirst; volatile makes the
         * write visible to the thread that reads it.
         */
        private volatile X509Certificate mRefused;

        public SslManager(String host) throws GeneralSecurityException {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the platform's default
            // trusted authorities.
            tmf.init((KeyStore) null);
            X509TrustManager system = null;
            for (TrustManager tm : tmf.getTrustManagers())
                if (tm instanceof X509TrustManager)
                    system = (X509TrustManager) tm;
            final X509TrustManager systemTm = system;
            // The accepted certificate and the ignore flag are captured once here, so a later
            // change takes effect only in a new SslManager, whereas getHostnameVerifier reads the
            // setting again on each call.
            final X509Certificate accepted = SecureStorage.getTrustedCertificate(host);
            final boolean ignore = SyncSettingsUtils.isIgnoreCertificate();
            mTrustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                    systemTm.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                    // Only the leaf, chain[0], is compared with the accepted certificate; with
                    // ignore set, no check is made at all.
                    if (ignore || (accepted != null && chain.length > 0 && accepted.equals(chain[0])))
                        return;
                    try {
                        systemTm.checkServerTrusted(chain, authType);
                    } catch (java.security.cert.CertificateException e) {
                        // The leaf is recorded before rethrowing so that callFirst can hand it to
                        // the user for acceptance.
                        mRefused = chain.length > 0 ? chain[0] : null;
                        throw e;
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return systemTm.getAcceptedIssuers();
                }
            };
            SSLContext ctx = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered.
            ctx.init(null, new TrustManager[] {mTrustManager}, null);
            mFactory = ctx.getSocketFactory();
        }

        public SSLSocketFactory getSSLSocketFactory() {
            return mFactory;
        }

        public X509TrustManager getTrustManager() {
            return mTrustManager;
        }

        /**
         * With certificates ignored, every host name is accepted as well.
         */
        public HostnameVerifier getHostnameVerifier() {
            return SyncSettingsUtils.isIgnoreCertificate()
                    ? (hostname, session) -> true
                    : HttpsURLConnection.getDefaultHostnameVerifier();
        }
    }

    // ---------------------------------------------------------------- wire

    private interface Body {
        void write(BinaryWriter w) throws IOException;
    }

    private static class Reply {
        final BinaryReader reader;

        Reply(InputStream in) {
            reader = new BinaryReader(in);
        }
    }

    /**
     * The stream under the BinaryWriter of the body being written, for bodies that copy raw bytes.
     */
    private OutputStream mBodyStream;

    /**
     * Flushes the writer first so the bytes it already holds come before the raw copy; the stream
     * is set only while call runs a body, and is null at any other time.
     */
    private OutputStream wOut(BinaryWriter w) throws IOException {
        w.flush();
        return mBodyStream;
    }

    private Url getUrl() throws IOException {
        if (mUrl == null)
            mUrl = new Url(mAddr);
        return mUrl;
    }

    private SslManager getSslManager() throws IOException {
        if (mSslManager == null) {
            try {
                mSslManager = new SslManager(getUrl().getHost());
            } catch (GeneralSecurityException e) {
                throw new SSLException(e);
            }
        }
        return mSslManager;
    }

    /**
     * Synchronized because mBodyStream and the session id are shared by all calls; a null body
     * sends an empty request.
     */
    private synchronized Reply call(String method, Body body) throws IOException, SyncServerException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (body != null) {
            mBodyStream = buf;
            BinaryWriter w = new BinaryWriter(buf);
            body.write(w);
            w.flush();
            mBodyStream = null;
        }
        byte[] request = buf.toByteArray();
        Url url = getUrl();
        // The "http" prefix covers both http and https; every other scheme goes over a socket.
        return url.getScheme().startsWith("http") ? callHttp(url, method, request) : callTcp(url, method, request);
    }

    /**
     * A call that may be the first on the connection: a server certificate that is not trusted
     * comes back as a CertificateException holding it.
     */
    private Reply callFirst(String method, Body body) throws IOException, SyncServerException, CertificateException {
        try {
            return call(method, body);
        } catch (SSLException e) {
            // The refused certificate is cleared once reported, so a later unrelated TLS failure
            // does not report it again; any other SSLException is rethrown unchanged.
            X509Certificate refused = mSslManager == null ? null : mSslManager.mRefused;
            if (refused != null) {
                mSslManager.mRefused = null;
                throw new CertificateException(getUrl(), refused, e.getMessage());
            }
            throw e;
        }
    }

    private Reply callHttp(Url url, String method, byte[] request) throws IOException, SyncServerException {
        if (mHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (url.isSecure()) {
                SslManager ssl = getSslManager();
                builder.sslSocketFactory(ssl.getSSLSocketFactory(), ssl.getTrustManager());
                builder.hostnameVerifier(ssl.getHostnameVerifier());
            }
            mHttpClient = builder.build();
        }
        String base = url.toString().endsWith("/") ? url.toString() : url.toString() + "/";
        Request req = new Request.Builder()
                .url(base + method)
                .header(SESSION_HEADER, mSessionId)
                .post(RequestBody.create(MediaType.get("application/octet-stream"), request))
                .build();
        try (Response response = mHttpClient.newCall(req).execute()) {
            if (!response.isSuccessful()) {
                // The error message is the reply body when there is one, else the HTTP reason
                // phrase.
                String msg = response.body() != null ? response.body().string() : "";
                throw error(response.code(), msg.isEmpty() ? response.message() : msg);
            }
            // The body is read whole before the response is closed by the try block.
            return new Reply(new ByteArrayInputStream(response.body().bytes()));
        }
    }

    private Reply callTcp(Url url, String method, byte[] request) throws IOException, SyncServerException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(url.getHost(), url.getPortNumber()), TIMEOUT_SECONDS * 1000);
        socket.setSoTimeout(TIMEOUT_SECONDS * 1000);
        if (url.isSecure()) {
            // TLS is layered over the socket that is already connected; autoClose true means
            // closing the TLS socket also closes the plain one.
            SSLSocket ssl = (SSLSocket) getSslManager().getSSLSocketFactory()
                    .createSocket(socket, url.getHost(), url.getPortNumber(), true);
            ssl.startHandshake();
            // The handshake checks the certificate chain only, so the host name is checked here
            // against the session, and a mismatch closes the socket before anything is sent.
            if (!getSslManager().getHostnameVerifier().verify(url.getHost(), ssl.getSession())) {
                ssl.close();
                throw new SSLException("Host name does not match the certificate: " + url.getHost());
            }
            socket = ssl;
        }
        try {
            BinaryWriter w = new BinaryWriter(socket.getOutputStream());
            w.writeString(method);
            w.writeString(mSessionId);
            w.writeLong(request.length);
            w.write(request);
            w.flush();
            BinaryReader r = new BinaryReader(socket.getInputStream());
            int status = r.readInt();
            String message = r.readString();
            // The long length is cast to int, and the reply is read in full before the status is
            // checked.
            byte[] reply = r.readBytes((int) r.readLong());
            if (status != STATUS_OK)
                throw error(status, message);
            return new Reply(new ByteArrayInputStream(reply));
        } finally {
            // Each connection carries exactly one request and is closed on success and on failure
            // alike.
            socket.close();
        }
    }

    private static SyncServerException error(int status, String message) {
        // 401 becomes an AuthenticationException; every other status keeps its code in a
        // SyncServerException.
        return status == STATUS_UNAUTHORIZED
                ? new AuthenticationException(message)
                : new SyncServerException(status, message);
    }

    /**
     * -1 marks null, which keeps it distinct from an empty array, written as length 0.
     */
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
        if (values == null) {
            // Null and empty lists both go out as count 0, so readStrings returns an empty array
            // for either.
            w.writeInt(0);
            return;
        }
        w.writeInt(values.length);
        for (String v : values)
            w.writeString(v);
    }

    private static String[] readStrings(BinaryReader r) throws IOException {
        int n = r.readInt();
        String[] res = new String[n];
        for (int i = 0; i < n; i++)
            res[i] = r.readString();
        return res;
    }
}
