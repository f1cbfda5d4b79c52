/*
 * Stand-in for the company's sync server (the app's swe.sync.transport.SyncServerSvc talks to
 * it). It listens on loopback only: over HTTP at http://127.0.0.1:<port>/SyncServer/ (the path in
 * any case: the app lowercases a preset address) and, when asked, over plain TCP
 * (tcp://127.0.0.1:<port>). The data it serves and stores live in a folder; see SyncStore.
 * Start: java -cp <app classes and jars> com.solroren.stubs.syncserver.SyncServer --data DIR
 * [--http PORT] [--tcp PORT] [--create DB PIN LOGIN]
 */
package com.solroren.stubs.syncserver;

import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * The two carriers of the sync protocol; both hand a request (method, session, body) to
 * SyncService and send back its status, message and body.
 */
public class SyncServer {
    private final SyncService mService;
    private HttpServer mHttp;
    private ServerSocket mTcp;

    public SyncServer(File dataDir) throws IOException {
        mService = new SyncService(new SyncStore(dataDir));
    }

    public SyncStore getStore() {
        return mService.getStore();
    }

    /**
     * Starts the HTTP carrier on the port (0 picks a free one) and returns the port.
     */
    public int startHttp(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/", this::onHttp);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.start();
        return mHttp.getAddress().getPort();
    }

    /**
     * Starts the TCP carrier on the port (0 picks a free one) and returns the port.
     */
    public int startTcp(int port) throws IOException {
        mTcp = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!mTcp.isClosed()) {
                try {
                    Socket socket = mTcp.accept();
                    new Thread(() -> onTcp(socket)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "sync-server-tcp");
        acceptor.setDaemon(true);
        acceptor.start();
        return mTcp.getLocalPort();
    }

    public void stop() throws IOException {
        if (mHttp != null) {
            mHttp.stop(0);
        }
        if (mTcp != null) {
            mTcp.close();
        }
    }

    private void onHttp(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.toLowerCase(Locale.ROOT).startsWith("/syncserver/")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String method = path.substring(path.lastIndexOf('/') + 1);
            String session = exchange.getRequestHeaders().getFirst("SessionId");
            byte[] body = readAll(exchange.getRequestBody());
            SyncService.Reply reply = mService.handle(method, session, body);
            byte[] out = reply.status == SyncService.OK ? reply.body : reply.message.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", reply.status == SyncService.OK ? "application/octet-stream" : "text/plain");
            exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    private void onTcp(Socket socket) {
        try (Socket s = socket) {
            BinaryReader r = new BinaryReader(s.getInputStream());
            String method = r.readString();
            String session = r.readString();
            byte[] body = r.readBytes((int) r.readLong());
            SyncService.Reply reply = mService.handle(method, session, body);
            BinaryWriter w = new BinaryWriter(s.getOutputStream());
            w.writeInt(reply.status);
            w.writeString(reply.message);
            w.writeLong(reply.body.length);
            w.write(reply.body);
            w.flush();
        } catch (IOException e) {
            e.printStackTrace();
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

    public static void main(String[] args) throws Exception {
        File data = new File("sync-server-data");
        int http = 8765;
        int tcp = -1;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--data":
                    data = new File(args[++i]);
                    break;
                case "--http":
                    http = Integer.parseInt(args[++i]);
                    break;
                case "--tcp":
                    tcp = Integer.parseInt(args[++i]);
                    break;
                case "--create":
                    new SyncStore(data).createDatabase(args[i + 1], args[i + 2], args[i + 3]);
                    i += 3;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown argument: " + args[i]);
            }
        }
        SyncServer server = new SyncServer(data);
        System.out.println("Sync stand-in: http://127.0.0.1:" + server.startHttp(http) + "/SyncServer/");
        if (tcp >= 0) {
            System.out.println("Sync stand-in: tcp://127.0.0.1:" + server.startTcp(tcp));
        }
    }
}
