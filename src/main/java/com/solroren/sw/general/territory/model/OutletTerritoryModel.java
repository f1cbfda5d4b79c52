/*
 * Holds one outlet's territory record copied from a database entity, and decodes three of its
 * packed string fields on demand into lists of local points, type/business-unit pairs and report
 * rows. getLocalPoints parses its field again on every call into one reused list. getTypeList and
 * getPssReportsList parse only on their first call and return the cached list afterwards. Each
 * getter returns null when its source string is null or empty.
 */
package com.solroren.sw.general.territory.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.solroren.dbProviders.mainDb.supervisor.territory.OutletTerritoryEntity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class OutletTerritoryModel {

    public long mId;
    public String mName;
    public String mAddress;
    public String mParentCompanyName;
    public String mTypeByBU;
    public String mNetworkName;
    public String mExternalNetworkFormat;
    public String mLocalTT;
    public boolean mIsMain;
    public int mLastSold;
    public boolean mHasTodayVisit;
    public String mPssReport;
    /**
     * Filled lazily by the getters below; neither constructor sets these lists.
     */
    private ArrayList<LocalPoint> mLocalPoints;
    private ArrayList<TypeModel> mTypeList;
    private ArrayList<PssReportModel> mPssReportModelList;

    /**
     * Copies each scalar field from the entity; the parsed lists stay null until a getter runs.
     */
    public OutletTerritoryModel(OutletTerritoryEntity entity) {
        this.mId = entity.mId;
        this.mName = entity.mName;
        this.mAddress = entity.mAddress;
        this.mParentCompanyName = entity.mParentCompanyName;
        this.mTypeByBU = entity.mTypeByBU;
        this.mNetworkName = entity.mNetworkName;
        this.mExternalNetworkFormat = entity.mExternalNetworkFormat;
        this.mLocalTT = entity.mLocalTT;
        this.mIsMain = entity.mIsMain;
        this.mLastSold = entity.mLastSold;
        this.mHasTodayVisit = entity.mHasTodayVisit;
        this.mPssReport = entity.mPssReport;
    }

    public OutletTerritoryModel() {

    }

    @Nullable
    public ArrayList<LocalPoint> getLocalPoints() {
        if (TextUtils.isEmpty(mLocalTT)) {
            return null;
        } else {
            // The list is cleared and refilled, so a caller holding an earlier result sees it
            // change on the next call.
            if (mLocalPoints == null) {
                mLocalPoints = new ArrayList<>();
            } else {
                mLocalPoints.clear();
            }
            // StringUtils.split treats each character of the separator string as a separator on
            // its own and drops empty tokens, so either of the two characters ends an entry and a
            // run of them counts as one.
            String[] localpoints = StringUtils.split(mLocalTT, "\u2297\u2295");
            for (String str : localpoints) {
                // Each entry must split into at least two tokens: the first becomes the code, the
                // second the name, and any further tokens are ignored.
                String[] localPoint = StringUtils.split(str, "\u2205\u2207");
                mLocalPoints.add(new LocalPoint(localPoint[0], localPoint[1]));
            }
            return mLocalPoints;
        }
    }

    @Nullable
    public ArrayList<TypeModel> getTypeList() {
        if (TextUtils.isEmpty(mTypeByBU)) {
            return null;
        } else {
            // Parsed only once, so later changes to mTypeByBU are not reflected; for example
            // "A/X;B/Y" gives two models, (A, X) and (B, Y).
            if (mTypeList == null) {
                mTypeList = new ArrayList<>();
                for (String strType : StringUtils.split(mTypeByBU, ";")) {
                    TypeModel typeByBu = new TypeModel();
                    String[] type = StringUtils.split(strType, "/");
                    typeByBu.mType = type[0];
                    typeByBu.mBU = type[1];
                    mTypeList.add(typeByBu);
                }
            }
            return mTypeList;
        }
    }

    @Nullable
    public ArrayList<PssReportModel> getPssReportsList() {
        // The UK English locale makes the decimal separator a dot, and pattern "#.##" keeps at
        // most two fraction digits and drops trailing zeros.
        DecimalFormat dFormater = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
        dFormater.applyPattern("#.##");
        if (TextUtils.isEmpty(mPssReport)) {
            return null;
        } else {
            if (mPssReportModelList == null) {
                mPssReportModelList = new ArrayList<>();
                for (String strPss : StringUtils.split(mPssReport, ";")) {
                    PssReportModel pss = new PssReportModel();
                    // Each entry needs four slash-separated parts: comparison value, name, a
                    // number and the visit text; for "1.5/Sales/3.14159/v" the name becomes "Sales
                    // <b>3.14</b>" and the comparison 1.5.
                    String[] arrPss = StringUtils.split(strPss, "/");
                    pss.mComparisonToPreviousVisit = Double.valueOf(arrPss[0]);
                    pss.mPssName= arrPss[1] + " <b>" + dFormater.format(Double.valueOf(arrPss[2])) + "</b>";
                    pss.mVisitDate= arrPss[3];
                    mPssReportModelList.add(pss);
                }
            }
            return mPssReportModelList;
        }
    }

    public static class TypeModel {
        public String mType;
        public String mBU;
    }

    public class LocalPoint {
        public String mLocalCode;
        public String mName;

        public LocalPoint(String localCode, String name) {
            this.mLocalCode = localCode;
            this.mName = name;
        }
    }

    public static class PssReportModel {
        public String mPssName;
        public double mComparisonToPreviousVisit;
        public String mVisitDate;
    }
}
