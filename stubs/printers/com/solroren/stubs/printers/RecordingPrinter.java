/*
 * Stand-in for the Epson and MPT-III receipt printers, reached over Wi-Fi (raw TCP printing on a
 * port) or over a Bluetooth serial link. Like the printers it only takes the bytes the app sends:
 * it keeps them, so that what would be printed can be read back, and counts the connections the
 * app closes (one per printed job). It listens on the loopback address only.
 */
package com.solroren.stubs.printers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RecordingPrinter {

    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
    private int mClosedJobs;
    private ServerSocket mServer;

    /** Listens for raw TCP print jobs on a free loopback port. */
    public RecordingPrinter listen() throws IOException {
        mServer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!mServer.isClosed()) {
                try (Socket socket = mServer.accept()) {
                    record(socket.getInputStream());
                } catch (IOException e) {
                    return;
                }
            }
        }, "printer stand-in");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** The "host:port" the app's Wi-Fi printer setting takes. */
    public String getAddress() {
        return mServer.getInetAddress().getHostAddress() + ":" + mServer.getLocalPort();
    }

    /** Takes a job from the stream of a serial link, on a thread of its own. */
    public RecordingPrinter attach(InputStream fromApp) {
        Thread thread = new Thread(() -> record(fromApp), "printer stand-in");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    private void record(InputStream in) {
        byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = in.read(buffer)) >= 0) {
                synchronized (this) {
                    mReceived.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // the app closed the link
        }
        synchronized (this) {
            mClosedJobs++;
            notifyAll();
        }
    }

    public synchronized byte[] getReceived() {
        return mReceived.toByteArray();
    }

    /** Waits until the given number of jobs ended (their links closed); false on timeout. */
    public synchronized boolean awaitJobs(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (mClosedJobs < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return false;
            wait(left);
        }
        return true;
    }

    public void close() throws IOException {
        if (mServer != null)
            mServer.close();
    }
}
