/*
 * Builds SQL fragments that narrow a presentation query by presentation type, outlet network,
 * outlet classification and outlet group level, plus a separate visibility HAVING clause, and
 * carries those settings through Android parcels. Each setter stores its raw value and rebuilds
 * its fragment at once, and tuneFilter replays every setter after a reset or after reading a
 * parcel. complexFilter joins the AND fragments, while getVisible returns the HAVING clause on its
 * own. FILTER_IGNORE, or an empty classification string, means that criterion adds no condition.
 */
package com.solroren.sw.general.presentations.presentation.filter

import android.os.Parcel
import android.os.Parcelable
import com.solroren.sw.general.presentations.presentation.adapter.OutletGroupMultyLevelAdapter

class PresentationsFilter() : Parcelable {

    companion object {
        /**
         * Int.MIN_VALUE marks an int criterion as unset. Any other value, including 0 or a
         * negative number, produces a condition.
         */
        const val FILTER_IGNORE = Int.MIN_VALUE

        @JvmField
        val CREATOR: Parcelable.Creator<PresentationsFilter> =
            object : Parcelable.Creator<PresentationsFilter> {
                override fun createFromParcel(source: Parcel): PresentationsFilter {
                    return PresentationsFilter(source)
                }

                override fun newArray(size: Int): Array<PresentationsFilter?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Reads values in the same order writeToParcel writes them: an int array of network, type and
     * visible, the mode flag as 1 or 0, the classification, then the group. The fragment strings
     * are not parceled, so tuneFilter rebuilds them from these values.
     */
    constructor(parcel: Parcel) : this() {
        val ints = IntArray(3)
        parcel.readIntArray(ints)
        mTaskNetworkInt = ints[0]
        mTypeFilter = ints[1]
        mTypeVisible = ints[2]
        mOutletToSubtypeManyToManyMode = parcel.readInt() == 1
        // A null string read back becomes empty, which turns the classification filter off.
        mTypeClassification = parcel.readString() ?: ""
        mGroup =
            parcel.readParcelable(OutletGroupMultyLevelAdapter.OutletGroupValueModel::class.java.classLoader)
        tuneFilter()
    }

    fun resetFilters() {
        mTypeFilter = FILTER_IGNORE
        mTypeVisible = FILTER_IGNORE
        mTypeClassification = ""
        mTaskNetworkInt = FILTER_IGNORE
        mOutletToSubtypeManyToManyMode = false
        mGroup = null
        tuneFilter()
    }

    /**
     * setGroupFilter goes last and receives mGroup and the mode flag, which it assigns back to the
     * same fields.
     */
    private fun tuneFilter() {
        setVisible(mTypeVisible)
        setType(mTypeFilter)
        setNetworks(mTaskNetworkInt)
        setClassification(mTypeClassification)
        setGroupFilter(mGroup, mOutletToSubtypeManyToManyMode)
    }

    private var mTypeFilter = FILTER_IGNORE
    private var mTypeVisible = FILTER_IGNORE
    private var mTypeClassification = ""
    private var mGroups = ""
    private var mNetworks = ""
    private var mType = ""
    private var mClassification = ""
    private var mVisible = ""

    /**
     * mVisible is left out because it is a HAVING clause, not an AND condition. Example: type 2
     * alone gives " AND p.Type=2 ".
     */
    val complexFilter: String
        get() = mGroups + mNetworks + mType + mClassification

    /**
     * The row is chosen by mode: 0 goes through tblOutletsUncut.OLSubType_Id and 1 through
     * tblOutletSubTypeLinks. The column is chosen by depth: group, type or subtype. "[id]" is
     * replaced in updateGroup.
     */
    private val SQL_CLASSIFICATION_FILTER = arrayOf(
        arrayOf(
            " AND p.PresentationId IN(SELECT DISTINCT ps.PresentationId " +
                    "FROM tblOutletTypes t, tblOutletSubTypes st, tblOutletsUncut o, tblPresentationSubjects ps " +
                    "WHERE t.OLGroup_Id=[id] AND t.OLType_Id=st.OLType_Id AND st.OLSubType_Id=o.OLSubType_Id " +
                    "AND ps.ItemTypeId=0 " +
                    "AND ps.ItemId=o.Ol_id) ",
            " AND p.PresentationId IN(SELECT DISTINCT ps.PresentationId " +
                    "FROM tblOutletSubTypes st, tblOutletsUncut o, tblPresentationSubjects ps " +
                    "WHERE st.OLType_Id=[id] AND st.OLSubType_Id=o.OLSubType_Id " +
                    "AND ps.ItemTypeId=0 " +
                    "AND ps.ItemId=o.Ol_id) ",
            " AND p.PresentationId IN(SELECT DISTINCT ps.PresentationId " +
                    "FROM tblOutletsUncut o, tblPresentationSubjects ps " +
                    "WHERE o.OLSubType_Id=[id] AND ps.ItemTypeId=0 " +
                    "AND ps.ItemId=o.Ol_id) "
        ),
        arrayOf(
            " AND p.PresentationId IN(SELECT DISTINCT ps.PresentationId " +
                    "FROM tblOutletTypes t, tblOutletSubTypes st, tblOutletSubTypeLinks sl, tblPresentationSubjects ps " +
                    "WHERE t.OLGroup_Id=[id] AND t.OLType_Id=st.OLType_Id AND st.OLSubType_Id=sl.OLSubType_Id " +
                    "AND ps.ItemTypeId=0 " +
                    "AND ps.ItemId=sl.Ol_id) ",
            " AND p.PresentationId IN(SELECT DISTINCT ps.PresentationId " +
                    "FROM tblOutletSubTypes st, tblOutletSubTypeLinks sl, tblPresentationSubjects ps " +
                    "WHERE st.OLType_Id=[id] AND st.OLSubType_Id=sl.OLSubType_Id " +
                    "AND ps.ItemTypeId=0 " +
                    "AND ps.ItemId=sl.Ol_id) ",
            " AND p.PresentationId IN(SELECT DISTINCT ps.PresentationId " +
                    "FROM tblOutletSubTypeLinks sl, tblPresentationSubjects ps " +
                    "WHERE sl.OLSubType_Id=[id] AND ps.ItemTypeId=0 " +
                    "AND ps.ItemId=sl.Ol_id) "
        )
    )

    private var mTaskNetworkInt = FILTER_IGNORE
    private var mOutletToSubtypeManyToManyMode = false
    private var mGroup: OutletGroupMultyLevelAdapter.OutletGroupValueModel? = null

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so every field above
     * already has its initial value when resetFilters runs.
     */
    init {
        resetFilters()
    }

    /**
     * The number of ids picks the column, and only the last id is substituted. Example:
     * updateGroup(4, 7) picks column 1 and yields "st.OLType_Id=7". Zero ids, or more than three,
     * clear the fragment. A null last id is inserted as the text null.
     */
    private fun updateGroup(vararg ids: Int?) {
        mGroups = if (ids.size in 1..3) {
            // select desired SQL filter for selected level and mode
            SQL_CLASSIFICATION_FILTER[if (mOutletToSubtypeManyToManyMode) 1 else 0][ids.size - 1]
            // substitute id in sql filter
                .replace("[id]", ids[ids.size - 1].toString(), false)
        } else ""
    }


    /**
     * The network id is concatenated directly into the subquery. Example: 5 gives
     * "o.Network_ID=5".
     */
    fun setNetworks(taskNetworkInt: Int) {
        mTaskNetworkInt = taskNetworkInt

        // Filter by networks
        mNetworks = if (mTaskNetworkInt != FILTER_IGNORE) {
            (" AND PresentationId IN(SELECT DISTINCT ps.PresentationId" +
                    " FROM tblOutletsUncut o, tblPresentationSubjects ps" +
                    " WHERE o.Network_ID=" + mTaskNetworkInt
                    + " AND ps.ItemTypeId = 0 AND ps.ItemId=o.Ol_id) ")
        } else ""
    }

    fun setType(type: Int) {

        mTypeFilter = type

        // Filter by presentation Type
        mType = if (mTypeFilter != FILTER_IGNORE)
            " AND p.Type=$mTypeFilter " else ""
    }


    /**
     * The string is inserted verbatim inside IN (...), so a value like "3,8" becomes
     * ClassificationId IN (3,8). Ol_id is cast to TEXT before it is joined on ps.ItemId.
     */
    fun setClassification(classification: String) {
        mTypeClassification = classification
        // Filter by presentation classification
        mClassification = if (mTypeClassification.isNotEmpty()) (" AND p.PresentationId IN "
                + "(SELECT DISTINCT ps.PresentationId "
                + "FROM (SELECT DISTINCT CAST(Ol_id as TEXT) id FROM tblOutletClassificationLinks "
                + "WHERE ClassificationId IN (" + mTypeClassification + ")) cl, "
                + "tblPresentationSubjects ps "
                + "WHERE ps.ItemTypeId=0 AND ps.ItemId=cl.id) ") else ""
    }

    /**
     * max over the comparison cfv.DateTo > cf.Dlm is 1 when any row in the group satisfies it.
     * ifnull turns a missing value into 0, and the result is compared with the given value. The
     * aliases cfv and cf, and the grouping, must come from the enclosing query.
     */
    fun setVisible(visible: Int) {
        mTypeVisible = visible
        mVisible = if (visible != FILTER_IGNORE)
            "HAVING ifnull(max(cfv.DateTo > cf.Dlm), 0)=$mTypeVisible " else ""
    }

    fun getVisible(): String {
        return mVisible
    }


    /**
     * Only the raw values are written. Their order must match the parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeIntArray(intArrayOf(mTaskNetworkInt, mTypeFilter, mTypeVisible))
        dest.writeInt(if (mOutletToSubtypeManyToManyMode) 1 else 0)
        dest.writeString(mTypeClassification)
        dest.writeParcelable(mGroup as Parcelable?, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Level 0 or a null value clears the group fragment. Levels 1 to 3 pass ancestor ids followed
     * by this id, so the depth selects the SQL column. For any other level, mGroup and the mode
     * are still stored, but mGroups keeps its previous text.
     */
    fun setGroupFilter(
        filterValue: OutletGroupMultyLevelAdapter.OutletGroupValueModel?,
        marsMode: Boolean
    ) {
        mOutletToSubtypeManyToManyMode = marsMode
        mGroup = filterValue
        if (filterValue == null) {
            updateGroup()
            return
        }
        when (filterValue.level) {
            0 -> updateGroup()
            1 -> updateGroup(filterValue.id?.toInt())
            2 -> updateGroup(filterValue.mGroup, filterValue.id?.toInt())
            3 -> updateGroup(filterValue.mGroup, filterValue.mType, filterValue.id?.toInt())
            else -> {
            }
        }
    }

    /**
     * Returns only complexFilter, so the visibility clause is not part of this string.
     */
    override fun toString(): String {
        return complexFilter
    }
}
