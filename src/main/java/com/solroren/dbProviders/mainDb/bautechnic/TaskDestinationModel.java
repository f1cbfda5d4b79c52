/*
 * Holds one task destination; mId defaults to the creation time in milliseconds and mChecked
 * starts as false.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import java.util.Calendar;

public class TaskDestinationModel {
    public long mId = Calendar.getInstance().getTimeInMillis();

    public String mDestinationID;
    public int mDestinationType;
    public String mDestinationName;
    public boolean mChecked;
}
