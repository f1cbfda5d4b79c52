/*
 * Filter, search and sort state of the supervisor visit lists, with the initial scopes their filter lists are drawn from (filled by DbSvmVisit's scope initializers). resetFilters clears the choices only.
 */
package com.solroren.sw.supervisor.visit.db;

import android.os.Parcel;
import android.os.Parcelable;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListValueModel;

/**
 * Parcelable so the whole state can be kept in a Bundle. Strings and tree-list values may be null
 * and come back as null after the round trip.
 */
public class ListState implements Parcelable {

    public String mSearchString;
    public String mOrderSql;
    public String mOrderMerchOutletSql;
    public String mLatitudeSearch;
    public TreeListValueModel mGeographyGuide;
    public TreeListValueModel mClassification;
    public TreeListValueModel mAltClassification;
    public String mFilterSyncPoint;
    public String mRespPerson;
    public String mMerchWithVisits;
    public String mNetworkTypes;
    public String mNetwork;
    public String mFormat;
    public String mStatus;
    public String mExternalFormat;
    public String mPlanned;
    /**
     * -1 is the cleared value, both in a new ListState and after resetFilters.
     */
    public int mVisitState = -1;
    public String mLastSold;
    /**
     * The scope strings start empty rather than null, and resetFilters leaves them alone, so they
     * keep their values across filter resets.
     */
    public String mInitialOutletsScope = "";
    public String mInitialGeographyOls = "";
    public String mInitialRespPersons = "";
    public String mPlannedInitScope = "";
    public String mVisitedInitScope = "";

    public ListState() {
    }

    /**
     * Reads every field in exactly the order writeToParcel writes them. A field added to one side
     * and not the other shifts every later read.
     */
    protected ListState(Parcel in) {
        mSearchString = in.readString();
        mOrderSql = in.readString();
        mOrderMerchOutletSql = in.readString();
        mLatitudeSearch = in.readString();
        // The class loader lets the parcel find the TreeListValueModel class to rebuild it. A null
        // written by writeParcelable is read back as null.
        mGeographyGuide = in.readParcelable(TreeListValueModel.class.getClassLoader());
        mClassification = in.readParcelable(TreeListValueModel.class.getClassLoader());
        mAltClassification = in.readParcelable(TreeListValueModel.class.getClassLoader());
        mFilterSyncPoint = in.readString();
        mRespPerson = in.readString();
        mMerchWithVisits = in.readString();
        mNetworkTypes = in.readString();
        mNetwork = in.readString();
        mFormat = in.readString();
        mStatus = in.readString();
        mExternalFormat = in.readString();
        mPlanned = in.readString();
        mVisitState = in.readInt();
        mLastSold = in.readString();
        mInitialOutletsScope = in.readString();
        mInitialGeographyOls = in.readString();
        mInitialRespPersons = in.readString();
        mPlannedInitScope = in.readString();
        mVisitedInitScope = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSearchString);
        dest.writeString(mOrderSql);
        dest.writeString(mOrderMerchOutletSql);
        dest.writeString(mLatitudeSearch);
        dest.writeParcelable(mGeographyGuide, flags);
        dest.writeParcelable(mClassification, flags);
        dest.writeParcelable(mAltClassification, flags);
        dest.writeString(mFilterSyncPoint);
        dest.writeString(mRespPerson);
        dest.writeString(mMerchWithVisits);
        dest.writeString(mNetworkTypes);
        dest.writeString(mNetwork);
        dest.writeString(mFormat);
        dest.writeString(mStatus);
        dest.writeString(mExternalFormat);
        dest.writeString(mPlanned);
        // Written as an int between the strings, matching the readInt at the same position in the
        // constructor.
        dest.writeInt(mVisitState);
        dest.writeString(mLastSold);
        dest.writeString(mInitialOutletsScope);
        dest.writeString(mInitialGeographyOls);
        dest.writeString(mInitialRespPersons);
        dest.writeString(mPlannedInitScope);
        dest.writeString(mVisitedInitScope);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListState> CREATOR = new Creator<ListState>() {
        @Override
        public ListState createFromParcel(Parcel in) {
            // Rebuilds the state through the parcel constructor.
            return new ListState(in);
        }

        @Override
        public ListState[] newArray(int size) {
            return new ListState[size];
        }
    };

    /**
     * Clears the filter choices; the search, sort and scopes stay.
     */
    public void resetFilters() {
        // Each choice returns to the value a new ListState has: null, or -1 for the visit state.
        // mLatitudeSearch is kept as well.
        mGeographyGuide = null;
        mClassification = null;
        mAltClassification = null;
        mFilterSyncPoint = null;
        mRespPerson = null;
        mMerchWithVisits = null;
        mNetworkTypes = null;
        mNetwork = null;
        mFormat = null;
        mStatus = null;
        mExternalFormat = null;
        mPlanned = null;
        mVisitState = -1;
        mLastSold = null;
    }
}
