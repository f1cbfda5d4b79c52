/*
 * Wraps one call to PosEquipmentAdapter.bindTouchDelegate with its adapter, view, holder, model
 * and enabled flag, so the call can be handed off as a Runnable and run later.
 */
package com.solroren.sw.general.pos;

import android.view.View;

import com.solroren.dbProviders.mainDb.pos.PosEquipmentModel;

public final class PosEquipmentBindRunnable implements Runnable {
    public final PosEquipmentAdapter adapter;
    public final View view;
    public final PosEquipmentAdapter.ViewHolder holder;
    public final PosEquipmentModel model;
    public final boolean enabled;

    public PosEquipmentBindRunnable(PosEquipmentAdapter adapter, View view, PosEquipmentAdapter.ViewHolder holder, PosEquipmentModel model, boolean enabled) {
        this.adapter = adapter;
        this.view = view;
        this.holder = holder;
        this.model = model;
        this.enabled = enabled;
    }

    /**
     * Passes the same references captured by the constructor, so a later run binds the objects
     * that were current when this was built.
     */
    public final void run() {
        this.adapter.bindTouchDelegate(this.view, this.holder, this.model, this.enabled);
    }
}
