package com.solroren.dbProviders.mainDb.outlets_task.activity_types;

public class ActivityTypesModel {
}
