/*
 * Plain mutable holder for one promotion row; mMultiplicity starts at 1 and is not filled in by
 * PromoDao_Impl.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo;

public class PromoModel {
    public long mPromoId;
    public String mPromoName;
    public int mMultiplicity = 1;
    public String mDateFrom;
    public String mDateTo;
    public String mPromoMechanic;
    public String mPromoComment;
    public String mScriptMM;
}
