package com.solroren.sw.SWE.print;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Paired Bluetooth serial devices for tests: the app's RFCOMM socket to a registered address is
 * Robolectric's socket shadow, whose two streams are handed to the device stand-in.
 */
public final class SerialDevices {

    /** A device stand-in, given the streams of a new link. */
    public interface Device {
        void connected(InputStream fromApp, OutputStream toApp);
    }

    private static final Map<String, Device> sDevices = new ConcurrentHashMap<>();
    private static final Set<BluetoothDevice> sBonded = new HashSet<>();

    private SerialDevices() {
    }

    /** Turns Bluetooth on and pairs a device of the name and address served by the stand-in. */
    public static void pair(String name, String address, Device device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(address);
        shadowOf(bluetoothDevice).setName(name);
        sBonded.add(bluetoothDevice);
        shadowOf(adapter).setBondedDevices(sBonded);
        sDevices.put(address, device);
    }

    public static void reset() {
        sDevices.clear();
        sBonded.clear();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Bluetooth device shadow that connects the app's serial sockets to the stand-ins. */
    @Implements(BluetoothDevice.class)
    public static class ShadowSerialDevice extends ShadowBluetoothDevice {

        @RealObject
        private BluetoothDevice mDevice;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return open(uuid);
        }

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return open(uuid);
        }

        private BluetoothSocket open(UUID uuid) throws IOException {
            // the shadow keeps one socket for every call: each link gets a new one, as on a device
            ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            Device device = sDevices.get(getAddress());
            if (device != null)
                device.connected(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
            return socket;
        }

        private String getAddress() {
            return mDevice.getAddress();
        }
    }
}
