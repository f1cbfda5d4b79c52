/*
 * Each constant carries a fixed code from 0 to 6, returned by getValue, apart from its ordinal.
 */
package com.solroren.sw.module.synchronization.SWSync.rest_sync.enums;

/**
 * Types an RPC argument can have.
 */
public enum SupportedTypes {
    BOOL(0),
    STRING(1),
    INT(2),
    LONG(3),
    DATE(4),
    DOUBLE(5),
    BYTE_ARRAY(6);

    private final int value;

    SupportedTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
