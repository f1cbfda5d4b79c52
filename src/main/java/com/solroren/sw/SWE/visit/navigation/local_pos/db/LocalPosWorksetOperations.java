package com.solroren.sw.SWE.visit.navigation.local_pos.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

/**
 * Operations on tblLocalPOSOperations_E, the working copy of the visit's local POS operations.
 */
public class LocalPosWorksetOperations {

    /**
     * Drops the working copy, as cancelling the visit does through LocalPosController.
     */
    public static void cancel() {
        MainDbProvider.execBlock(DbLocalPos.CANCEL_QUERIES);
        Notifier.tblLocalPOSOperations_E.fireEvent();
    }
}
