/*
 * Builds the SQL condition text that narrows a task list, and carries that filter state between
 * Android components through a Parcel. Each criterion is kept twice: as a raw value (an int, a
 * string or a group model) and as a ready SQL fragment that starts with " AND". The result is
 * meant to follow an existing WHERE condition over the aliases o, tt and tc. Every setter stores
 * its raw value and rebuilds its fragment at once, and getComplexFilter only concatenates the
 * fragments. The Parcel carries only raw values, so the parcel constructor, like resetFilters,
 * runs tuneFilter to regenerate all fragments from them.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletAltClassificationGroupMultyLevel;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletGroupMultyLevelAdapter;

public class TasksFilter implements Parcelable {
    /**
     * FILTER_IGNORE is 0x80000000, which equals Integer.MIN_VALUE; any int criterion holding it
     * produces an empty fragment. The status constants are the values setTaskStatus recognizes.
     */
    public static final int FILTER_IGNORE = 0x80000000,
                            TASK_STATUS_FILTER_NOT_EXECUTED = 2,
                            TASK_STATUS_FILTER_EXECUTED = 3,
                            TASK_STATUS_FILTER_NOT_CONFIRMED = 4,
                            TASK_STATUS_FILTER_CONFIRMED = 5;

    /**
     * Fixed status clauses picked by setTaskStatus; each one requires tt.Status = 2 and then tests
     * tc.Executed, and all but the first also test Confirmed.
     */
    private static final String FILTER_EXEC_NO = " AND tt.Status = 2 AND (tc.Executed != 2 OR tc.Executed ISNULL) ",
                                FILTER_EXEC_YES = " AND tt.Status = 2 AND tc.Executed = 2 AND Confirmed = 0 ",
                                FILTER_CONFIRM_YES = " AND tt.Status = 2 AND tc.Executed = 2 AND Confirmed = 2",
                                FILTER_CONFIRM_NO = " AND tt.Status = 2 AND tc.Executed = 2 AND Confirmed = 1";
    /**
     * SQL fragments appended verbatim by getComplexFilter; each is either empty or begins with a
     * space and AND. They must be non-null before that call, since StringBuilder appends a null
     * String as the text "null".
     */
    private String mTodayTasks;
    private String mTaskType;
    private String mTaskStatus;
    private String mGeography;
    private String mGroups;
    private String mNetworks;
    private String mAltClassifications;
    private String mFormats;
    private String mProximity;
    private String mSegment;
    private String mOutletAltClassGroup;
    private String mOutletNetworkTier;
    private String mOutletExternalFormat;

    /**
     * Raw criterion values that the fragments are built from and that writeToParcel stores;
     * FILTER_IGNORE means the criterion is off.
     */
    private int mTaskTypeInt;
    private int mTaskStatusInt;
    private int mTaskNetworkInt;
    private int mTaskAltClassificInt;
    private int mTaskFormatsInt;
    private int mTaskProximityInt;
    private int mTaskSegmentInt;
    private int mTaskOutletAltClassGroup;
    private int mTaskNetworkTierInt;
    private int mTaskExternalFormat;
    private String mTaskGeographyStr;
    /**
     * No setter turns these three into fragments; getComplexFilter reads them directly and skips
     * each one that is null or empty.
     */
    private String mCustomFilter;
    private String mFavoritesFilter;
    private String mLastSoldFilter;
    private OutletGroupMultyLevelAdapter.OutletGroupValueModel mGroup;
    private OutletAltClassificationGroupMultyLevel.OutletGroupValueModel mAltClassific;
    private boolean mOutletToSubtypeManyToManyMode;
    private boolean mTodayTasksBool;

    /**
     * Indexed by position in updateAltClassGroup: index 0 tests the alt group id and index 1 adds
     * the alt type id.
     */
    private static final String[] mSqlAltType = new String[] {
            " oag.OAGroup_Id=",
            " AND ocl.OAType_Id="
    };

    /**
     * Calling resetFilters here fills every fragment, so getComplexFilter never meets a null
     * fragment on a new instance.
     */
    public TasksFilter() {
        resetFilters();
    }

    /**
     * Turns the int criteria off and clears the strings and models, then lets tuneFilter rebuild
     * each fragment as an empty string.
     */
    public void resetFilters() {
        mTodayTasksBool = false;
        mTaskStatusInt = FILTER_IGNORE;
        mTaskTypeInt = FILTER_IGNORE;
        mTaskGeographyStr = null;
        mCustomFilter = null;
        mTaskNetworkInt = FILTER_IGNORE;
        mTaskAltClassificInt = FILTER_IGNORE;
        mTaskFormatsInt = FILTER_IGNORE;
        mTaskProximityInt = FILTER_IGNORE;
        mTaskSegmentInt = FILTER_IGNORE;
        mTaskNetworkTierInt = FILTER_IGNORE;
        mTaskExternalFormat = FILTER_IGNORE;
        mOutletToSubtypeManyToManyMode = false;
        mGroup = null;
        mAltClassific = null;
        mFavoritesFilter = null;
        mLastSoldFilter = null;
        tuneFilter();
    }

    /**
     * Re-runs each setter with its own stored value so the fragment strings match the raw fields;
     * needed after the raw fields are assigned directly, as in resetFilters and the parcel
     * constructor.
     */
    private void tuneFilter() {
        setTodayTasks(mTodayTasksBool);
        setTaskType(mTaskTypeInt);
        setTaskStatus(mTaskStatusInt);
        setGeography(mTaskGeographyStr);
        setNetworks(mTaskNetworkInt);
        setAltClassType(mTaskAltClassificInt);
        setFormat(mTaskFormatsInt);
        setProximity(mTaskProximityInt);
        setOutletSegment(mTaskSegmentInt);
        setNetworkTier(mTaskNetworkTierInt);
        setExternalFormat(mTaskExternalFormat);
        setGroupFilter(mGroup, mOutletToSubtypeManyToManyMode);
        setAltClassFilter(mAltClassific);
    }

    /**
     * Joins the fragments in a fixed order, then adds the custom and favorites text as given, each
     * after a space, so those strings must carry their own leading AND.
     */
    public String getComplexFilter() {
        StringBuilder query = new StringBuilder();
        query
                .append(mTodayTasks)
                .append(mTaskType)
                .append(mTaskStatus)
                .append(mGeography)
                .append(mGroups)
                .append(mNetworks)
                .append(mAltClassifications)
                .append(mFormats)
                .append(mProximity)
                .append(mSegment)
                .append(mOutletAltClassGroup)
                .append(mOutletNetworkTier)
                .append(mOutletExternalFormat);

        if (!TextUtils.isEmpty(mCustomFilter))
            query
                    .append(' ')
                    .append(mCustomFilter);

        if (!TextUtils.isEmpty(mFavoritesFilter))
            query
                    .append(' ')
                    .append(mFavoritesFilter);

        // mLastSoldFilter is dropped into the IN( ) list unchanged, so it has to be a list of type
        // ids; for example "1,3" gives "... LastSoldOutletType_Id IN(1,3))".
        if (!TextUtils.isEmpty(mLastSoldFilter))
            query
                    .append(' ')
                    .append(" AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))"
                            .replace("[outletId]", "o.OL_Id")
                            .replace("[lastSoldTypes]", mLastSoldFilter));

        return query.toString();
    }

    public String getCustomFilter() {
        return mCustomFilter;
    }

    /**
     * The scalar subquery yields 1 when the outlet's route has a calculated day whose Date or
     * NextDate equals today's julian day, and NULL otherwise, so the AND drops outlets with no
     * such day.
     */
    public void setTodayTasks(boolean state) {
        mTodayTasksBool = state;
        mTodayTasks = state ?
                " AND (SELECT 1 FROM tblOutletRoutes ro INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = ro.Route_Id WHERE ro.OL_Id = o.OL_Id AND (rcd.Date = julianday(CURRENT_DATE) OR rcd.NextDate = julianday(CURRENT_DATE))) " : "";
    }

    /**
     * Three cases: FILTER_IGNORE gives no clause, -1 selects tasks with no type (IS NULL), and any
     * other value is compared directly, e.g. 7 gives " AND tt.TaskType_ID = 7 ".
     */
    public void setTaskType(int type) {
        mTaskTypeInt = type;
        mTaskType = type == FILTER_IGNORE ? ""
                : type != -1
                    ? " AND tt.TaskType_ID = " + mTaskTypeInt + " " : " AND tt.TaskType_ID IS NULL ";
    }

    /**
     * Each of the four status constants picks one fixed clause; any other value, FILTER_IGNORE
     * included, clears the status clause.
     */
    public void setTaskStatus(int status) {
        mTaskStatusInt = status;
        switch (status) {
            case TASK_STATUS_FILTER_NOT_EXECUTED:
                mTaskStatus = FILTER_EXEC_NO;
                break;
            case TASK_STATUS_FILTER_EXECUTED:
                mTaskStatus = FILTER_EXEC_YES;
                break;
            case TASK_STATUS_FILTER_NOT_CONFIRMED:
                mTaskStatus = FILTER_CONFIRM_YES;
                break;
            case TASK_STATUS_FILTER_CONFIRMED:
                mTaskStatus = FILTER_CONFIRM_NO;
                break;
            default:
                mTaskStatus = "";
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: a ten-int array, four strings,
     * two booleans as ints, then two parcelables. Changing either side alone misaligns everything
     * read after it.
     */
    public TasksFilter(Parcel in) {
        int[] ints = new int[10];
        in.readIntArray(ints);
        mTaskTypeInt = ints[0];
        mTaskStatusInt = ints[1];
        mTaskNetworkInt = ints[2];
        mTaskAltClassificInt = ints[3];
        mTaskFormatsInt = ints[4];
        mTaskProximityInt = ints[5];
        mTaskSegmentInt = ints[6];
        mTaskOutletAltClassGroup = ints[7];
        mTaskNetworkTierInt = ints[8];
        mTaskExternalFormat = ints[9];

        mTaskGeographyStr = in.readString();
        mCustomFilter = in.readString();
        mFavoritesFilter = in.readString();
        mLastSoldFilter = in.readString();
        mOutletToSubtypeManyToManyMode = in.readInt() == 1;
        mTodayTasksBool = in.readInt() == 1;
        mGroup = in.readParcelable(OutletGroupMultyLevelAdapter.OutletGroupValueModel.class.getClassLoader());
        mAltClassific = in.readParcelable(OutletAltClassificationGroupMultyLevel.OutletGroupValueModel.class.getClassLoader());
        // Fragments are not in the Parcel, so they are rebuilt here from the restored raw values.
        tuneFilter();
    }

    /**
     * Used by the Android framework to recreate instances from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TasksFilter createFromParcel(Parcel in) {
            return new TasksFilter(in);
        }

        @Override
        public TasksFilter[] newArray(int size) {
            return new TasksFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order here is the index order the Parcel constructor reads back, and its
        // length must stay 10 to match the array allocated there.
        dest.writeIntArray(new int[] {
            mTaskTypeInt,
            mTaskStatusInt,
            mTaskNetworkInt,
            mTaskAltClassificInt,
            mTaskFormatsInt,
            mTaskProximityInt,
            mTaskSegmentInt,
            mTaskOutletAltClassGroup,
            mTaskNetworkTierInt,
            mTaskExternalFormat
        });
        dest.writeString(mTaskGeographyStr);
        dest.writeString(mCustomFilter);
        dest.writeString(mFavoritesFilter);
        dest.writeString(mLastSoldFilter);
        dest.writeInt(mOutletToSubtypeManyToManyMode ? 1 : 0);
        dest.writeInt(mTodayTasksBool ? 1 : 0);
        dest.writeParcelable(mGroup, flags);
        dest.writeParcelable(mAltClassific, flags);
    }

    /**
     * A null id turns the geography filter off. Otherwise an outlet matches if it belongs to the
     * chosen geography node or any node beneath it, found by a TreeNodeHierarchy that starts with
     * the chosen node's hierarchy string.
     */
    public void setGeography(String geo) {
        mTaskGeographyStr = geo;
        if (mTaskGeographyStr == null)
            mGeography = "";
        else {
            // quotes are doubled so the id stays inside the SQL string literal
            String geographyId = mTaskGeographyStr.replace("'", "''");
            // The preference decides the link: through the territories table by outlet id, or
            // directly by the outlet's own GeographyId.
            if (Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get()) {
                mGeography = " AND o.Ol_id IN(SELECT DISTINCT t.Ol_id FROM tblGeography g, tblGeography gs, tblGeographyTerritories t WHERE " +
                    "g.GeographyId='" + geographyId + "' AND gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%' AND gs.GeographyId=t.GeographyId)";
            } else {
                mGeography = " AND o.GeographyId IN(SELECT gs.GeographyId FROM tblGeography g, tblGeography gs WHERE " +
                    "g.GeographyId='" + geographyId + "' AND gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%')";
            }
        }
    }

    /*
    Set group filter
     */
    private static final String[][] SQL_CLASSIFICATION_FILTER = new String[][] {
        {
            " AND o.OLSubType_Id IN(SELECT st.OLSubType_Id FROM tblOutletTypes t, tblOutletSubTypes st WHERE t.OLGroup_Id=[id] AND t.OLType_Id=st.OLType_Id) ",
            " AND o.OLSubType_Id IN(SELECT DISTINCT OLSubType_Id FROM tblOutletSubTypes WHERE OLType_Id=[id]) ",
            " AND o.OLSubType_Id=[id] "
        },

        {
            " AND o.OL_Id IN(SELECT DISTINCT sl.Ol_id FROM tblOutletTypes t, tblOutletSubTypes st, tblOutletSubTypeLinks sl WHERE t.OLGroup_Id=[id] AND t.OLType_Id=st.OLType_Id AND st.OLSubType_Id=sl.OLSubType_Id) ",
            " AND o.OL_Id IN(SELECT DISTINCT sl.Ol_id FROM tblOutletSubTypes st, tblOutletSubTypeLinks sl WHERE st.OLType_Id=[id] AND st.OLSubType_Id=sl.OLSubType_Id) ",
            " AND o.OL_Id IN(SELECT DISTINCT Ol_id FROM tblOutletSubTypeLinks WHERE OLSubType_Id=[id]) "
        }
    };

    /**
     * Picks a clause from SQL_CLASSIFICATION_FILTER: the row by many-to-many mode, the column by
     * how many ids were passed (1 group, 2 type, 3 subtype), and only the last id goes into [id].
     * Example: ids (4, 17) in normal mode give " AND o.OLSubType_Id IN(SELECT DISTINCT
     * OLSubType_Id FROM tblOutletSubTypes WHERE OLType_Id=17) ". No ids, or more than three, clear
     * the group clause.
     */
    private void updateGroup(Integer... ids) {
        int count = ids.length;
        if (count > 0 && count < 4) {
            int mode = mOutletToSubtypeManyToManyMode ? 1 : 0;
            mGroups = SQL_CLASSIFICATION_FILTER[mode][count - 1].replace("[id]", Integer.toString(ids[count - 1]));
        }
        else
            mGroups = "";
    }
    /*
    End set group filter
     */

    public void setNetworks(int networkId) {
        // FILTER_IGNORE clears the clause; e.g. 12 gives " AND o.Network_ID=12 ".
        mTaskNetworkInt = networkId;
        mNetworks = mTaskNetworkInt != FILTER_IGNORE ?
                " AND o.Network_ID=" + mTaskNetworkInt + " " : "";
    }

    /**
     * Keeps outlets linked to the given alt classification type in
     * tblOutletAltClassificationLinks.
     */
    public void setAltClassType(int type) {
        mTaskAltClassificInt = type;
        mAltClassifications = mTaskAltClassificInt != FILTER_IGNORE ?
                " AND o.OL_id IN(SELECT Ol_id FROM tblOutletAltClassificationLinks WHERE OAType_Id=" + mTaskAltClassificInt + ")" : "";
    }
    /**
     * Stored as is with no fragment built, so it takes effect at the next getComplexFilter call.
     */
    public void setCustomFilter(String filter) {
        mCustomFilter = filter;
    }

    public void setFavoritesFilter(String filter) {
        mFavoritesFilter = filter;
    }

    public void setLastSoldFilter(String filter) {
        mLastSoldFilter = filter;
    }

    /**
     * Keeps outlets that have the given format id in tblOutletFormats.
     */
    public void setFormat(int format) {
        mTaskFormatsInt = format;
        mFormats = mTaskFormatsInt != FILTER_IGNORE ?
                " AND o.OL_id IN(SELECT DISTINCT OL_id FROM tblOutletFormats WHERE Format_id = " + mTaskFormatsInt + ")" : "";
    }

    /**
     * Compares o.Proximity directly; the fragment has no trailing space, and the fragments that
     * follow it each begin with one or are empty.
     */
    public void setProximity(int proximity) {
        mTaskProximityInt = proximity;
        mProximity = mTaskProximityInt != FILTER_IGNORE ? " AND o.Proximity = " + mTaskProximityInt : "";
    }

    /**
     * Keeps outlets linked to the given segment in tblOutletSegmentLinks.
     */
    public void setOutletSegment(int segment) {
        mTaskSegmentInt = segment;
        mSegment = mTaskSegmentInt != FILTER_IGNORE ?
                " AND o.OL_id IN(SELECT DISTINCT OL_id FROM tblOutletSegmentLinks WHERE SegmentId = " + mTaskSegmentInt + ")" : "";
    }

    /**
     * The mode must be stored before updateGroup runs, because updateGroup reads it to choose the
     * row of clauses. A null group or level 0 clears the clause, and levels 1 to 3 pass the
     * ancestor ids plus the parsed node id, so a non-numeric id throws NumberFormatException. A
     * level outside 0 to 3 leaves the previous clause in place.
     */
    public void setGroupFilter(OutletGroupMultyLevelAdapter.OutletGroupValueModel group, boolean manyToManyMode) {
        mOutletToSubtypeManyToManyMode = manyToManyMode;
        mGroup = group;
        if (mGroup != null) {
            switch (mGroup.getLevel()) {
            case 0:
                updateGroup();
                break;
            case 1:
                updateGroup(Integer.parseInt(mGroup.getId()));
                break;
            case 2:
                updateGroup(mGroup.mGroup, Integer.parseInt(mGroup.getId()));
                break;
            case 3:
                updateGroup(mGroup.mGroup, mGroup.mType, Integer.parseInt(mGroup.getId()));
                break;
            }
        } else {
            updateGroup();
        }
    }

    /*
    Alt Classification Filter
     */
    private void updateAltClassGroup(Integer... ids) {
        // Starts empty so that no ids clears the clause. Otherwise each id is paired with
        // mSqlAltType at its position, skipping any that equals Integer.MIN_VALUE; e.g. (5, 9)
        // gives "... WHERE  oag.OAGroup_Id=5 AND ocl.OAType_Id=9)".
        mOutletAltClassGroup = "";
        if (ids.length > 0) {
            mOutletAltClassGroup = " AND o.OL_id IN(SELECT DISTINCT ocl.Ol_Id FROM tblOutletAltClassificationLinks ocl INNER JOIN tblOutletAltTypes oat ON oat.OAType_Id = ocl.OAType_Id INNER JOIN tblOutletAltGroups oag ON oag.OAGroup_Id = oat.OAGroup_Id WHERE ";
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] != Integer.MIN_VALUE) {
                    mOutletAltClassGroup = mOutletAltClassGroup + mSqlAltType[i] + ids[i];
                }
            }
            mOutletAltClassGroup = mOutletAltClassGroup + ")";
        }
    }

    /**
     * Level 1 filters by the alt group only, and level 2 passes the parent group and the parsed
     * type id. Null or level 0 clears the clause, and any other level leaves the previous fragment
     * unchanged.
     */
    public void setAltClassFilter(OutletAltClassificationGroupMultyLevel.OutletGroupValueModel group) {
        mAltClassific = group;
        if (mAltClassific != null) {
            switch (mAltClassific.getLevel()) {
                case 0:
                    updateAltClassGroup();
                    break;
                case 1:
                    updateAltClassGroup(Integer.parseInt(mAltClassific.getId()));
                    break;
                case 2:
                    updateAltClassGroup(mAltClassific.mParrent, Integer.parseInt(mAltClassific.getId()));
                    break;
            }
        } else {
            updateAltClassGroup();
        }
    }

    /**
     * Keeps outlets whose network belongs to the given tier in tblNetworkByNetworkTiers.
     */
    public void setNetworkTier(int networkTier) {
        mTaskNetworkTierInt = networkTier;
        mOutletNetworkTier = mTaskNetworkTierInt != FILTER_IGNORE ?
                " AND o.Network_Id IN(SELECT DISTINCT Network_Id FROM tblNetworkByNetworkTiers WHERE NetworkTier_ID=" + networkTier + ")" : "";
    }

    /**
     * FILTER_IGNORE clears the clause; other values compare o.ExternalFormat_ID directly.
     */
    public void setExternalFormat(int extFormat) {
        mTaskExternalFormat = extFormat;
        mOutletExternalFormat = mTaskExternalFormat != FILTER_IGNORE ?
                " AND o.ExternalFormat_ID=" + mTaskExternalFormat + " " : "";
    }

    /**
     * Returns the same SQL text as getComplexFilter, so string conversion yields the full
     * condition.
     */
    @Override
    public String toString() {
        return getComplexFilter();
    }
}
