/*
 * Groups outlet data into plain field holders. The top-level class carries an outlet's map
 * position, visit state and flags, and each nested class holds one section such as debt, contacts,
 * licenses, addresses, contract, bank requisites, comments, working hours or characteristics. Only
 * GeneralModel has logic: it turns its packed mLocalTT text into readable "key, value" lines on
 * demand and caches them. LicenseModel is the only class here with a copy constructor and clone.
 */
package com.solroren.dbProviders.mainDb.outlets;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OutletInfoModel {
    public long outletId;
    public String outletName;
    public double latitude;
    public double longitude;
    public boolean hasNoVisits;
    public int status;
    public boolean hasVisitGpsData;
    public boolean hasOutletGpsData;
    public String lastVisitDate;
    public String lastVisitTime;
    public long lastVisitId;
    public boolean lastTodayVisitNotSynced;
    public boolean hasReturnDocs;

    public static class GeneralModel {
        public String olCode;
        public String ol_Code;
        public String olId;
        public String outletName;
        public String networkName;
        public String geographyName;
        public String ownerName;
        public String outletAddress;
        public String outletDeliveryAddress;
        public String parrentCompName;
        public String lastVisitDate;
        public String outletTradingName;
        public String nextVisitDate;
        public String externalFormatName;
        public String outletSubTypeName;
        public String mLocalTT;
        public String cpName;
        public String mPssReport;

        /**
         * Cache filled by the first getLocalPoints call that sees a non-empty mLocalTT; it is
         * never rebuilt, so changing mLocalTT afterwards does not change what is returned.
         */
        private ArrayList<String> mLocalPoints;

        public List<String> getLocalPoints() {

            // TextUtils.isEmpty is true for both null and "", so an absent value gives a fresh
            // empty list on each call and leaves the cache unset.
            if (TextUtils.isEmpty(mLocalTT)) {
                return new ArrayList<String>();
            } else {
                if (mLocalPoints == null) {
                    mLocalPoints = new ArrayList<String>();
                    // StringUtils.split treats its second argument as a set of single separator
                    // characters, merges adjacent separators and drops empty pieces. Example:
                    // "a∅b⊗c∇d" splits on ⊗ into "a∅b" and "c∇d", and each of those splits on ∅ or
                    // ∇ into "a, b" and "c, d".
                    String[] pointsValues = StringUtils.split(mLocalTT, "⊗⊕");
                    for (String pointValue : pointsValues) {
                        String[] keyValue = StringUtils.split(pointValue, "∅∇");
                        // Only the first two pieces are used. A piece with no ∅ or ∇ yields one
                        // element, so keyValue[1] throws ArrayIndexOutOfBoundsException.
                        mLocalPoints.add(keyValue[0]+", "+keyValue[1]);
                    }
                }
            }
            // The cached list itself is returned, so changes a caller makes to it stay visible to
            // later calls.
            return mLocalPoints;
        }

        public static class PssReportModel {
            public String mPssReportValue;
            public double mComparisonToPreviousVisit;
        }
    }

    public static class DebtModel {
        /**
         * Boxed types can hold null, so a missing figure stays distinct from zero.
         */
        public Integer debtQty;
        public Double debtSum;
        public Double averageAmount;
        public Double maximalDebt;
        public String maximalDelay;
        public String licenseUsage;
        public Double debtOverdue;
        public Double lastPaymentValue;
    }

    public static class ContactModel {
        public String director;
        public String accountant;
        public String accountantPhone;
        public String email;
        public String fax;
        public String purchManager;
        public String markManager;
        public String markManagerPhone;
        public String telephone;
    }

    public static class LicenseModel {
        public String licenseNumber;
        public String startDate;
        public String endDate;

        public LicenseModel() {
        }

        /**
         * Copies the three String references; Strings are immutable, so the copy shares nothing
         * that can change.
         */
        public LicenseModel(LicenseModel other) {
            this.licenseNumber = other.licenseNumber;
            this.startDate = other.startDate;
            this.endDate = other.endDate;
        }

        @Override
        public LicenseModel clone() {
            return new LicenseModel(this);
        }
    }

    public static class QualifierAddressesModel {
        public String kladrName;
        public String place;
        public String house;
        public String houseLetter;
        public String block;
        public String blockLetter;
        public String appartments;
    }

    public static class ContractModel {
        public String contractDate;
        public String contractDateFinish;
        public int contractFinishInDays;
        public String contractNumber;
    }

    public static class RequisitesModel {
        public String bankName;
        public String ipn;
        public String vatn;
        public String zkpo;
        public String rr;
        public String bankCode;
        public String bankAddress;
    }

    public static class CommentsModel {
        public String comment;
    }

    public static class WorkingHoursModel {
        public String openTime;
        public String closeTime;
        public String breakTimeFrom;
        public String breakTimeTo;
    }

    public static class CharacteristicsModel {
        public String location;
        public String proximityName;
        public String rate;
        public String visitFrequency;
        /**
         * Visiting times are stored as separate hour and minute ints rather than as one time
         * value.
         */
        public int isCurrentDay;
        public int visitingTimeH;
        public int visitingTimeM;
        public int visitingTimeCompletionH;
        public int visitingTimeCompletionM;
        public String cashFlow;
        public String licensesControl;
        public String olWHSize;
        public String olStockCoverDays;
        public String olSize;
    }
}
