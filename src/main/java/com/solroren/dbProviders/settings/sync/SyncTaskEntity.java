/*
 * Plain holder of the fields of one row returned by SyncDao queries.
 */
package com.solroren.dbProviders.settings.sync;

public class SyncTaskEntity {
    public int Status;
    public byte[] error;
    public String errorTag;
    public boolean inPause;
    public int priority;
    public int sessNo;
    public boolean showAllTask;
    public String taskId;
}
