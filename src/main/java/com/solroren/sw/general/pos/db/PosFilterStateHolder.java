/*
 * Holds the filter and sort settings of a point-of-sale list and carries them across Android
 * parcels. Callers change the state through setters and read it back through getters. The string
 * fields hold ready-made query fragments, and getSortingString returns one of two ORDER BY
 * fragments. writeToParcel and the Parcel constructor must write and read the fields in the same
 * order. The two column sort types are kept mutually exclusive but exist in memory only.
 */
package com.solroren.sw.general.pos.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.enums.EPOSFilterValue;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;

public class PosFilterStateHolder implements Parcelable
{
	/**
	 * A value of -1 in any of these four ids means no restriction on that dimension; the
	 * no-argument constructor and resetDefaultFiltering both use them.
	 */
	public static final int CATEGORIES_ALL = -1;
	public static final int GROUPS_ALL = -1;
	public static final int TYPES_ALL = -1;
	public static final int BRANDS_ALL = -1;

	/**
	 * Both sort fragments are padded with spaces so they can be spliced into a query string
	 * without extra separators; setMKSortingString switches between them.
	 */
	private static final String DEFAULT_SORTING = " DefaultSortOrder ASC,POS_Name ASC ";
	private static final String MK_SORTING = " IsInvent DESC, IsConcurrent, POSType_Name ";
	/**
	 * Neither constructor sets this, so it starts false until setPosTypeFilterOn is called.
	 */
	private boolean mPosTypeFilterOn;

	// Sorting
	private eSortType mUplSortType = eSortType.eOff;
	private eSortType mPOSNameSortType = eSortType.eOff;

	private long mCategoryId;
	private long mGroupId;
	private long mTypeId;
	private boolean mHideNotInstalled;
    private boolean mHideNonRepairing;
	private int mBrandId;
	private EPOSFilterValue mInventoryMode;
	private String mSelections;
	private String mSearchFilter;
	private String mCustomFilter;
	private String mFavoritesFilter;
	private String mSortingString;
	private String mUplIds;
	private String mRulesFilterExpression;

	/**
	 * set state Setup For MK filter
	 */
	private boolean mSetupFilterEnabled;

	public PosFilterStateHolder(boolean hideNotInstalled, long category, long group, long type,
                                boolean hideNonRepairing, int brandId, EPOSFilterValue isVoil)
	{
		mHideNotInstalled = hideNotInstalled;
        mHideNonRepairing = hideNonRepairing;
		mCategoryId = category;
		mGroupId = group;
		mTypeId = type;
		mBrandId = brandId;
		mInventoryMode = isVoil;
		mSortingString = DEFAULT_SORTING;
		// The setup filter flag comes from the stored preference rather than a parameter, so two
		// holders built with the same arguments can differ.
		mSetupFilterEnabled = Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get();
	}

	public PosFilterStateHolder()
	{
		this(false, CATEGORIES_ALL, GROUPS_ALL, TYPES_ALL, false, BRANDS_ALL, EPOSFilterValue.eAll);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the Parcel constructor exactly; a new field has to be
		// added at the same position in both.
		dest.writeByte((byte) (mHideNotInstalled ? 1 : 0));
        dest.writeByte((byte) (mHideNonRepairing ? 1 : 0));
		dest.writeLong(mCategoryId);
		dest.writeLong(mGroupId);
		dest.writeLong(mTypeId);

		dest.writeInt(mBrandId);
		dest.writeInt(mInventoryMode.getId());

		dest.writeByte((byte) (mPosTypeFilterOn ? 1 : 0));

		// Each nullable string is preceded by an int marker, 1 when present and 0 when null, so
		// the reader knows whether a string follows. For example, a null mSelections writes only
		// 0, and the reader leaves the field null.
		if (mSelections != null) {
			dest.writeInt(1);
			dest.writeString(mSelections);
		} else {
			dest.writeInt(0);
		}

		if (mSearchFilter != null) {
			dest.writeInt(1);
			dest.writeString(mSearchFilter);
		} else {
			dest.writeInt(0);
		}

		if (mSortingString != null) {
			dest.writeInt(1);
			dest.writeString(mSortingString);
		} else {
			dest.writeInt(0);
		}

		if (mUplIds != null) {
			dest.writeInt(1);
			dest.writeString(mUplIds);
		} else {
			dest.writeInt(0);
		}

		if (mCustomFilter != null) {
			dest.writeInt(1);
			dest.writeString(mCustomFilter);
		} else {
			dest.writeInt(0);
		}
		if (mFavoritesFilter != null) {
			dest.writeInt(1);
			dest.writeString(mFavoritesFilter);
		} else {
			dest.writeInt(0);
		}

		if (mRulesFilterExpression != null) {
			dest.writeInt(1);
			dest.writeString(mRulesFilterExpression);
		} else {
			dest.writeInt(0);
		}

		dest.writeByte((byte) (mSetupFilterEnabled ? 1 : 0));
	}

	public static final Parcelable.Creator<PosFilterStateHolder> CREATOR = new Parcelable.Creator<PosFilterStateHolder>() {
		public PosFilterStateHolder createFromParcel(Parcel in) {
			return new PosFilterStateHolder(in);
		}

		public PosFilterStateHolder[] newArray(int size) {
			return new PosFilterStateHolder[size];
		}
	};

