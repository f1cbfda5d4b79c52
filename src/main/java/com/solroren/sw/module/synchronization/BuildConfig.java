package com.solroren.sw.module.synchronization;

/**
 * Build settings of the synchronization module.
 */
public final class BuildConfig {
    /**
     * Set only for builds run in an emulator, where the licence check is skipped. Off in this
     * build, so the licence check stays in force.
     */
    public static final boolean INSIDE_EMULATOR = false;
}
