/*
 * Stand-in for the Amazon services the telemetry upload uses (TelemetryAmazonService): the
 * Cognito identity pool that hands out credentials, and the S3 bucket the files go to. It listens
 * on loopback only; the app reaches it through its "telemetry_endpoint" setting. Objects put into
 * a bucket are kept as files under <folder>/<bucket>/<key>.
 */
package com.solroren.stubs.telemetrystorage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * One handler sends requests with a Cognito X-Amz-Target header to cognito, writes the body of any
 * other PUT to a file, and answers everything else with 400; getObject reads back what a PUT
 * stored.
 */
public class TelemetryStorage {
    private final File mDir;
    private HttpServer mServer;

    public TelemetryStorage(File dir) {
        mDir = dir;
    }

    /**
     * Starts on the port (0 picks a free one) and returns the address to give the app.
     */
    public String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The file an object was stored in, or null when the bucket has no such object.
     */
    public File getObject(String bucket, String key) {
        File f = new File(new File(mDir, bucket), key);
        return f.exists() ? f : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            if (target != null && target.startsWith("AWSCognitoIdentityService.")) {
                cognito(exchange, target.substring(target.indexOf('.') + 1), new String(body, StandardCharsets.UTF_8));
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                putObject(exchange, body);
            } else {
                send(exchange, 400, "text/plain", "Unsupported request".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void cognito(HttpExchange exchange, String action, String request) throws IOException {
        String json;
        switch (action) {
            case "GetId":
                json = "{\"IdentityId\":\"eu-central-1:" + UUID.randomUUID() + "\"}";
                break;
            case "GetCredentialsForIdentity": {
                // A missing IdentityId yields credentials for an empty id, and any id is accepted
                // here, whereas Cognito rejects an identity it does not know.
                String identity = field(request, "IdentityId");
                long expiration = System.currentTimeMillis() / 1000 + 3600;
                json = "{\"IdentityId\":\"" + identity + "\",\"Credentials\":{\"AccessKeyId\":\"AK"
                        + UUID.randomUUID().toString().replace("-", "").substring(0, 18).toUpperCase()
                        + "\",\"SecretKey\":\"" + UUID.randomUUID() + "\",\"SessionToken\":\"" + UUID.randomUUID()
                        + "\",\"Expiration\":" + expiration + "}}";
                break;
            }
            default:
                send(exchange, 400, "application/x-amz-json-1.1",
                        ("{\"__type\":\"InvalidParameterException\",\"message\":\"" + action + "\"}").getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/x-amz-json-1.1", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * PUT /bucket/key, the body plain or in the signed "aws-chunked" framing. The ETag is the MD5
     * of the object, which the client checks.
     */
    private void putObject(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        int slash = path.indexOf('/', 1);
        if (slash < 0) {
            send(exchange, 400, "text/plain", "No key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String bucket = URLDecoder.decode(path.substring(1, slash), "UTF-8");
        String key = URLDecoder.decode(path.substring(slash + 1).replace("+", "%2B"), "UTF-8");
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        // No Authorization header or chunk-signature is checked here, unlike S3, which rejects a
        // request whose signature does not match.
        byte[] data = sha != null && sha.startsWith("STREAMING-") ? unchunk(body) : body;
        // A bucket that does not exist is created as a folder, whereas S3 answers NoSuchBucket.
        File dir = new File(mDir, bucket);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(data);
        }
        exchange.getResponseHeaders().add("ETag", "\"" + md5(data) + "\"");
        send(exchange, 200, "text/plain", new byte[0]);
    }

    /**
     * "size-in-hex;chunk-signature=...\r\n data \r\n", ended by a chunk of size 0.
     */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String field(String json, String name) {
        int i = json.indexOf("\"" + name + "\"");
        if (i < 0) {
            return "";
        }
        int start = json.indexOf('"', json.indexOf(':', i) + 1) + 1;
        return json.substring(start, json.indexOf('"', start));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
