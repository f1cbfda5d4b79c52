/*
 * Callbacks a host provides to confirm a deletion, open the edit-or-add screen for a model, or
 * refresh.
 */
package com.solroren.sw.general.outlet_inventorization;

import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;

public interface InventorizationActionListener {
    void showDeleteDialog(String accountId);

    void startEditOrAddInventoryActivity(InventorizationModel model);

    void update();
}
