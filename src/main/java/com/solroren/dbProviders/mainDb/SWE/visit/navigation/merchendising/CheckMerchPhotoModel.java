package com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising;

/**
 * Model for checking merchandising photos
 */
public class CheckMerchPhotoModel {
    /**
     * Flag fields hold the raw integer columns; each is-/has- getter below treats only exactly 1
     * as true.
     */
    public String mFPTypeId;

    public String mFP_id;

    public int mBeforeVisitRequired;

    public int mAfterVisitRequired;

    public int mRemindOfPhotoCanBe;

    public int mWasBegin;

    public int mWasEnd;


    /**
     * @return true if user should create photo before visit
     */
    public boolean isBeforeVisitRequired() {
        // Any value other than 1, such as 0, 2 or -1, reads as false.
        return (mBeforeVisitRequired == 1);
    }

    /**
     * @return true if user should create photo after visit
     */
    public boolean isAfterVisitRequired() {
        return (mAfterVisitRequired == 1);
    }

    /**
     * @return true if user can be reminded photo can be created
     */
    public boolean isRemindOfPhotoCanBe() {
        return (mRemindOfPhotoCanBe == 1);
    }

    /**
     * @return true if there is content made before visit
     */
    public boolean hasBeforeContent() {
        return (mWasBegin == 1);
    }

    /**
     * @return true if there is content made after visit
     */
    public boolean hasAfterContent() {
        return (mWasEnd == 1);
    }
}
