package com.solroren.stubs.contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the company's content web service (Preferences.S_CONTENT_WEB_SERVICE_URL) and the
 * image-recognition REST API reached on the same host, which can't be had here. It listens on
 * loopback only and speaks what swe.sync.transport.ContentSvc and ImageRecognitionApiCall send:
 * <ul>
 * <li>Basic auth on every content call (401 for other credentials); a SessionId header goes back.</li>
 * <li>GetContentData {fileName, fileHash}: {fileHash, fileLength} of the stored file, length 0 when
 * none is stored.</li>
 * <li>UploadChunkedContent: one chunk per call (headers fileName, fileLength, fileOffset, fileHash),
 * written at its offset; the file is kept under its name with the declared hash.</li>
 * <li>GetContent {fileName, seek}: the stored bytes from seek on, 404 when none is stored.</li>
 * <li>ImageRecognition/Authorize {login, password}: a bearer token valid for an hour when the login
 * is the user's id without braces and the password the upper-case hex SHA-256 of the user's
 * password, 401 otherwise;
 * ImageRecognition/ProcessPackage {sessionIds} with that token: for each session, code 200 (and the
 * session is remembered) when every file of the session has been uploaded whole, 404 for a session
 * it does not know, 409 for one whose files are missing or incomplete.</li>
 * </ul>
 * Files live in memory; seed the ones to download with putFile. The sessions of photo reports, which
 * the real service learns from the synchronized reports, are told with putSession. Started by tests.
 */
public class ContentServer implements Closeable {

    public static final String SERVICE_PATH = "/ContentService";

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    private final String mAuthorization;
    private final String mLogin;
    private final String mPasswordHash;
    private final Map<String, List<String>> mSessions = new HashMap<>();
    private final Map<String, StoredFile> mFiles = new HashMap<>();
    private final List<String> mTokens = new ArrayList<>();
    private final List<String> mProcessedSessions = new ArrayList<>();
    private HttpServer mServer;
    private int mUploadCalls;

    private static class StoredFile {
        byte[] data = new byte[0];
        String hash;
        long length;
    }

    /**
     * Content calls must bring these Basic credentials.
     */
    public ContentServer(String login, String password) {
        mAuthorization = "Basic " + Base64.getEncoder()
                .encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
        mLogin = login.replace("{", "").replace("}", "");
        mPasswordHash = hex(digest("SHA-256", password.getBytes(StandardCharsets.UTF_8))).toUpperCase();
    }

