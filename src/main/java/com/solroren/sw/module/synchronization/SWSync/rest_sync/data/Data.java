package com.solroren.sw.module.synchronization.SWSync.rest_sync.data;

import com.solroren.sw.module.synchronization.SWSync.rest_sync.enums.SupportedTypes;

/**
 * One RPC argument: its type and its value.
 */
public class Data {
    public final SupportedTypes mType;
    public final Object mValue;

    public Data(SupportedTypes type, Object value) {
        mType = type;
        mValue = value;
    }
}
