/*
 * Abstract entry point for merchandising reads: each method takes a complete SQL string and maps
 * the result rows into this package's model classes.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising;

import java.util.List;

public abstract class MerchDao {

    /**
     * Builds a new instance on every call; nothing is cached or shared.
     */
    public static MerchDao get() {
        return new MerchDao_Impl();
    }

    public abstract List<CheckMerchPhotoModel> getCheckMerchPhotoModels(String query);

    public abstract CheckMerchPhotoModel getCheckMerchPhotoModel(String query);

    public abstract List<MerchandisingStandardModel> getMerchandisingStandardModels(String query);

    public abstract List<FacingPlaceStandartPairModel> getFacingPlaceStandartPairModels(String query);
}
