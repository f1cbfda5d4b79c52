/*
 * Copies the four fields of an EventWarehouseEntity into a Serializable subclass so a warehouse
 * row can go into a Bundle or Intent; from() maps a null entity to null.
 */
package com.solroren.sw.supervisor.calendar.db;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventWarehouseEntity;

import java.io.Serializable;

/**
 * A warehouse chosen for an event (row of EventDao's warehouse queries).
 */
public class EventWarehouseModel extends EventWarehouseEntity implements Serializable {

    public EventWarehouseModel(EventWarehouseEntity entity) {
        hasExecution = entity.hasExecution;
        mAddress = entity.mAddress;
        mName = entity.mName;
        mW_Id = entity.mW_Id;
    }

    public static EventWarehouseModel from(EventWarehouseEntity entity) {
        return entity == null ? null : new EventWarehouseModel(entity);
    }
}
