/*
 * Supplies the rows of a geography tree filter, limited to geographies that hold outlets (or
 * geography territories when that preference is on) and, optionally, to a given list of outlet
 * ids. GeographyValueModel holds one tree node and can be carried through a Parcel or JSON.
 * DataProvider fills SQL templates by replacing bracketed placeholders, runs them through
 * makeArray and turns each result row into a model. getZeroNode builds and caches the top node,
 * getChildren loads the level below any node, and getItems and getParents answer lookups around a
 * chosen node.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MLMS mode Geography filter adapter
 */

public class GeographyMLMSFilterAdapter extends TreeAdapter<GeographyMLMSFilterAdapter.GeographyValueModel>{

    /**
     * olIdsScope is placed as is inside an IN (...) list, so it must already be a comma-separated
     * list of outlet ids; null or empty applies no outlet restriction.
     */
    public GeographyMLMSFilterAdapter(Context context, String olIdsScope) {
        super(context, new DataProvider(olIdsScope));
    }


    /**
     * One tree node: the geography id, its parent id, a display name, a 1-based depth and the
     * number of in-scope children. Expansion and selection state live only in memory.
     */
    public static class GeographyValueModel implements ITLWValueModel {
        @Column(id = true)
        private long mId;
        public boolean mIsExpanded = false;
        @Column(name = "GeographyName")
        private String mName;
        @Column(name = "ParentId")
        private String mParentId;
        @Column(name = "GeographyId")
        private String mGuid;
        @Column(name = "ChildCount")
        private int mChildCount;
        @Column(name = "Level")
        private int mLevel;
        public int mSelectedState;

        public GeographyValueModel() {
            // Clones keep this value, but the Parcel and JSON paths do not carry it, so a restored
            // model gets a fresh timestamp.
            mId = System.currentTimeMillis();
        }

        public GeographyValueModel(Cursor data) {
            this();
            mGuid = data.getString(data.getColumnIndex("GeographyId"));
            mName = data.getString(data.getColumnIndex("GeographyName"));
            // Every query aliases the parent column as ParentID; root rows select null here, so
            // hasParent is false for them.
            mParentId = data.getString(data.getColumnIndex("ParentID"));
            mLevel = data.getInt(data.getColumnIndex("Level"));
            mChildCount = data.getInt(data.getColumnIndex("ChildCount"));
        }

        /**
         * Reads must follow the exact order used by writeToParcel: name, id, parent id, then child
         * count, level.
         */
        private GeographyValueModel(Parcel input) {
            this();
            String strings[] = new String[3];
            input.readStringArray(strings);
            mName = strings[0];
            mGuid = strings[1];
            mParentId = strings[2];
            int ints[] = new int[2];
            input.readIntArray(ints);
            mChildCount = ints[0];
            mLevel = ints[1];
        }

        @Override
        public String getId() {
            return mGuid;
        }

        @Override
        public int getChildCount() {
            return mChildCount;
        }

        @Override
        public boolean hasParent() {
            return mParentId != null;
        }

        @Override
        public String getParentId() {
            return mParentId;
        }

        @Override
        public void setParentId(String aParentId) {
            mParentId = aParentId;
        }

