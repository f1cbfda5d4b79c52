/*
 * Variant of OutletGroupValueEntity with a string parent, group and type ints, and a nullable
 * children count.
 */
package com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list;

public class OutletGroupValueEntity2 {
    public Integer mChildren;
    public int mGroup;
    public String mId;
    public int mLevel;
    public String mName;
    public String mParrent;
    public int mType;
}
