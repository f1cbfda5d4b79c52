/*
 * Implements the base link over a plain TCP socket. open splits the address into host and port,
 * connects with a timeout and keeps the output stream; send writes to that stream and flushes it.
 */
package com.solroren.sw.SWE.print.form.protocol.network;

import com.solroren.sw.SWE.print.form.protocol.BaseProtocol;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Raw TCP link to a network printer: the address is the host, with ":port" when the printer
 * does not listen on the raw printing port 9100.
 */
public class WifiProtocol extends BaseProtocol {

    private static final int RAW_PRINT_PORT = 9100;
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private Socket mSocket;
    private OutputStream mOut;

    @Override
    protected void open(String address) throws Exception {
        String host = address;
        int port = RAW_PRINT_PORT;
        int colon = address.lastIndexOf(':');
        // The split is at the last colon, and a leading colon is ignored. For example,
        // "lab-printer:9101" gives host "lab-printer" and port 9101, while "lab-printer" keeps
        // 9100. A non-numeric port throws NumberFormatException, which connect reports as a failed
        // connection.
        if (colon > 0) {
            host = address.substring(0, colon);
            port = Integer.parseInt(address.substring(colon + 1));
        }
        mSocket = new Socket();
        // The 10 second timeout covers connecting only. Writes have no timeout of their own.
        mSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        mOut = mSocket.getOutputStream();
    }

    @Override
    protected void send(byte[] data) throws Exception {
        mOut.write(data);
        mOut.flush();
    }

    @Override
    protected void close() {
        try {
            if (mSocket != null)
                mSocket.close();
        } catch (IOException ignored) {
        }
        mSocket = null;
        mOut = null;
    }
}