	protected PosFilterStateHolder(Parcel in)
	{
		mHideNotInstalled = in.readByte() != 0;
        mHideNonRepairing = in.readByte() != 0;
		mCategoryId = in.readLong();
		mGroupId = in.readLong();
		mTypeId = in.readLong();

		mBrandId = in.readInt();
		// The inventory mode travels as its id and is looked up again here, mirroring getId in
		// writeToParcel.
		mInventoryMode = EPOSFilterValue.getItemById(in.readInt());

		mPosTypeFilterOn = in.readByte() != 0;

		// Reads the presence marker written by writeToParcel. The string is consumed only when the
		// marker is positive, which keeps every later read aligned with what was written.
		if(in.readInt() > 0)
		{
			mSelections = in.readString();
		}

		if(in.readInt() > 0)
		{
			mSearchFilter = in.readString();
		}

		if(in.readInt() > 0)
		{
			mSortingString = in.readString();
		}

		if(in.readInt() > 0)
		{
			mUplIds = in.readString();
		}
		if(in.readInt() > 0)
		{
			mCustomFilter = in.readString();
		}
		if(in.readInt() > 0)
		{
			mFavoritesFilter = in.readString();
		}
		if(in.readInt() > 0)
		{
			mRulesFilterExpression = in.readString();
		}

		mSetupFilterEnabled = in.readByte() != 0;
	}

	/**
	 * Restores the four ids to their ALL values and clears the flags and the UPL, custom,
	 * favorites and rules filters. Selections, search text, the sorting string, the POS type flag
	 * and the sort types are left unchanged.
	 */
	public void resetDefaultFiltering()
	{
		mCategoryId = CATEGORIES_ALL;
		mGroupId = GROUPS_ALL;
		mTypeId = TYPES_ALL;
		mBrandId = BRANDS_ALL;
		mInventoryMode = EPOSFilterValue.eAll;
		mUplIds = null;
        mHideNonRepairing = false;
		mHideNotInstalled = false;
		mSetupFilterEnabled = false;
		mCustomFilter = null;
		mFavoritesFilter = null;
		mRulesFilterExpression = null;
	}

	public void setCategoryId(long id)
	{
		mCategoryId = id;
	}

	public void setGroupId(long id)
	{
		mGroupId = id;
	}

	public void setTypeId(long id)
	{
		mTypeId = id;
	}

    public void setHideNonRepairing(boolean hide_non_repairing) {
        mHideNonRepairing = hide_non_repairing;
    }

	public void setBrandId(int id)
	{
		mBrandId = id;
	}

	public void setInventoryMode(EPOSFilterValue is_voil)
	{
		mInventoryMode = is_voil;
	}

	public void setPosTypeFilterOn(boolean on)
	{
		mPosTypeFilterOn = on;
	}

	public boolean isHideNotInstalled()
	{
		return mHideNotInstalled;
	}

	public long getCategoryId()
	{
		return mCategoryId;
	}

	public long getGroupId()
	{
		return mGroupId;
	}

	public long getTypeId()
	{
		return mTypeId;
	}

    public boolean isHideNonRepairing() {
        return mHideNonRepairing;
    }

	public int getBrandId()
	{
		return mBrandId;
	}

	public EPOSFilterValue getInventoryMode()
	{
		return mInventoryMode;
	}

	public boolean getPosTypeFilterOn()
	{
		return mPosTypeFilterOn;
	}

	public void setSelectedUplIds(String ids)
	{
		mUplIds = ids;
	}

	public String getSelectedUplIds()
	{
		return mUplIds;
	}

	public void setHideNonInstalled(boolean isHide)
	{
		mHideNotInstalled = isHide;
	}

	public String getSearchFilter()
	{
		return mSearchFilter;
	}

	public String getCustomFilter()
	{
		return mCustomFilter;
	}

	public String getFavoritesFilter()
	{
		return mFavoritesFilter;
	}

	public void setSearchFilter(String filter)
	{
		mSearchFilter = filter;
	}

	public void setCustomFilter(String filter)
	{
		mCustomFilter = filter;
	}

	public void setFavoritesFilter(String filter)
	{
		mFavoritesFilter = filter;
	}

	public String getRulesFilterExpression() {
		return mRulesFilterExpression;
	}

	public void setRulesFilterExpression(String mRulesFilter) {
		this.mRulesFilterExpression = mRulesFilter;
	}

	public String getSelections()
	{
		return mSelections;

	}

	public void setSelections(String selections)
	{
		mSelections = selections;

	}

	/**
	 * Passing true selects the MK ordering fragment, and false selects the default fragment.
	 */
	public void setMKSortingString(boolean isMkSorting)
	{
		if (isMkSorting)
		{
			mSortingString = MK_SORTING;
		} else
		{
			mSortingString = DEFAULT_SORTING;
		}
	}

	public String getSortingString()
	{
		return mSortingString;
	}

	public void setSetupFilterEnabled(boolean isEnabled)
	{
		mSetupFilterEnabled = isEnabled;
	}

	public boolean isSetupFilterEnabled()
	{
		return mSetupFilterEnabled;
	}

	public void resetSort()
	{
		mUplSortType = eSortType.eOff;
		mPOSNameSortType = eSortType.eOff;
	}

	/**
	 * Choosing a POS name sort turns the UPL sort off, and setUplSortType does the reverse, so
	 * only one column drives ordering.
	 */
	public void setPOSNameSortType(eSortType sortType)
	{
		mPOSNameSortType = sortType;
		mUplSortType = eSortType.eOff;
	}

	public void setUplSortType(eSortType sortType)
	{
		mUplSortType = sortType;
		mPOSNameSortType = eSortType.eOff;
	}

	public eSortType getUplSortType()
	{
		return mUplSortType;
	}

	public eSortType getPOSNameSortType()
	{
		return mPOSNameSortType;
	}
}
