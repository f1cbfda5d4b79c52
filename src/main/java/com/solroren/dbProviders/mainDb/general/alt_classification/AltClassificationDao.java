package com.solroren.dbProviders.mainDb.general.alt_classification;

import java.util.List;

/**
 * Queries of this DAO; AltClassificationDao_Impl carries them out.
 */
public abstract class AltClassificationDao {
    public abstract List<AltClassificationModel> getAltClassificationList(String query);
}
