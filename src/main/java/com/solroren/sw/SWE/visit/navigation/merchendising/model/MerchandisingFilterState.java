/*
 * Holds the merchandising filter state: target type, facing place and facing-place standard. The
 * object type is derived lazily from the target type and standard through MerchStandartInfo, and
 * it is cached until setTargetType receives a different target. clear resets the facing place and
 * standard but leaves the target type and the cached object type untouched.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model;

import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandartInfo;

public class MerchandisingFilterState {

    public static int EMPTY_STANDARD = -1;

    private TargetType mTargetType;
    private ObjectType mObjectType;
    private FPObject mFacingPlace;
    private int mFacingPlaceStandard;

    private boolean needRecalculateObjectType = false;

    /**
     * The target is first set to Unknown, so any other value passed in differs from it and marks
     * the object type for computation. If Unknown itself is passed, getObjectType still returns
     * Unknown.
     */
    public MerchandisingFilterState(TargetType targetType) {
        mFacingPlace = new FPObject();
        mFacingPlaceStandard = EMPTY_STANDARD;
        mTargetType = TargetType.Unknown;
        mObjectType = ObjectType.Unknown;

        setTargetType(targetType);
    }

    /**
     * The recalculation flag is raised only when the target actually changes; setting the same
     * target again keeps the cached object type.
     */
    public void setTargetType(TargetType targetType) {
        if (!targetType.equals(mTargetType)) {
            mTargetType = targetType;
            needRecalculateObjectType = true;
        }
    }

    public TargetType getTargetType() {
        return mTargetType;
    }

    public void clear() {
        mFacingPlace.Clean();
        mFacingPlaceStandard = EMPTY_STANDARD;
    }

    public ObjectType getObjectType() {
        // Only the Pos and Products targets look up an object type; every other target yields
        // Unknown without touching the flag.
        if (mTargetType.equals(TargetType.Pos) || mTargetType.equals(TargetType.Products)) {
            if (needRecalculateObjectType) {
                mObjectType = MerchStandartInfo.getMerchObjectType(this.mTargetType, this.mFacingPlaceStandard);
                needRecalculateObjectType = false;
            }
        } else {
            mObjectType = ObjectType.Unknown;
        }
        return mObjectType;
    }

    public static class FPObject {

        private static String STRING_EMPTY = "";

        private String mFPId;
        private String mFPTypeId;

        public FPObject() {
            this(STRING_EMPTY, STRING_EMPTY);
        }

        public FPObject(String FPId, String FPTypeId) {
            mFPId = FPId;
            mFPTypeId = FPTypeId;
        }

        public String getId() {
            return mFPId;
        }

        public String getTypeId() {
            return mFPTypeId;
        }

        /**
         * This method is private but still callable from the outer class's clear, because nested
         * classes share private access with the outer class.
         */
        private void Clean() {
            mFPTypeId = mFPId = STRING_EMPTY;
        }
    }
}
