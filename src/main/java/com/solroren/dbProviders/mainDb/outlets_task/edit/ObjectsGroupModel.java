package com.solroren.dbProviders.mainDb.outlets_task.edit;

public class ObjectsGroupModel {
}
