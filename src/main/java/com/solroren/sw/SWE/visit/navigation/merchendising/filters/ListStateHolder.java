package com.solroren.sw.SWE.visit.navigation.merchendising.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandartInfo;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one page of a merchandising standard (general, product or POS evaluations of one
 * facing place and standard): its filters (FilterHolder writes them), rule filter, search and
 * sort, read by the page's list queries. Kept across recreation.
 */
public class ListStateHolder implements Parcelable {

    public TargetType mTargetType;
    public String mFPTypeId;
    public String mFPId;
    public int mFPStandard;
    public String mRulesFilterExpression;
    public String mSearchText;
    public SortHelper.SortModel mSortModel = new SortHelper.SortModel(SortHelper.SORT_DEFAULT, null, null);
    /** Product tree choice: ids of categories, groups and types, null for no choice. */
    public ProductInfo mProductInfo = new ProductInfo();
    /** POS choice: category, group and type ids, -1 for no choice. */
    public PosInfo mPOSInfo = new PosInfo();
    /** Comma separated UPL ids, null for no choice. */
    public String mUPLIds;
    /** Evaluation values the objects must have, null for no choice. */
    public List<EUObjectEvaluationsListEntry> mEUFilterEntries;

    public ListStateHolder(TargetType targetType) {
        mTargetType = targetType;
    }

    /**
     * Only product and POS pages have objects; the type comes from the standard.
     */
    public ObjectType getObjectType() {
        if (mTargetType == TargetType.Pos || mTargetType == TargetType.Products) {
            return MerchStandartInfo.getMerchObjectType(mTargetType, mFPStandard);
        }
        return ObjectType.Unknown;
    }

    /**
     * Clears everything, the target type included.
     */
    public void reset() {
        mTargetType = TargetType.Unknown;
        mFPTypeId = null;
        mFPId = null;
        mFPStandard = 0;
        mRulesFilterExpression = null;
        mSearchText = null;
        mSortModel = new SortHelper.SortModel(SortHelper.SORT_DEFAULT, null, null);
        mProductInfo.reset();
        mPOSInfo.reset();
        mUPLIds = null;
        mEUFilterEntries = null;
    }

    public static class ProductInfo {
        public List<?> mCategories;
        public List<?> mGroups;
        public List<?> mTypes;

        public void reset() {
            mCategories = null;
            mGroups = null;
            mTypes = null;
        }
    }

    public static class PosInfo {
        public long mCategoryId = -1;
        public long mGroupId = -1;
        public long mTypeId = -1;

        public void reset() {
            mCategoryId = -1;
            mGroupId = -1;
            mTypeId = -1;
        }
    }

    protected ListStateHolder(Parcel in) {
        mTargetType = TargetType.fromId(in.readInt());
        mFPTypeId = in.readString();
        mFPId = in.readString();
        mFPStandard = in.readInt();
        mRulesFilterExpression = in.readString();
        mSearchText = in.readString();
        mSortModel = in.readParcelable(SortHelper.SortModel.class.getClassLoader());
        mProductInfo.mCategories = in.readArrayList(ListStateHolder.class.getClassLoader());
        mProductInfo.mGroups = in.readArrayList(ListStateHolder.class.getClassLoader());
        mProductInfo.mTypes = in.readArrayList(ListStateHolder.class.getClassLoader());
        mPOSInfo.mCategoryId = in.readLong();
        mPOSInfo.mGroupId = in.readLong();
        mPOSInfo.mTypeId = in.readLong();
        mUPLIds = in.readString();
        mEUFilterEntries = in.createTypedArrayList(EUObjectEvaluationsListEntry.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTargetType.getId());
        dest.writeString(mFPTypeId);
        dest.writeString(mFPId);
        dest.writeInt(mFPStandard);
        dest.writeString(mRulesFilterExpression);
        dest.writeString(mSearchText);
        dest.writeParcelable(mSortModel, flags);
        dest.writeList(mProductInfo.mCategories);
        dest.writeList(mProductInfo.mGroups);
        dest.writeList(mProductInfo.mTypes);
        dest.writeLong(mPOSInfo.mCategoryId);
        dest.writeLong(mPOSInfo.mGroupId);
        dest.writeLong(mPOSInfo.mTypeId);
        dest.writeString(mUPLIds);
        dest.writeTypedList(mEUFilterEntries == null ? null : new ArrayList<>(mEUFilterEntries));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListStateHolder> CREATOR = new Creator<ListStateHolder>() {
        @Override
        public ListStateHolder createFromParcel(Parcel in) {
            return new ListStateHolder(in);
        }

        @Override
        public ListStateHolder[] newArray(int size) {
            return new ListStateHolder[size];
        }
    };
}
