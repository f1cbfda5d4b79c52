package com.solroren.sw.SWE.print.form.protocol.network;

/**
 * How the Bluetooth link to a printer is opened: secure with an insecure fall-back, insecure
 * (no authenticated link key) or secure only. The value is kept in the preferences.
 */
public enum EBTConnectionMode {
    eDefault(0),
    eInsecure(1),
    eSecure(2);

    private final int mValue;

    EBTConnectionMode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static EBTConnectionMode getByValue(int value) {
        for (EBTConnectionMode mode : values()) {
            if (mode.mValue == value)
                return mode;
        }
        return eDefault;
    }
}
