package com.solroren.sw.SWE.visit;

/**
 * Implemented by the visit screens that can open the photos of the visit. DrawerUtil calls it
 * with the outlet card id of the active visit when the content row of the drawer is chosen.
 */
public interface StartContentListener {
    void onStartContent(long olCardId);
}
