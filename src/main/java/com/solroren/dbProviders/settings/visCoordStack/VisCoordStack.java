/*
 * Room entity for table visCoordStack, one row per OLCard_Id; VisCoordStackDao's SQL treats Stime
 * as epoch seconds and Timeout as a span in seconds.
 */
package com.solroren.dbProviders.settings.visCoordStack;

import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "visCoordStack")
public class VisCoordStack
{
    @PrimaryKey
    public long OLCard_Id;

    public Long Stime;
    public Date Atime;
    public Integer Timeout;
    @Nullable
    public Double Lat = null;
    @Nullable
    public Double Lng = null;
    public boolean OverwriteNotSyncedCoordinates = false;
    public boolean isFake = false;
    public boolean isFinish = false;
}
