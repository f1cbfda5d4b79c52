package com.solroren.dbProviders.mainDb.login.activities;

public class PreferencesModel {
}
