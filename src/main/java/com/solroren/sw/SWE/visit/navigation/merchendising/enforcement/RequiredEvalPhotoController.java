/*
 * Works out which FP type, FP, target and standard a merchandising visit should be steered to,
 * based on the evaluations and photos still required. init builds the evaluation tree for the
 * given keys and loads three ordered id lists; the photo tree is built when this object is
 * created. getRequiredStandartParams calls getFPEnforcement, checkPhotoEnforcement and
 * checkEvaluationEnforcement in a fixed priority: start photo, then evaluations, then end photo,
 * and otherwise falls back to the requested position. The id lists set the search order whenever
 * the requested FP type, FP or standard has nothing pending.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.enforcement;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchFPTypesSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchFPsSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandardsSC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RequiredEvalPhotoController
{
    /**
     * Ordered ids that set the search priority when the requested FP type has nothing pending;
     * init clears and refills them from the database.
     */
    private ArrayList<String> mFPTypes = new ArrayList<>();
    private ArrayList<String> mFPs = new ArrayList<>();
    private ArrayList<Integer> mStandarts = new ArrayList<>();

    /**
     * Null until init runs, so every public method that uses it throws NullPointerException if
     * called before init.
     */
    private RequiredEvaliationsTree mReqEvalTree;
    /**
     * Loaded once here and reloaded by its own database observer, while the evaluation tree is
     * reloaded on every getFPEnforcement call instead.
     */
    private RequiredPhotoTree mReqPhotoMap = new RequiredPhotoTree();

    /**
     * The tree is replaced on every call, so a listener given earlier to the old tree is not
     * passed on to the new one.
     */
    public void init(String dataKey1, String dataKey2, long dataId) {
        mReqEvalTree = new RequiredEvaliationsTree(dataKey1, dataKey2, dataId);
        initFPTypes();
        initFPs();
        initStandarts();
    }

    /**
     * Reports only what is pending for exactly this FP type and FP, with no search elsewhere. The
     * evaluation tree is reloaded first so that evaluations finished since the last call no longer
     * count. When the photo tree has no entry, the Enforcement default photo info is kept.
     */
    public RequiredStandartParams.Enforcement getFPEnforcement(String fpTypeId, String fpId) {
        RequiredStandartParams.Enforcement enforcement = new RequiredStandartParams.Enforcement();

        mReqEvalTree.updateData();

        // True when the tree holds any target entry under this FP type and FP; the target and
        // standard are not checked here.
        enforcement.hasNotCheckEvaluations = mReqEvalTree.containsKey(fpTypeId) && mReqEvalTree.get(fpTypeId).containsKey(fpId);
        if (mReqPhotoMap.containsKey(fpTypeId)) {
            HashMap<String, RequiredPhotoInfo> fpPhotoMap = mReqPhotoMap.get(fpTypeId);
            if (fpPhotoMap.containsKey(fpId)) {
                enforcement.mRequiredPhotoInfo = fpPhotoMap.get(fpId);
            }
        }
        return enforcement;
    }

    /**
     * Example traces: if only an end photo is pending for the requested FP, both the start-photo
     * and the evaluation checks are skipped, and the end-photo check is used. If nothing is
     * pending here, other FPs are searched in turn: first for a start photo, then for evaluations,
     * then for an end photo. If none is found, the requested position is returned unchanged.
     */
    public RequiredStandartParams getRequiredStandartParams(String fpTypeId, String fpId, TargetType targetType, int ms_Id) {
        RequiredStandartParams requiredStandartParams;
        RequiredStandartParams.Enforcement enforcement = getFPEnforcement(fpTypeId, fpId);

        // Photo before visit is checked first when it is required or when there is nothing else to check for this FP
        boolean needToCheckPhotoStartVisit = false;
        if (!enforcement.hasNotCheckEvaluations && !enforcement.mRequiredPhotoInfo.mEndRequired
                || enforcement.mRequiredPhotoInfo.mStartRequired) {
            needToCheckPhotoStartVisit = true;
        }

        // Evaluations are checked unless only a photo after visit is left for this FP
        boolean needToCheckEnforcement = false;
        if (!enforcement.mRequiredPhotoInfo.mEndRequired || enforcement.hasNotCheckEvaluations) {
            needToCheckEnforcement = true;
        }

        if (needToCheckPhotoStartVisit) {
            requiredStandartParams = checkPhotoEnforcement(fpTypeId, fpId, targetType, ms_Id);

            // In this case enforcement must be for start photo
            needToCheckPhotoStartVisit = requiredStandartParams.enforcement.mRequiredPhotoInfo.mStartRequired;
        }
        else {
            // This null never survives: with the start-photo flag false, either the evaluation
            // check or the end-photo check below always runs and assigns a result.
            requiredStandartParams = null;
        }

        if (!needToCheckPhotoStartVisit && needToCheckEnforcement) {
            requiredStandartParams = checkEvaluationEnforcement(fpTypeId, fpId, targetType, ms_Id);
            needToCheckEnforcement = requiredStandartParams.enforcement.hasNotCheckEvaluations;
            // A null requested target never counts as a change; only a moved standard or a
            // different non-null target does.
            requiredStandartParams.wasChanged =
                    (ms_Id != requiredStandartParams.MS_Id) || ((targetType != null) && (targetType != requiredStandartParams.targetType));
        }

        // Nothing found so far: check photo after visit
        boolean needToCheckEnforcementPhoto = false;
        if (!needToCheckPhotoStartVisit && !needToCheckEnforcement) {
            requiredStandartParams = checkPhotoEnforcement(fpTypeId, fpId, targetType, ms_Id);
            // The photo result always carries MS_Id -1 and is kept only when it still needs an end
            // photo.
            needToCheckEnforcementPhoto = requiredStandartParams.enforcement.mRequiredPhotoInfo.mEndRequired;
        }

        if (!needToCheckPhotoStartVisit && !needToCheckEnforcement && !needToCheckEnforcementPhoto) // No enforcement left, keep the requested position
        {
            // Falls back to the requested ids, so the id comparison below finds no FP type or FP
            // change.
            requiredStandartParams = new RequiredStandartParams(fpTypeId, fpId, ms_Id, targetType);
        }

        // wasChanged adds up: any change from the evaluation path, plus any FP type or FP
        // difference; null requested ids never count as a change.
        requiredStandartParams.wasChanged = requiredStandartParams.wasChanged ||
                (fpTypeId != null && !fpTypeId.equals(requiredStandartParams.FPType_Id) ||
                        fpId != null && !fpId.equals(requiredStandartParams.FP_Id));

        return requiredStandartParams;
    }

    /**
     * Picks the requested FP type and FP when the photo tree has them, or else the first matches
     * in mFPTypes and then mFPs order. An entry is stored for every photo row even when both flags
     * are false, so callers must check the flags. MS_Id is always -1 in the result.
     */
    public RequiredStandartParams checkPhotoEnforcement(String fpTypeId, String fpId, TargetType targetType, int ms_Id) {
        RequiredStandartParams requiredStandartParams = new RequiredStandartParams(fpTypeId, fpId, -1, targetType);
        // With an empty tree, the result keeps the requested ids and the default Enforcement.
        if (mReqPhotoMap.size() > 0) {
            // There are photo enforcements
            HashMap<String, RequiredPhotoInfo> fpTypePhotoMap = mReqPhotoMap.get(fpTypeId);
            if (fpTypePhotoMap == null) {
                // there are no photo enforcements for this FPType, look for another FPType
                boolean fpTypeFound = false;
                Iterator<String> fpTypeIterator = mFPTypes.iterator();
                while (!fpTypeFound && fpTypeIterator.hasNext()) {
                    // Overwritten on each step, so if no listed type has photos, it ends as the
                    // last listed type, or stays the requested one when the list is empty.
                    requiredStandartParams.FPType_Id = fpTypeIterator.next();
                    if (mReqPhotoMap.containsKey(requiredStandartParams.FPType_Id)) {
                        fpTypePhotoMap = mReqPhotoMap.get(requiredStandartParams.FPType_Id);
                        fpTypeFound = true;
                    }
                }
            }
            else {
                // can be need this enforcement
                requiredStandartParams.FPType_Id = fpTypeId;
            }

            // When no FP type matched, the map stays null and the FP loop below runs to its end
            // without a match.
            RequiredPhotoInfo requiredPhotoInfo = (fpTypePhotoMap == null) ? null : fpTypePhotoMap.get(fpId);
            if (requiredPhotoInfo == null) {
                // there are no photo enforcements for this FP, look for another FP
                boolean fpFound = false;
                Iterator<String> fpIterator = mFPs.iterator();
                while (!fpFound && fpIterator.hasNext()) {
                    // The FP search stays within the chosen type's map; with no match, FP_Id ends
                    // as the last listed FP.
                    requiredStandartParams.FP_Id = fpIterator.next();
                    if (fpTypePhotoMap != null && requiredPhotoInfo == null && fpTypePhotoMap.containsKey(requiredStandartParams.FP_Id)) {
                        requiredPhotoInfo = fpTypePhotoMap.get(requiredStandartParams.FP_Id);
                        fpFound = true;
                    }
                }
            }
            else {
                // can be need this enforcement
                requiredStandartParams.FP_Id = fpId;
            }

            if (requiredPhotoInfo != null) {
                // there are photo enforcements for this FP in some place
                requiredStandartParams.enforcement.mRequiredPhotoInfo = requiredPhotoInfo;
            }
        }
        return requiredStandartParams;
    }

    /**
     * Prefers the requested FP type, FP, target and standard. Otherwise it takes the first match
     * in mFPTypes, mFPs, TargetType.getTypesList() and mStandarts order. hasNotCheckEvaluations is
     * set only when a target list is found.
     */
    public RequiredStandartParams checkEvaluationEnforcement(String fpTypeId, String fpId, TargetType targetType, int ms_Id) {
        RequiredStandartParams requiredStandartParams = new RequiredStandartParams(fpTypeId, fpId, ms_Id, targetType);
        if (mReqEvalTree.size() > 0) {
            // There are evaluations
            HashMap<String, HashMap<TargetType, ArrayList<Integer>>> fpTypeMap = mReqEvalTree.get(fpTypeId);
            if (fpTypeMap == null) {
                // there are not enforcement evaluations for this FPType, look for another FPType
                boolean fpTypeFound = false;
                Iterator<String> fpTypeIterator = mFPTypes.iterator();
                while (!fpTypeFound && fpTypeIterator.hasNext()) {
                    requiredStandartParams.FPType_Id = fpTypeIterator.next();
                    if (mReqEvalTree.containsKey(requiredStandartParams.FPType_Id)) {
                        fpTypeMap = mReqEvalTree.get(requiredStandartParams.FPType_Id);
                        fpTypeFound = true;
                    }
                }
            }
            else {
                // can be need this enforcement
                requiredStandartParams.FPType_Id = fpTypeId;
            }

            HashMap<TargetType, ArrayList<Integer>> fpMap = (fpTypeMap == null) ? null : fpTypeMap.get(fpId);
            if (fpMap == null) {
                // there are not enforcement evaluations for this FP, look for another FP
                boolean fpFound = false;
                Iterator<String> fpIterator = mFPs.iterator();
                while (!fpFound && fpIterator.hasNext()) {
                    requiredStandartParams.FP_Id = fpIterator.next();
                    if (fpTypeMap != null && fpTypeMap.containsKey(requiredStandartParams.FP_Id)) {
                        fpMap = fpTypeMap.get(requiredStandartParams.FP_Id);
                        fpFound = true;
                    }
                }
            }
            else {
                // can be need this enforcement
                requiredStandartParams.FP_Id = fpId;
            }

            // The target search below runs only when an FP map was found.
            ArrayList<Integer> standartsForTargetAndMsZone = (fpMap == null) ? null : fpMap.get(targetType);
            if (fpMap != null) {
                if (standartsForTargetAndMsZone == null) {
                    // there are not enforcement evaluations for this Target, look for another Target
                    boolean targetFound = false;
                    Iterator<TargetType> targetIterator = TargetType.getTypesList().iterator();
                    while (!targetFound && targetIterator.hasNext()) {
                        TargetType target = targetIterator.next();
                        if (fpMap.containsKey(target)) {
                            standartsForTargetAndMsZone = fpMap.get(target);
                            targetFound = true;
                            requiredStandartParams.targetType = target;
                        }
                    }
                }
                else {
                    // can be need this enforcement
                    requiredStandartParams.targetType = targetType;
                }
            }

            if (standartsForTargetAndMsZone != null) {
                // can be need this enforcement
                requiredStandartParams.enforcement.hasNotCheckEvaluations = true;
                if (standartsForTargetAndMsZone.contains(ms_Id)) {
                    requiredStandartParams.MS_Id = ms_Id;
                }
                else {
                    // there are not enforcement evaluations for this MS, look for another MS
                    boolean msFound = false;
                    Iterator<Integer> msIterator = mStandarts.iterator();
                    while (!msFound && msIterator.hasNext()) {
                        Integer standartId = msIterator.next();
                        if (standartsForTargetAndMsZone.contains(standartId)) {
                            requiredStandartParams.MS_Id = standartId;
                            msFound = true;
                        }
                    }
                }
            }
            else {
                // another FP was taken, so its Target and MS are unknown
                if (fpId == null ? requiredStandartParams.FP_Id != null : !fpId.equals(requiredStandartParams.FP_Id)) {
                    requiredStandartParams.targetType = TargetType.Unknown;
                    requiredStandartParams.MS_Id = -1;
                }
                // here !hasNotCheckEvaluation
            }
        }
        return requiredStandartParams;
    }

    /**
     * Must follow init; the listener reaches only the current evaluation tree, and a later init
     * drops it there.
     */
    public void setOnEnforcementChangeListener(OnEnforcementChangeListener enforcementListener) {
        mReqEvalTree.setOnEnforcementChangeListener(enforcementListener);
        mReqPhotoMap.setOnEnforcementChangeListener(enforcementListener);
    }

    /**
     * Takes the first column of each row in query order; that order is the FP type search
     * priority.
     */
    private void initFPTypes() {
        mFPTypes.clear();
        try (Cursor cursor = MainDbProvider.query(new MerchFPTypesSC().getSqlCommand())) {
            while (cursor.moveToNext()) {
                mFPTypes.add(cursor.getString(0));
            }
        }
    }

    /**
     * FP ids in query order, used as the FP search priority.
     */
    private void initFPs() {
        mFPs.clear();
        try (Cursor cursor = MainDbProvider.query(new MerchFPsSC().getSqlCommand())) {
            while (cursor.moveToNext()) {
                mFPs.add(cursor.getString(0));
            }
        }
    }

    /**
     * Standard ids in query order, used to choose a replacement MS_Id.
     */
    private void initStandarts() {
        mStandarts.clear();
        try (Cursor cursor = MainDbProvider.query(new MerchStandardsSC().getSqlCommand())) {
            while (cursor.moveToNext()) {
                mStandarts.add(cursor.getInt(0));
            }
        }
    }
}
