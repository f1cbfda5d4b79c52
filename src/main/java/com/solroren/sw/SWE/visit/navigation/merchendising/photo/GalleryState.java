package com.solroren.sw.SWE.visit.navigation.merchendising.photo;

import java.io.Serializable;

/**
 * What the facing place photo gallery keeps across recreation: the place it was opened for, the
 * place and day chosen in its filters, and the photo shown.
 */
public class GalleryState implements Serializable {
    public String mDefaultFacingPlaceId;
    public String mSelectedFacingPlaceId;
    public String mFacingDate;
    public int mSelectedImagePosition;
}
