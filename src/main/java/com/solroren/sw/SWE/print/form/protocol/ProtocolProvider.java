package com.solroren.sw.SWE.print.form.protocol;

import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.sw.SWE.print.form.protocol.network.BluetoothProtocol;
import com.solroren.sw.SWE.print.form.protocol.network.WifiProtocol;

/**
 * Gives the link of a printer's device type (Bluetooth or Wi-Fi).
 */
public class ProtocolProvider {

    private static final ProtocolProvider sInstance = new ProtocolProvider();

    private ProtocolProvider() {
    }

    public static ProtocolProvider getInstance() {
        return sInstance;
    }

    /**
     * A new link for the device type id, or null for a type that has none.
     */
    public BaseProtocol getProtocol(int protocolId) {
        if (protocolId == DeviceType.BLUETOOTH.getId())
            return new BluetoothProtocol();
        if (protocolId == DeviceType.WIFI.getId())
            return new WifiProtocol();
        return null;
    }
}
