/*
 * Declares the POS request queries: three lookups by a string id for install, deinstall and
 * movement requests, a POS list, and a request list taking a query string. get() builds a new
 * PosRequestsDao_Impl on each call, so no instance is shared.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

import com.solroren.dbAnnotations.ResultSet;

import java.util.List;

public abstract class PosRequestsDao {
    public abstract PosRequestForInstallEntity getPosRequestForInstallEntity(String installId);

    public abstract PosRequestForDeinstallEntity getPosRequestForDeinstallEntity(String deinstallId);

    public abstract PosRequestForMovementEntity getPosRequestForMovementEntity(String moveId);

    public abstract ResultSet<PosEntity> getPosEntitys(String mIsOsa);

    public abstract List<PosRequestListModel> getPosRequestList(String query);

    public static PosRequestsDao get() {
        return new PosRequestsDao_Impl();
    }
}
