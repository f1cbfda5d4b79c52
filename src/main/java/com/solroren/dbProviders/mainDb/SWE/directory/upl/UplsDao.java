/*
 * Declares the Upl queries. getUplsList takes a String named query, while both type-name methods
 * take no argument.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.upl;

import com.solroren.dbAnnotations.ResultSet;
import java.util.List;

/**
 * Queries of this DAO; UplsDao_Impl carries them out.
 */
public abstract class UplsDao {
    public abstract List<UplListModel> getUplsList(String query);

    public abstract List<UplModel> getUplTypeNameList();

    /**
     * Keeps its cursor open until closed, so the caller closes it or reads it with
     * ResultSet.asList, which closes it.
     */
    public abstract ResultSet<UplModel> getUplTypeNameRS();

    /**
     * Each call builds a new UplsDao_Impl.
     */
    public static UplsDao get() {
        return new UplsDao_Impl();
    }
}
