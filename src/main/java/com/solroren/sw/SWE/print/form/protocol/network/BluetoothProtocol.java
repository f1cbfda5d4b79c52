/*
 * Implements open, send and close over an RFCOMM socket to the serial port profile service. All
 * three run on the base class's worker thread. close always nulls both fields, so a failed open
 * leaves no half-open socket.
 */
package com.solroren.sw.SWE.print.form.protocol.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.solroren.sw.SWE.print.form.protocol.BaseProtocol;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial port (RFCOMM) link to a Bluetooth printer, opened as the connection mode setting says.
 */
public class BluetoothProtocol extends BaseProtocol {

    /**
     * The standard Serial Port Profile service UUID.
     */
    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket mSocket;
    private OutputStream mOut;

    @Override
    protected void open(String address) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // getByValue maps an unknown stored value to eDefault.
        EBTConnectionMode mode = EBTConnectionMode.getByValue(Preferences.getObj().I_BLUETOOTH_CONNECTION_MODE.get());
        try {
            mSocket = mode == EBTConnectionMode.eInsecure
                    ? device.createInsecureRfcommSocketToServiceRecord(UUID_SPP)
                    : device.createRfcommSocketToServiceRecord(UUID_SPP);
            mSocket.connect();
        } catch (IOException e) {
            // The failed socket is closed before any retry or rethrow, so it does not keep its
            // channel.
            close();
            // Only eDefault retries, with an insecure socket after the secure one fails. eSecure
            // rethrows, and eInsecure rethrows because its insecure attempt has already failed.
            if (mode != EBTConnectionMode.eDefault)
                throw e;
            mSocket = device.createInsecureRfcommSocketToServiceRecord(UUID_SPP);
            // A failure here goes up to connect, which closes the socket and reports
            // STATE_CONNECTION_FAILED.
            mSocket.connect();
        }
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
