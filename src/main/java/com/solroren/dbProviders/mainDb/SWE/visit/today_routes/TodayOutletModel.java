/*
 * Holds one outlet row as filled by TodayOutletDao_Impl and lazily decodes three packed string
 * columns into lists. getTypeList, getLocalPoints and getPssReportsList each return null when
 * their source string is null or empty; otherwise they parse it on the first call and cache the
 * list in a private field, so later edits to the source string are not reflected. Parsing uses
 * commons-lang StringUtils.split, which treats each separator character on its own and drops empty
 * tokens.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.today_routes;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class TodayOutletModel {

    public long mId;
    public String mName;
    public String mAddress;
    public String mParentCompanyName;
    public String mNetworkName;
    public boolean mIsAdded;
    public boolean mHasNotExecutedTasks;
    public String mExternalNetworkFormat;
    public boolean mHasNotSyncedVisits;
    public boolean mHasVisitGpsData;
    public boolean mHasVisitFinishGpsData;
    public boolean mHasOutletGpsData;
    public String mLocalTT; // entries separated by ⊗ or ⊕, each entry is code and name separated by ∅ or ∇
    public double mVisitLatitude;
    public double mVisitLongitude;
    public double mVisitFinishLatitude;
    public double mVisitFinishLongitude;
    public double mOutletLatitude;
    public String mTypeByBU; //Type1/BU1;Type2/BU2
    public double mOutletLongitude;
    public boolean mWasVisitedToday;
    public boolean mIsDraft;
    public boolean mHasOrders;
    public String mSubstituteStaffId;
    public int mIsMain;
    public int mLastSold;
    public String mPssReport;

    private ArrayList<TypeModel> mTypeList;
    private ArrayList<LocalPoint> mLocalPoints;
    private ArrayList<PssReportModel> mPssReportModelList;

    public ArrayList<TypeModel> getTypeList() {
        if (TextUtils.isEmpty(mTypeByBU)) return null;
        if (mTypeList == null) {
            mTypeList = new ArrayList<>();
            String[] typeEntityList = StringUtils.split(mTypeByBU, ";");
            for (String typeEntity : typeEntityList) {
                TypeModel typeModel = new TypeModel();
                // Each entry needs text on both sides of the slash: "Shop/Retail" gives type Shop
                // and BU Retail, while an entry with no slash leaves one element and indexing [1]
                // throws.
                String[] destructBU = StringUtils.split(typeEntity, "/");
                typeModel.mType = destructBU[0];
                typeModel.mBU = destructBU[1];
                mTypeList.add(typeModel);
            }
        }
        return mTypeList;
    }

    public ArrayList<LocalPoint> getLocalPoints() {
        if (TextUtils.isEmpty(mLocalTT)) return null;
        if (mLocalPoints == null) {
            mLocalPoints = new ArrayList<>();
            // Either ⊗ or ⊕ separates entries and either ∅ or ∇ separates code from name, so
            // "7∅Kiosk⊕9∇Stand" yields points (7, Kiosk) and (9, Stand).
            String[] localEntityList = StringUtils.split(mLocalTT, "⊗⊕");
            for (String localEntity : localEntityList) {
                String[] destructLocal = StringUtils.split(localEntity, "∅∇");
                mLocalPoints.add(new LocalPoint(destructLocal[0], destructLocal[1]));
            }
        }
        return mLocalPoints;
    }

    /**
     * Inner, non-static class, so each LocalPoint is created through its enclosing model and keeps
     * a reference to it.
     */
    public class LocalPoint {
        public String mLocalCode;
        public String mName;

        public LocalPoint(String localCode, String name) {
            mLocalCode = localCode;
            mName = name;
        }
    }

    public static class TypeModel {
        public String mType;
        public String mBU;
    }

    public ArrayList<PssReportModel> getPssReportsList() {
        // Built on every call, even when the cached list is returned; the #.## pattern keeps at
        // most two fraction digits and drops trailing zeros, so 3.456 prints as 3.46 and 2.0 as 2.
        final DecimalFormat pow = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
        pow.applyPattern("#.##");
        if (TextUtils.isEmpty(mPssReport)) return null;
        if (mPssReportModelList == null) {
            mPssReportModelList = new ArrayList<>();
            String[] pssReportEntityList = StringUtils.split(mPssReport, ";");
            for (String pssReport : pssReportEntityList) {
                PssReportModel pssReportModel = new PssReportModel();
                // Each entry holds four slash-separated fields: comparison, name, value and visit
                // date. "-1/Shelf/3.456/d1" gives comparison -1.0, a name of Shelf followed by
                // 3.46 wrapped in bold tags, and date d1; a non-numeric first or third field
                // throws NumberFormatException.
                String[] destructReport = StringUtils.split(pssReport, "/");
                pssReportModel.mComparisonToPreviousVisit = Double.valueOf(destructReport[0]);
                pssReportModel.mPssName = destructReport[1] + " <b>" + pow.format(Double.valueOf(destructReport[2])) + "</b>";
                pssReportModel.mVisitDate = destructReport[3];
                mPssReportModelList.add(pssReportModel);
            }
        }
        return mPssReportModelList;
    }

    public static class PssReportModel {
        public double mComparisonToPreviousVisit;
        public String mPssName;
        public String mVisitDate;
    }
}
