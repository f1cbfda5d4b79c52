/*
 * Wraps an RFCOMM Bluetooth socket to a single remote device with blocking read, write and
 * availability calls. connect(BluetoothDevice) must succeed before the other calls, because it
 * sets the socket and both streams that they use. Read and write failures are logged instead of
 * thrown: reads then return 0 and write returns normally.
 */
package com.solroren.sw.SWE.print.cr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.apache.log4j.Logger;

public class SynchronizedBluetooth {
    private static final Logger LOG = Logger.getLogger(SynchronizedBluetooth.class);
    private final BluetoothAdapter mAdapter;
    private BluetoothSocket mSocket;
    private InputStream mInStream;
    private OutputStream mOutStream;

    /**
     * The standard Serial Port Profile service UUID used for the RFCOMM socket.
     */
    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public SynchronizedBluetooth() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean connect(String mac) {
        BluetoothDevice device = mAdapter.getRemoteDevice(mac);
        return connect(device);
    }

    /**
     * Gets createInsecureRfcommSocketToServiceRecord through reflection and calls it with the SPP
     * UUID, then connects and stores the socket's streams. It returns false if the reflective call
     * fails, if the connection fails (the socket is closed in that case), or if the streams cannot
     * be obtained.
     */
    public synchronized boolean connect(BluetoothDevice device) {
        LOG.debug("connect to: " + device.getName() + " - " + device.getAddress());
        try {
            Class<?> deviceClass = Class.forName("android.bluetooth.BluetoothDevice");
            Method m = deviceClass.getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
            LOG.debug("reflaction: createInsecureRfcommSocketToServiceRecord");
            mSocket = (BluetoothSocket) m.invoke(device, UUID_SPP);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e1) {
            LOG.error(e1.getMessage());
            return false;
        } catch (Exception e1) {
            LOG.error(e1.getMessage());
        }
        try {
            mSocket.connect();
        } catch (IOException e) {
            LOG.error("Error: " + e.getMessage());
            e.printStackTrace();
            try {
                mSocket.close();
            } catch (IOException e1) {
                LOG.error("unable to close() socket during connection failure", e1);
            }
            return false;
        }
        try {
            mInStream = mSocket.getInputStream();
            mOutStream = mSocket.getOutputStream();
        } catch (IOException e) {
            LOG.error("temp socket not created: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Closes the socket; closing it also closes the streams taken from it. Returns false only if
     * close throws.
     */
    public boolean disconnect() {
        try {
            mSocket.close();
        } catch (IOException e) {
            LOG.error("close() of connect socket failed", e);
            return false;
        }
        return true;
    }

    /**
     * Writes all bytes and flushes at once; an IOException is only logged.
     */
    public void write(byte[] bytes) {
        try {
            mOutStream.write(bytes);
            mOutStream.flush();
        } catch (IOException e) {
            LOG.error("Exception during write", e);
        }
    }

    public int available() {
        int bytesAvailable = 0;
        try {
            bytesAvailable = mInStream.available();
        } catch (IOException e) {
            LOG.error("Exception during check available bytes in stream");
        }
        return bytesAvailable;
    }

    /**
     * Returns the byte count as InputStream.read does, -1 at end of stream, or 0 if an IOException
     * was caught.
     */
    public int read(byte[] bytes) {
        try {
            return mInStream.read(bytes);
        } catch (IOException e) {
            LOG.error("disconected: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Reads at most one byte into bytes[0], with the same return values as read.
     */
    public int readByte(byte[] bytes) {
        try {
            return mInStream.read(bytes, 0 ,1);
        } catch (IOException e) {
            LOG.error("disconected: " + e.getMessage());
            return 0;
        }
    }
}
