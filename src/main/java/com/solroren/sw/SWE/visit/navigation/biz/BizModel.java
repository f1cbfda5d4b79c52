/*
 * Wraps the single BizVisit that DbBizVisit loads or creates for one of five modes. Each static
 * factory calls init with a fixed mode and the ids that mode needs, then returns the model for
 * reading through getVisit.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;

public class BizModel {

    /**
     * Modes passed to init, each choosing a different DbBizVisit call.
     */
    public static final int BIZ_CREATE  = 0;
    public static final int BIZ_EDIT    = 1;
    public static final int BIZ_RESTORE = 2;
    public static final int BIZ_ACTIVE  = 3;
    public static final int BIZ_LAST_EDIT  = 4;

    private BizVisit mVisit;
    private boolean mIsEditVisit = false;

    private BizModel() {}

    public static BizModel create(long outletId, long debtId) {
        return new BizModel().init(BIZ_CREATE, outletId, debtId, -1);
    }

    /**
     * The model is discarded, so the only effect is whatever DbBizVisit.editVisit does.
     */
    public static void initVisit(long visitId) {
        new BizModel().init(BIZ_EDIT, -1, -1, visitId);
    }

    public static BizModel get(long visitId) {
        // visitId travels in the debtId slot, because init passes debtId to editLastVisit in this
        // mode.
        BizModel bizVisit = new BizModel().init(BIZ_LAST_EDIT, -1, visitId, -1);
        bizVisit.setEditVisit(true);
        return bizVisit;
    }

    /**
     * restore passes true to restoreVisit and getActive passes false.
     */
    public static BizModel restore() {
        return new BizModel().init(BIZ_RESTORE, -1, -1, -1);
    }

    public static BizModel getActive() {
        return new BizModel().init(BIZ_ACTIVE, -1, -1, -1);
    }

    public static boolean hasActive() {
        return DbBizVisit.hasActiveVisit();
    }

    /**
     * An unknown modeId matches no case and leaves mVisit null.
     */
    protected BizModel init(int modeId, long outletId, long debtId, long visitId) {
        switch (modeId) {
            case BIZ_CREATE:
                mVisit = DbBizVisit.createVisit(outletId, debtId);
                break;
            case BIZ_EDIT:
                mVisit = DbBizVisit.editVisit(visitId);
                break;
            case BIZ_ACTIVE:
                mVisit = DbBizVisit.restoreVisit(false);
                break;
            case BIZ_RESTORE:
                mVisit = DbBizVisit.restoreVisit(true);
                break;
            case BIZ_LAST_EDIT:
                mVisit = DbBizVisit.editLastVisit(debtId);
                break;
        }
        return this;
    }

    public BizVisit getVisit() {
        return mVisit;
    }

    boolean isEditVisit() {
        return mIsEditVisit;
    }

    void setEditVisit(boolean editVisit) {
        mIsEditVisit = editVisit;
    }
}
