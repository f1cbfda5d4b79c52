/*
 * Row type of PreferencesDao.getPreferencesModels: preference id, value and description.
 */
package com.solroren.dbProviders.mainDb.login.activities;

public class PreferencesModel {
    public String mPrefDesc;
    public int mPrefId;
    public String mPrefValue;
}
