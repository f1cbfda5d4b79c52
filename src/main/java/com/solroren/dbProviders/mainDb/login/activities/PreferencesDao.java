package com.solroren.dbProviders.mainDb.login.activities;

import java.util.List;

/**
 * Queries of this DAO; PreferencesDao_Impl carries them out.
 */
public abstract class PreferencesDao {
    public abstract List<PreferencesModel> getPreferencesModels(String query);

    public static PreferencesDao get() {
        return new PreferencesDao_Impl();
    }
}