        @Override
        public int getLevel() {
            return mLevel;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public void setExpanded(boolean aIsExpanded) {
            mIsExpanded = aIsExpanded;
        }

        @Override
        public boolean canExpand() {
            // A node offers expansion only while it has children and is not already open;
            // canCollapse is its exact opposite once it is open.
            return getChildCount() > 0 && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        @Override
        public ITLWValueModel clone() {
            GeographyValueModel objNew = new GeographyValueModel();
            objNew.mId = mId;
            objNew.mName = mName;
            objNew.mGuid = mGuid;
            objNew.mParentId = mParentId;
            objNew.mChildCount = mChildCount;
            objNew.mLevel = mLevel;
            objNew.mIsExpanded = mIsExpanded;
            objNew.mSelectedState = mSelectedState;
            return objNew;
        }

        @Override
        public int getSelectedState(){
            return mSelectedState;
        }

        @Override
        public void setSelectedState(int aState) {
            mSelectedState = aState;
        }

        @Override
        public boolean equals(Object other) {
            boolean result = false;
            // Only id, name and parent id are compared; level, child count, expansion and
            // selection do not affect equality.
            if (other != null && other instanceof GeographyValueModel){
                GeographyValueModel model = (GeographyValueModel) other;
                result = TextUtils.equals(mGuid, model.mGuid)
                        && TextUtils.equals(mName, model.mName)
                        && TextUtils.equals(mParentId, model.mParentId);
            }
            return result;
        }

        /* Parcelable realization */

        public static final Parcelable.Creator<GeographyValueModel> CREATOR = new Parcelable.Creator<GeographyValueModel>() {
            @Override
            public GeographyValueModel createFromParcel(Parcel in) {
                return new GeographyValueModel(in);
            }

            @Override
            public GeographyValueModel[] newArray(int size) {
                return new GeographyValueModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Expansion and selection state are not written, so a model rebuilt from a Parcel
            // starts collapsed with state 0.
            dest.writeStringArray(new String[]{mName, mGuid, mParentId});
            dest.writeIntArray(new int[]{mChildCount, mLevel});
        }

        /* end */

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject ob = new JSONObject();
            ob.put("GeographyName", mName);
            ob.put("GeographyId", mGuid);
            ob.put("ParentId", mParentId);
            ob.put("ChildCount", mChildCount);
            ob.put("Level", mLevel);
            return ob;
        }

        @Override
        public FilterValueModel parseModel(JSONObject aJsonValue) {
            // Builds a new model and leaves this one unchanged; a null object yields an empty
            // model, and missing keys fall back to the optString and optInt defaults.
            GeographyValueModel model = new GeographyValueModel();
            if (aJsonValue != null){
                model.mName = aJsonValue.optString("GeographyName");
                model.mGuid = aJsonValue.optString("GeographyId");
                model.mParentId = aJsonValue.isNull("ParentId") ? null : aJsonValue.optString("ParentId");
                model.mChildCount = aJsonValue.optInt("ChildCount");
                model.mLevel = aJsonValue.optInt("Level");
            }
            return model;
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }
    }

    static class DataProvider implements IDataProvider<GeographyValueModel> {

        private GeographyValueModel mGeographyValueModel;
        private String mOlIdsScope;

        public DataProvider(String olIdsScope) {
            mOlIdsScope = olIdsScope;
        }

        /**
         * Selects the given node plus every node whose TreeNodeHierarchy starts with the node's
         * own, ordered by stored Level. Level is rebased so the topmost matching ancestor counts
         * as 1: for a stored Level 4 whose highest ancestor has Level 2, the result is 4 - (2 - 1)
         * = 3.
         */
        private static final String SQL_CMD_GEOGRAPHY_PARENTS =
                "SELECT gp.GeographyId" +
                        ",pp.GeographyId ParentID" +
                        ",(SELECT count(*) FROM tblGeography gs WHERE gs.ParentId=gp.GeographyId) ChildCount" +
                        ",gp.GeographyName" +
                        ",gp.Level-(SELECT min(p.Level)-1 FROM tblGeography p WHERE gp.TreeNodeHierarchy LIKE p.TreeNodeHierarchy||'%') Level" +
                        " FROM tblGeography g, tblGeography gp LEFT JOIN tblGeography pp ON gp.ParentID=pp.GeographyId" +
                        " WHERE g.GeographyId='[geographyId]' AND gp.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%'" +
                        " ORDER BY gp.Level";

        @Override
        public List<GeographyValueModel> getParents(GeographyValueModel aItem) {
            List<GeographyValueModel> list = null;
            // A node without a parent gets a one-element list holding a bare placeholder model
            // with id fakeId, and no query is run.
            if (aItem.getParentId() == null) {
                list = new ArrayList<>();
                GeographyValueModel model = new GeographyValueModel();
                model.mGuid = "fakeId";
                list.add(model);
            } else {
                // The id goes inside quotes in the template, so escapeLiteral runs before
                // substitution.
                list = makeArray(SQL_CMD_GEOGRAPHY_PARENTS.replace("[geographyId]", escapeLiteral(aItem.getId())));
            }
            return list;
        }

        /**
         * The recursive geo CTE starts from the geographies linked to outlets that match the
         * filter. It then climbs ParentId until no parent is found, so geoScope holds those nodes
         * and all their ancestors. Roots are in-scope nodes whose ParentId matches no geography,
         * and ChildCount counts only in-scope children.
         */
        private static final String SQL_CMD_GEOGRAPHY_ROOTS =
                "WITH geo AS (" +
                "SELECT DISTINCT g.GeographyId, g.ParentId FROM [outletGeoTable] WHERE [outletFilter] " +
                "UNION ALL " +
                "SELECT g.GeographyId, g.ParentId FROM tblGeography g, geo r WHERE g.GeographyId=r.ParentId " +
                "), geoScope AS (SELECT DISTINCT * FROM geo)" +
                "SELECT g.GeographyId" +
                ",null ParentID" +
                ",(SELECT count(*) FROM geoScope gs WHERE gs.ParentId=g.GeographyId) ChildCount" +
                ",g.GeographyName,1 Level" +
                " FROM tblGeography g, geoScope s WHERE " +
                        "NOT EXISTS(SELECT 1 FROM tblGeography p WHERE p.GeographyId=g.ParentId)" +
                        " AND g.GeographyId=s.GeographyId" +
                " ORDER BY g.GeographyName COLLATE LOCALIZED";

        /**
         * Same scope CTE as the roots query, but returns the in-scope direct children of
         * [parentId]. Level is rebased the same way as in the parents query, so depth counts from
         * the topmost ancestor.
         */
        private static final String SQL_CMD_GEOGRAPHY_CHILDREN =
                "WITH geo AS (" +
                "SELECT DISTINCT g.GeographyId, g.ParentId FROM [outletGeoTable] WHERE [outletFilter] " +
                    "UNION ALL " +
                "SELECT g.GeographyId, g.ParentId FROM tblGeography g, geo r WHERE g.GeographyId=r.ParentId " +
                "), geoScope AS (SELECT DISTINCT * FROM geo)" +
                "SELECT g.GeographyId" +
                ",p.GeographyId ParentID" +
                ",(SELECT count(*) FROM geoScope gs WHERE gs.ParentId=g.GeographyId) ChildCount" +
                ",g.GeographyName,g.Level-(SELECT min(gp.Level)-1 FROM tblGeography gp WHERE g.TreeNodeHierarchy LIKE gp.TreeNodeHierarchy||'%') Level" +
                " FROM tblGeography g, geoScope s LEFT JOIN tblGeography p ON g.ParentID=p.GeographyId" +
                " WHERE g.ParentId='[parentId]' AND g.GeographyId=s.GeographyId" +
                " ORDER BY g.GeographyName COLLATE LOCALIZED";

        private String getOutletGeoTable() {
            // Both choices alias the outlet-side table as o and tblGeography as g, which the
            // filter text and templates rely on.
            return Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get()
                    ? "tblGeographyTerritories o, tblGeography g "
                    : "tblOutlets o, tblGeography g ";
        }

        @Override
        public List<GeographyValueModel> getChildren(GeographyValueModel aItem) {
            // Level 0 only occurs on the synthetic All node or on a default-constructed model, and
            // for those the roots are the children. A real root has level 1, so it is sent to the
            // children template.
            String sqlCMD = (aItem.mLevel == 0
                    ? SQL_CMD_GEOGRAPHY_ROOTS
                    : SQL_CMD_GEOGRAPHY_CHILDREN)
                    .replace("[outletGeoTable]", getOutletGeoTable())
                    .replace("[outletFilter]", TextUtils.isEmpty(mOlIdsScope) ? "o.GeographyId = g.GeographyId " : " Ol_id IN (" + mOlIdsScope + ") AND o.GeographyId = g.GeographyId ");
            // The roots template has no [parentId] placeholder, so the substitution is skipped
            // there.
            if (aItem.mLevel != 0) {
                sqlCMD = sqlCMD.replace("[parentId]", escapeLiteral(aItem.getId()));
            }

            return makeArray(sqlCMD);
        }

        @Override
        public GeographyValueModel getZeroNode(int aPosition) {
            // Computed once per provider and then reused, so later changes to outlet data or
            // preferences are not reflected.
            if (mGeographyValueModel == null){
                List<GeographyValueModel> geographyLevels = makeArray(SQL_CMD_GEOGRAPHY_ROOTS.replace("[outletGeoTable]", getOutletGeoTable())
                        .replace("[outletFilter]", TextUtils.isEmpty(mOlIdsScope) ? "o.GeographyId = g.GeographyId " : " Ol_id IN (" + mOlIdsScope + ") AND o.GeographyId = g.GeographyId "));
                // A single root becomes the top node itself. Zero or several roots produce a
                // synthetic All node with id fakeId, level 0 and childCount equal to the root
                // count; with three roots, childCount is 3.
                if (geographyLevels.size() == 1){
                    mGeographyValueModel = geographyLevels.get(0);
                }else{
                    GeographyValueModel model = new GeographyValueModel();
                    model.mGuid = "fakeId";
                    model.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
                    model.mLevel = 0;
                    model.mChildCount = geographyLevels.size();
                    mGeographyValueModel = model;
                }
            }
            return mGeographyValueModel;
        }

        @Override
        public List<GeographyValueModel> getItems(GeographyValueModel aModel) {
            // Looks up the children of aModel through getSqlCmdChilds rather than getChildren, so
            // the level-0 roots branch is never taken here.
            return makeArray(getSqlCmdChilds(aModel.mGuid));
        }

        private static final String SQL_CMD_GEOGRAPHY_GET_CHILDS = SQL_CMD_GEOGRAPHY_CHILDREN;

        private String getSqlCmdChilds(String selectedId)
        {
            // Uses the same template text as getChildren but never inserts mOlIdsScope.
            return SQL_CMD_GEOGRAPHY_GET_CHILDS
                    .replace("[outletGeoTable]", getOutletGeoTable())
                    .replace("[outletFilter]", "")
                    .replace("[parentId]", escapeLiteral(selectedId));
        }

        private static String escapeLiteral(String value) {
            // Doubles each single quote so the value stays one SQL string literal, for example a'b
            // becomes a''b; a null value throws NullPointerException.
            return value.replace("'", "''");
        }

    }

    private static List<GeographyValueModel> makeArray(String sql) {
        List<GeographyValueModel> array = new ArrayList<>();
        // The cursor is closed by try-with-resources even if a row fails to convert; an empty
        // result gives an empty list.
        try (Cursor result = MainDbProvider.query(sql)) {
            while (result.moveToNext())
                array.add(new GeographyValueModel(result));
        }
        return array;
    }
}
