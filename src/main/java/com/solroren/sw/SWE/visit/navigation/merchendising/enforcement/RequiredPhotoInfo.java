/*
 * Two flags that say whether a photo before and after the visit is still required for one FP.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.enforcement;

public class RequiredPhotoInfo {
    public boolean mStartRequired = false;
    public boolean mEndRequired = false;

    public RequiredPhotoInfo(boolean startRequired, boolean endRequired) {
        mStartRequired = startRequired;
        mEndRequired = endRequired;
    }
}
