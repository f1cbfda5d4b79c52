/*
 * Holds one building stage whose start and finish are stored as Julian day numbers, and turns them
 * into dd.MM.yyyy text through JulianDay and a per-instance formatter.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import com.solroren.dbProviders.mainDb.converters.JulianDay;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ConcreteBuildingStageModel {

    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    public String mStageId;
    public String mBuildingId ;
    public double mStartDate;
    public double mFinishDate;
    public String mName;
    /**
     * Defaults to the creation time in milliseconds, so two models built within the same
     * millisecond share an id.
     */
    public long mId = System.currentTimeMillis();

    public String getStartStr(){
        return mDateFormat.format(JulianDay.julianDayToDate(mStartDate));
    }

    public String getFinishStr(){
        return mDateFormat.format(JulianDay.julianDayToDate(mFinishDate));
    }
}
