package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

public class OutletTaskTemplateModel {
}
