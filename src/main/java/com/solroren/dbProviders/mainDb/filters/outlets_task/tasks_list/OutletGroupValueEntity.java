/*
 * One value: string id, int parent in mParrent, level, name and children count.
 */
package com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list;

public class OutletGroupValueEntity {
    public int mChildren;
    public String mId;
    public int mLevel;
    public String mName;
    public int mParrent;
}
