/*
 * Holds one visit's field values, loaded from a database cursor row, and exposes getters and
 * chainable setters over them. Each setter compares the new value with the current one, and on a
 * difference sets the changed flag and calls update. update writes the whole visit through
 * DbBizVisit.updateVisit unless the transaction flag is set, then clears the changed flag, so
 * setters that change nothing cause no database write.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.database.Cursor;

import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;

public class BizVisit {
    //extras:
    public static final String KEY_ROUTE_ID = "KEY_ROUTE_ID";
    public static final String KEY_OUTLET_ID = "KEY_OUTLET_ID";
    public static final String KEY_OLCARD_ID = "KEY_OLCARD_ID";
    public static final String KEY_BASE_ORDER_NO = "KEY_BASE_ORDER_NO";
    public static final String KEY_DOCUMENT_INSIDE_VISIT = "KEY_DOCUMENT_INSIDE_VISIT";
    public static final String KEY_ACTIVITY_ID = "KEY_ACTIVITY_ID";
    public static final String KEY_ACTIVITY_FLAG = "KEY_ACTIVITY_FLAG";
    public static final String KEY_EDIT_ACTIVITY = "KEY_EDIT_ACTIVITY";
    public static final String KEY_VISIT_MODE = "KEY_VISIT_MODE";
    //конcтанты:
    public static final long VISIT_NOT_FOUND = -1;
    /**
     * These are the values carried under KEY_VISIT_MODE; BizVisitRecover sends VISIT_MODE_RESTORE
     * when it reopens a visit that already holds data.
     */
    public static final int VISIT_MODE_NEW = 1;
    public static final int VISIT_MODE_EDIT = 2;
    public static final int VISIT_MODE_RESTORE = 3;
    //flags:
    /*
     * Визит находится в состоянии транзакции.
     * Это нужно чтобы при последовательных установках полей визита записи
     * в базу производились единожды, только после окончания транзакции.
     * */
    private boolean mIsTransaction = false;
    //флаг для оптимизации и определения нужно ли писать изменения в базу.
    private boolean mChanged = false;
    //данные визита:
    private VisitModel mVisitModel;

    /**
     * Writes only when both checks pass. Clearing mChanged after the write means a second update
     * with no new change skips the database. If updateVisit throws, mChanged stays true, so the
     * next update tries again.
     */
    private void update() {
        if (!mIsTransaction) {
            if (mChanged) {
                DbBizVisit.updateVisit(this);
                mChanged = false;
            }
        }
    }

    public String getComments() {
        return mVisitModel.comments;
    }

    public int getCustId() {
        return mVisitModel.custId;
    }

    public int getDistributionMode() { return mVisitModel.distributionMode; }

    public int getFacingMode() {
        return mVisitModel.facingMode;
    }

    public boolean isInaccessible() {
        return mVisitModel.inaccessible;
    }

    public long getOlCardId() {
        return mVisitModel.olCardId;
    }

    public long getOutletId() {
        return mVisitModel.outletId;
    }

    public int getReasonId() {
        return mVisitModel.reasonId;
    }

    public long getRouteId() {
        return mVisitModel.routeId;
    }

    public int getVisitTypeId() {
        return mVisitModel.visitTypeId;
    }

    public boolean isQuickOrder() {
        // Returns false when no model has been set yet. The other getters read mVisitModel
        // directly, so they need loadFromCursor to have built the instance.
        return mVisitModel != null ? mVisitModel.isQuickOrder : false;
    }


    public boolean isDraft() { return mVisitModel.isDraft; }

    public BizVisit setComments(String comments) {
        // A null current value counts as a change whatever the argument is. For example, with
        // comments null, setComments(null) still marks the visit changed and writes it; with "a"
        // stored, setComments("a") does nothing.
        if (mVisitModel.comments == null || !mVisitModel.comments.equals(comments)) {
            mVisitModel.comments = comments;
            mChanged = true;
            update();
        }
        return this;
    }

    public BizVisit setCustId(int custId) {
        // Example: with custId already 5, setCustId(5) skips the flag and the write; setCustId(6)
        // stores 6 and triggers update. The other primitive setters follow the same pattern.
        if (mVisitModel.custId != custId) {
            mVisitModel.custId = custId;
            mChanged = true;
            update();
        }
        return this;
    }

    public BizVisit setDistributionMode(int distributionMode){
        if (mVisitModel.distributionMode != distributionMode){
            mVisitModel.distributionMode = distributionMode;
            mChanged = true;
            update();
        }
        return this;
    }

    public BizVisit setInaccessible(boolean inaccessible) {
        if (mVisitModel.inaccessible != inaccessible) {
            mVisitModel.inaccessible = inaccessible;
            mChanged = true;
            update();
        }
        return this;
    }

    public BizVisit setReasonId(int reasonId) {
        if (mVisitModel.reasonId != reasonId) {
            mVisitModel.reasonId = reasonId;
            mChanged = true;
            update();
        }
        return this;
    }

    public BizVisit setVisitTypeId(int visitTypeId) {
        if (mVisitModel.visitTypeId != visitTypeId) {
            mVisitModel.visitTypeId = visitTypeId;
            mChanged = true;
            update();
        }
        return this;
    }

    private void setVisitModel(VisitModel visitModel) {
        mVisitModel = visitModel;
    }

    /**
     * Reads fixed column positions from the cursor's current row, so the caller must have
     * positioned the cursor and the query's column order must match these indexes. Columns 1, 3 to
     * 6, 13 and 17 to 20 are not read. The new visit starts with mChanged false, so nothing is
     * written until a setter actually changes a value.
     */
    public static BizVisit loadFromCursor(Cursor r) {
        VisitModel visitModel = new VisitModel();
        //-----в случае изменения внешней выборки нужно следить за индексами!----------
        visitModel.olCardId = r.getLong(0);
        visitModel.outletId = r.getLong(2);
        // Any nonzero integer in the column maps to true. Columns 21 and 22 are read the same way.
        visitModel.inaccessible = r.getInt(7) != 0;
        visitModel.reasonId = r.getInt(8);
        visitModel.distributionMode = r.getInt(9);
        visitModel.comments = r.getString(10);
        visitModel.commentsDestination = r.getInt(11);
        visitModel.routeId = r.getLong(12);
        visitModel.facingMode = r.getInt(14);
        visitModel.custId = r.getInt(15);
        // Read as a short and widened to int, so only the range of a short is kept from this
        // column.
        visitModel.visitTypeId = r.getShort(16);
        visitModel.isQuickOrder = r.getInt(21) != 0;
        visitModel.isDraft = r.getInt(22) != 0;
        BizVisit visit = new BizVisit();
        visit.setVisitModel(visitModel);
        return visit;
    }

    //inner classes:
    private static class VisitModel {
        long olCardId;
        long outletId;
        boolean inaccessible;
        int reasonId;
        int distributionMode;
        int commentsDestination;
        long routeId;
        int facingMode;
        int custId;
        int visitTypeId;
        String comments;
        boolean isQuickOrder;
        boolean isDraft;
    }

}
