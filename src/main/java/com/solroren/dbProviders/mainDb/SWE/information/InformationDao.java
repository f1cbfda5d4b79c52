package com.solroren.dbProviders.mainDb.SWE.information;

import java.util.List;

/**
 * Queries of this DAO; InformationDao_Impl carries them out.
 */
public abstract class InformationDao {
    public abstract List<InformationListModel> getInformationList(String query);

    public static InformationDao get() {
        return new InformationDao_Impl();
    }
}
