package com.solroren.sw.SWE.visit.navigation.merchendising.model;

import android.database.Cursor;

import com.solroren.sw.corelib.general.EvaluationType;

/**
 * One general evaluation of a facing place and standard, read from the general evaluations list
 * (MerchEvaluationsGeneralSC): its unit, result (as stored and as shown), type, whether it is
 * required and the target value in brackets ("" for none).
 */
public class GeneralListEntry {
    public final String mFP_Id;
    public final int mMS_Id;
    public final int mEU_Id;
    public final String mName;
    public final String mResultValue;
    public final String mResultValueDisplayText;
    public final EvaluationType mDataType;
    public final boolean mRequired;
    public final String mTargetValue;
    public final boolean mShowTargetValue;

    public GeneralListEntry(Cursor c) {
        mFP_Id = c.getString(c.getColumnIndexOrThrow("FP_Id"));
        mMS_Id = c.getInt(c.getColumnIndexOrThrow("MS_ID"));
        mEU_Id = c.getInt(c.getColumnIndexOrThrow("Eu_Id"));
        mName = c.getString(c.getColumnIndexOrThrow("ShortName"));
        mResultValue = c.getString(c.getColumnIndexOrThrow("ResultValue"));
        mResultValueDisplayText = c.getString(c.getColumnIndexOrThrow("ResultValueDisplayText"));
        mDataType = EvaluationType.fromId(c.getInt(c.getColumnIndexOrThrow("DataType")));
        mRequired = c.getDouble(c.getColumnIndexOrThrow("Required")) != 0;
        mTargetValue = c.getString(c.getColumnIndexOrThrow("TargetValue"));
        mShowTargetValue = c.getInt(c.getColumnIndexOrThrow("ShowTargetValue")) != 0;
    }
}
