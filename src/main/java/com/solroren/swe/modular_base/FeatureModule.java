package com.solroren.swe.modular_base;

/**
 * A module that offers its operations to other modules, each under a string key.
 */
public interface FeatureModule {
    /**
     * The operation under the key, or null for a key the module does not offer.
     */
    <T> T get(String key);

    /**
     * The name other modules find the module by.
     */
    String getName();

    /**
     * Tags that group modules; none for most.
     */
    String[] getTags();
}
