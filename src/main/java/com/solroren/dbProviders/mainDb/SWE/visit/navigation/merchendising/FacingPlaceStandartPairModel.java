/*
 * Holds one row's FP_Id and MS_ID values as read by MerchDao_Impl.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising;

public class FacingPlaceStandartPairModel {
    public String mFpId;

    public String mStdId;
}
