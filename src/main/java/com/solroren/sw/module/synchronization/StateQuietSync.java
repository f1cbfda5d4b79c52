package com.solroren.sw.module.synchronization;

/**
 * Whether the automatic first sync after provisioning is still to run. Stored by ordinal.
 */
public enum StateQuietSync {
    NotNeed,
    Need
}