    public ContentServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(SERVICE_PATH + "/", this::handle);
        mServer.start();
        return this;
    }

    /**
     * The service address to store as the content web service URL.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + SERVICE_PATH;
    }

    /**
     * Stores a file to be downloaded; its hash is the MD5 of the bytes, as the app computes it.
     */
    public synchronized void putFile(String name, byte[] data) {
        putFile(name, data, md5(data));
    }

    /**
     * Stores bytes under a name and hash, as a part of a file that an interrupted upload left.
     */
    public synchronized void putFile(String name, byte[] data, String hash) {
        StoredFile file = new StoredFile();
        file.data = data.clone();
        file.hash = hash;
        file.length = data.length;
        mFiles.put(name, file);
    }

    /**
     * A photo-report session (its id without braces) and the unique names of its files.
     */
    public synchronized void putSession(String sessionId, String... fileNames) {
        mSessions.put(sessionId.toLowerCase(), Arrays.asList(fileNames));
    }

    /**
     * The bytes stored under a name (uploaded or seeded), or null.
     */
    public synchronized byte[] getFile(String name) {
        StoredFile file = mFiles.get(name);
        return file == null ? null : file.data.clone();
    }

    public synchronized int getUploadCalls() {
        return mUploadCalls;
    }

    public synchronized List<String> getProcessedSessions() {
        return new ArrayList<>(mProcessedSessions);
    }

    @Override
    public void close() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    public static String md5(byte[] data) {
        return hex(digest("MD5", data));
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestURI().getPath().substring(SERVICE_PATH.length() + 1);
            byte[] body = readAll(exchange.getRequestBody());
            if (method.startsWith("ImageRecognition/")) {
                handleImageRecognition(exchange, method, body);
                return;
            }
            if (!mAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            exchange.getResponseHeaders().add("SessionId", UUID.randomUUID().toString());
            switch (method) {
                case "GetContentData":
                    getContentData(exchange, body);
                    break;
                case "UploadChunkedContent":
                    uploadChunk(exchange, body);
                    break;
                case "GetContent":
                    getContent(exchange, body);
                    break;
                default:
                    send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private synchronized void getContentData(HttpExchange exchange, byte[] body) throws IOException {
        JsonObject request = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        StoredFile file = mFiles.get(request.get("fileName").getAsString());
        JsonObject info = new JsonObject();
        info.addProperty("fileHash", file == null ? null : file.hash);
        info.addProperty("fileLength", file == null ? 0 : file.data.length);
        send(exchange, 200, "application/json", GSON.toJson(info).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void uploadChunk(HttpExchange exchange, byte[] body) throws IOException {
        mUploadCalls++;
        String name = URLDecoder.decode(exchange.getRequestHeaders().getFirst("fileName"), "UTF-8");
        long length = Long.parseLong(exchange.getRequestHeaders().getFirst("fileLength"));
        int offset = Integer.parseInt(exchange.getRequestHeaders().getFirst("fileOffset"));
        String hash = exchange.getRequestHeaders().getFirst("fileHash");
        StoredFile file = mFiles.get(name);
        // A chunk of another file version starts the file again.
        if (file == null || file.hash == null || !file.hash.equalsIgnoreCase(hash)) {
            file = new StoredFile();
            file.hash = hash;
            file.length = length;
            mFiles.put(name, file);
        }
        if (offset > file.data.length || offset + body.length > length) {
            send(exchange, 400, "text/plain", "Chunk out of place".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Arrays.copyOf(file.data, offset + body.length);
        System.arraycopy(body, 0, data, offset, body.length);
        file.data = data;
        send(exchange, 200, "text/plain", new byte[0]);
    }

    private synchronized void getContent(HttpExchange exchange, byte[] body) throws IOException {
        JsonObject request = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        StoredFile file = mFiles.get(request.get("fileName").getAsString());
        if (file == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int seek = (int) Math.min(file.data.length, Long.parseLong(request.get("seek").getAsString()));
        send(exchange, 200, "application/octet-stream", Arrays.copyOfRange(file.data, seek, file.data.length));
    }

    private synchronized void handleImageRecognition(HttpExchange exchange, String method, byte[] body) throws IOException {
        JsonObject request = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        if (method.equals("ImageRecognition/Authorize")) {
            if (request == null || !request.has("login") || !request.has("password")
                    || !mLogin.equalsIgnoreCase(request.get("login").getAsString())
                    || !mPasswordHash.equals(request.get("password").getAsString())) {
                send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String token = UUID.randomUUID().toString();
            mTokens.add(token);
            Map<String, Object> answer = new HashMap<>();
            answer.put("token", token);
            answer.put("tokenExpired", new Date(System.currentTimeMillis() + 3600_000L));
            send(exchange, 200, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("ImageRecognition/ProcessPackage")) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !mTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            List<Map<String, Object>> answers = new ArrayList<>();
            request.getAsJsonArray("sessionIds").forEach(id -> {
                List<String> sessionFiles = mSessions.get(id.getAsString().toLowerCase());
                Map<String, Object> answer = new HashMap<>();
                answer.put("sessionId", id.getAsString());
                if (sessionFiles == null) {
                    answer.put("responseCode", 404);
                    answer.put("message", "Unknown session");
                } else if (!uploadedWhole(sessionFiles)) {
                    answer.put("responseCode", 409);
                    answer.put("message", "The session's photos are not all uploaded");
                } else {
                    mProcessedSessions.add(id.getAsString());
                    answer.put("responseCode", 200);
                    answer.put("message", "OK");
                }
                answers.add(answer);
            });
            send(exchange, 200, "application/json", GSON.toJson(answers).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private boolean uploadedWhole(List<String> sessionFiles) {
        for (String name : sessionFiles) {
            StoredFile file = mFiles.get(name);
            if (file == null || file.data.length != file.length) {
                return false;
            }
        }
        return !sessionFiles.isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
