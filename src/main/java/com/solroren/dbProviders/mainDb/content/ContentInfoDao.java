package com.solroren.dbProviders.mainDb.content;

import java.util.List;

/**
 * Queries of this DAO; ContentInfoDao_Impl carries them out.
 */
public abstract class ContentInfoDao {
    public abstract List<InfoModel> getContentFilesInfoList(String squery);

    public abstract int getCountReadyToUseFiles(String squery);

    public static ContentInfoDao getInstance() {
        return new ContentInfoDao_Impl();
    }
}
