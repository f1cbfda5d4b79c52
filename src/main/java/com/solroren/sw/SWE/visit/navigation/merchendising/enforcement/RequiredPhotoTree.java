/*
 * Holds, for each FP type and FP, which visit photos are still required, built from one query. The
 * constructor subscribes to that query's notification tags, so any change runs initData again.
 * initData rebuilds the whole map and then notifies the listener, if one is set.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.enforcement;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchRequiredPhotoSC;

import java.util.HashMap;

public class RequiredPhotoTree extends HashMap<String, HashMap<String, RequiredPhotoInfo>>
{
    private static final long serialVersionUID = -6698719813719144690L;

    private MerchRequiredPhotoSC merchRequiredPhotoSC;

    private OnEnforcementChangeListener mEnforcementChangeListener;

    private Runnable mObserver = this::initData;

    public RequiredPhotoTree() {
        super();
        merchRequiredPhotoSC = new MerchRequiredPhotoSC();
        // Registered before the first load; the listener is still null during construction, so
        // that first load notifies no one.
        Notifier.observe(merchRequiredPhotoSC.getNotificationTags(), mObserver);
        initData();
    }

    public void initData() {
        clear();
        try (Cursor cursor = MainDbProvider.query(merchRequiredPhotoSC.getSqlCommand())) {
            while (cursor.moveToNext()) {
                // Columns are read by name, so their order in the query does not matter; any
                // nonzero int counts as true.
                setEnforcement(cursor.getString(cursor.getColumnIndex("FPType_Id")),
                        cursor.getString(cursor.getColumnIndex("FP_Id")),
                        cursor.getInt(cursor.getColumnIndex("BeforeVisitRequired")) != 0,
                        cursor.getInt(cursor.getColumnIndex("AfterVisitRequired")) != 0,
                        cursor.getInt(cursor.getColumnIndex("WasBegin")) != 0,
                        cursor.getInt(cursor.getColumnIndex("WasEnd")) != 0);
            }
        }

        if (mEnforcementChangeListener != null) {
            mEnforcementChangeListener.onEnforcementChange(this);
        }
    }

    /**
     * Example: before-visit required and already taken, after-visit required and not taken gives
     * (false, true). A later row for the same FP type and FP replaces the earlier entry.
     */
    private void setEnforcement(String fpTypeId, String fpId,
                                boolean startRequired, boolean endRequired, boolean wasStartPhoto, boolean wasEndPhoto) {
        // A photo is still required only if it has not been taken yet
        RequiredPhotoInfo requiredPhotoInfo = new RequiredPhotoInfo(
                startRequired && !wasStartPhoto, endRequired && !wasEndPhoto);

        HashMap<String, RequiredPhotoInfo> fpTypeMap = get(fpTypeId);
        if (fpTypeMap == null) {
            fpTypeMap = new HashMap<>();
            put(fpTypeId, fpTypeMap);
        }
        fpTypeMap.put(fpId, requiredPhotoInfo);
    }

    public void setOnEnforcementChangeListener(OnEnforcementChangeListener enforcementListener) {
        mEnforcementChangeListener = enforcementListener;
    }
}
