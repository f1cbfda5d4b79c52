package com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list;

public class OutletGroupValueEntity2 {
}
