package com.solroren.sw.module.synchronization.model;

/**
 * How strongly the server asks for a sync (ForceSyncMode): not at all, with a warning, by blocking
 * work until it is done, or by starting it at once.
 */
public enum EForceSynchrMode {
    eOff(0),
    eWarning(1),
    eForce(2),
    eSyncNow(3);

    private final int value;

    EForceSynchrMode(int value) {
        this.value = value;
    }

    /**
     * An unknown value counts as eOff.
     */
    public static EForceSynchrMode fromValue(int value) {
        for (EForceSynchrMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return eOff;
    }
}
