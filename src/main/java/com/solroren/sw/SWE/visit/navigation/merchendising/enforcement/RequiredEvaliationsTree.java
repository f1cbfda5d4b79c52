/*
 * Holds the required evaluations as FP type, then FP, then target, then a list of standard ids,
 * read from a query built from the constructor's keys. initData and updateData both rebuild the
 * whole tree from the database, but only initData notifies the listener. The constructor runs
 * initData before any listener can be set.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.enforcement;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchRequiredEvaluationsSC;

import java.util.ArrayList;
import java.util.HashMap;

public class RequiredEvaliationsTree extends HashMap<String, HashMap<String, HashMap<TargetType, ArrayList<Integer>>>>
{
    private static final long serialVersionUID = -4580817595690912773L;
    private MerchRequiredEvaluationsSC merchRequiredEvaluationsSC;

    private OnEnforcementChangeListener mEnforcementChangeListener;

    public RequiredEvaliationsTree(String dataKey1, String dataKey2, long dataId) {
        super();

        merchRequiredEvaluationsSC = new MerchRequiredEvaluationsSC(dataKey1, dataKey2, dataId);
        initData();
    }

    /**
     * Creates any missing level on demand and then appends the standard id; a repeated row adds a
     * duplicate id to the list.
     */
    public void setEvaluation(String FPTypeId, String FPId, TargetType targetType, int MS_Id) {
        HashMap<String, HashMap<TargetType, ArrayList<Integer>>> fpTypeMap = get(FPTypeId);
        if (fpTypeMap == null) {
            fpTypeMap = new HashMap<>();
            put(FPTypeId, fpTypeMap);
        }
        HashMap<TargetType, ArrayList<Integer>> fpMap = fpTypeMap.get(FPId);
        if (fpMap == null) {
            fpMap = new HashMap<>();
            fpTypeMap.put(FPId, fpMap);
        }
        ArrayList<Integer> evaluations = fpMap.get(targetType);
        if (evaluations == null) {
            evaluations = new ArrayList<>();
            fpMap.put(targetType, evaluations);
        }
        evaluations.add(MS_Id);
    }

    public void setOnEnforcementChangeListener(OnEnforcementChangeListener enforcementListener) {
        mEnforcementChangeListener = enforcementListener;
    }

    public void initData() {
        // Clearing first makes rows removed from the database disappear from the tree.
        clear();
        try (Cursor cursor = MainDbProvider.query(merchRequiredEvaluationsSC.getSqlCommand())) {
            while (cursor.moveToNext()) {
                setEvaluation(cursor.getString(0), cursor.getString(1),
                        TargetType.fromId(cursor.getInt(2)), cursor.getInt(3));
            }
        }

        if (mEnforcementChangeListener != null) {
            mEnforcementChangeListener.onEnforcementChange(this);
        }
    }

    /**
     * Same reload as initData, but without notifying the listener; getFPEnforcement calls it on
     * every lookup.
     */
    public void updateData() {
        clear();
        try (Cursor cursor = MainDbProvider.query(merchRequiredEvaluationsSC.getSqlCommand())) {
            while (cursor.moveToNext()) {
                setEvaluation(cursor.getString(0), cursor.getString(1),
                        TargetType.fromId(cursor.getInt(2)), cursor.getInt(3));
            }
        }
    }
}
