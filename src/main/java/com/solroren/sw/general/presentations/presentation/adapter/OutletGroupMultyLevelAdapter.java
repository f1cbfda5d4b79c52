/*
 * Builds a three-level filter tree of outlet groups, their outlet types and those types' subtypes,
 * under a synthetic "All" root. DataProvider picks one SQL query per parent level, writes the
 * parent's ids into its placeholders and maps each result row into an OutletGroupValueModel. The
 * query variant depends on the B_MARS_MODE preference, which is read on each fetch. Every query
 * counts only outlets that appear as presentation subjects with ItemTypeId 0. The value model can
 * be written to and read from a Parcel and a JSON object, so a chosen node can be saved and
 * restored.
 */
package com.solroren.sw.general.presentations.presentation.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The provider passed to the base adapter keeps no state of its own, so each adapter instance gets
 * a fresh one with nothing to set up.
 */
public class OutletGroupMultyLevelAdapter extends MLAdapter<OutletGroupMultyLevelAdapter.OutletGroupValueModel> {

    public OutletGroupMultyLevelAdapter(Context context) {
        super(context, new DataProvider());
    }

    public static class OutletGroupValueModel implements IMLWValueModel {
        /**
         * hasParent depends only on whether mParrent is null. Models built by parseModel get an
         * empty string from optString when the key is missing, so they report a parent even
         * without one.
         */
        private String mName, mId, mParrent;
        /**
         * Set from the query's Children column, which is the number of distinct child ids. Subtype
         * rows always carry 0. getChildCount and writeToParcel unbox it.
         */
        private Integer mChildren;
        /**
         * mGroup is read directly by DataProvider to fill the [GROUP] placeholder of the subtype
         * query. Both fields come from the OutletGroup and OutletType columns, which are NULL for
         * group rows.
         */
        public int mType, mGroup;

        /**
         * 0 for the zero node, 1 for groups, 2 for types and 3 for subtypes. It selects the branch
         * taken in DataProvider.getItems.
         */
        private int mLevel;

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public int getChildCount() {
            return mChildren;
        }

        @Override
        public boolean hasParent() {
            return mParrent != null;
        }

        @Override
        public String getName() {
            return mName;
        }

        public int getLevel() {
            return mLevel;
        }

        @Override
        public String getFilterTextValue() {
            return mName;
        }

        public OutletGroupValueModel() {
            super();
        }

        /**
         * Used as a method reference when query rows are mapped in getItems, so each entity field
         * lands in the same-named model field.
         */
        public OutletGroupValueModel(OutletGroupValueEntity2 value) {
            mId = value.mId;
            mName = value.mName;
            mChildren = value.mChildren;
            mLevel = value.mLevel;
            mParrent = value.mParrent;
            mGroup = value.mGroup;
            mType = value.mType;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: name, id, children, level,
         * parent, group, type. Changing one order without the other shifts every field.
         */
        public OutletGroupValueModel(Parcel in) {
            mName = in.readString();
            mId = in.readString();
            mChildren = in.readInt();
            mLevel = in.readInt();
            mParrent = in.readString();
            mGroup = in.readInt();
            mType = in.readInt();
        }

        public static final Parcelable.Creator<OutletGroupValueModel> CREATOR = new Parcelable.Creator<OutletGroupValueModel>() {
            @Override
            public OutletGroupValueModel createFromParcel(Parcel in) {
                return new OutletGroupValueModel(in);
            }

            @Override
            public OutletGroupValueModel[] newArray(int size) {
                return new OutletGroupValueModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mName);
            dest.writeString(mId);
            dest.writeInt(mChildren);
            dest.writeInt(mLevel);
            dest.writeString(mParrent);
            dest.writeInt(mGroup);
            dest.writeInt(mType);
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", mId);
            jsonObject.put("Name", mName);
            jsonObject.put("children", mChildren);
            jsonObject.put("level", mLevel);
            jsonObject.put("parrent", mParrent);
            jsonObject.put("group", mGroup);
            jsonObject.put("type", mType);
            return jsonObject;
        }

        @Override
        public String getSQL() {
            return null;
        }

        @Override
        public FilterValueModel parseModel(JSONObject jsonObject) {
            OutletGroupValueModel model = new OutletGroupValueModel();
            if (jsonObject != null) {
                model.mId = jsonObject.optString("Id");
                model.mName = jsonObject.optString("Name");
                model.mChildren = jsonObject.optInt("children");
                model.mLevel = jsonObject.optInt("level");
                model.mParrent = jsonObject.optString("parrent");
                model.mGroup = jsonObject.optInt("group");
                model.mType = jsonObject.optInt("type");
            }

            return model;
        }
    }

    /**
     * The three query arrays run group, type, subtype from top to bottom. In each array, index 0
     * matches outlets through tblOutletsUncut.OLSubType_Id, and index 1 matches them through
     * tblOutletSubTypeLinks.
     */
    static class DataProvider implements IDataProvider<OutletGroupValueModel> {
        //group-type-subtype; index 1 of each array is used in MARS mode
        private static final String[] SQL_FETCH_OUTLET_GROUPS = {
                "SELECT g.OLGroup_Id AS Id, max(g.OLGroup_Name) AS Name, count(distinct t.OLType_Id) AS Children, 1 AS Level, -1 AS Parent, NULL AS OutletGroup, NULL AS OutletType" +
                        " FROM tblOutletGroups g, tblOutletTypes t WHERE g.OLGroup_Id!=-1 AND g.OLGroup_Id=t.OLGroup_Id AND t.OLType_Id IN(SELECT DISTINCT st.OLType_Id FROM tblOutletSubTypes st, tblOutletsUncut o, tblPresentationSubjects ps"
                        + " WHERE st.OLSubType_Id=o.OLSubType_Id AND ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) GROUP BY g.OLGroup_Id ORDER BY Name COLLATE LOCALIZED ASC",

                "SELECT g.OLGroup_Id AS Id, max(g.OLGroup_Name) AS Name, count(distinct t.OLType_Id) AS Children, 1 AS Level, -1 AS Parent, NULL AS OutletGroup, NULL AS OutletType" +
                        " FROM tblOutletGroups g, tblOutletTypes t WHERE g.OLGroup_Id!=-1 AND g.OLGroup_Id=t.OLGroup_Id AND t.OLType_Id IN(SELECT DISTINCT st.OLType_Id FROM tblOutletSubTypes st, tblOutletSubTypeLinks sl, tblOutletsUncut o, tblPresentationSubjects ps"
                        + " WHERE st.OLSubType_Id=sl.OLSubType_Id AND sl.Ol_id=o.Ol_id AND ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) GROUP BY g.OLGroup_Id ORDER BY Name COLLATE LOCALIZED ASC"
        };

        /**
         * [GROUP] becomes the parent group's id and fills the WHERE clause, Parent and OutletGroup
         * alike. Children counts the distinct subtypes that have at least one matching outlet.
         */
        private static final String[] SQL_FETCH_OUTLET_TYPES = {
                "SELECT t.OLType_Id AS Id, max(t.OLType_Name) AS Name, count(distinct st.OLSubType_Id) AS Children, 2 AS Level, [GROUP] AS Parent, [GROUP] AS OutletGroup, NULL AS OutletType" +
                        " FROM tblOutletTypes t, tblOutletSubTypes st WHERE t.OLGroup_Id = [GROUP] AND t.OLType_Id!=-1 AND t.OLType_Id=st.OLType_Id AND st.OLSubType_Id IN(SELECT DISTINCT OLSubType_Id FROM tblOutletsUncut o, tblPresentationSubjects ps"
                        + " WHERE ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) GROUP BY t.OLType_Id ORDER BY Name COLLATE LOCALIZED ASC"
                ,
                "SELECT t.OLType_Id AS Id, max(t.OLType_Name) AS Name, count(distinct st.OLSubType_Id) AS Children, 2 AS Level, [GROUP] AS Parent, [GROUP] AS OutletGroup, NULL AS OutletType" +
                        " FROM tblOutletTypes t, tblOutletSubTypes st WHERE t.OLGroup_Id = [GROUP] AND t.OLType_Id!=-1 AND t.OLType_Id=st.OLType_Id AND st.OLSubType_Id IN(SELECT DISTINCT sl.OLSubType_Id FROM tblOutletSubTypeLinks sl, tblOutletsUncut o, tblPresentationSubjects ps"
                        + " WHERE sl.Ol_id=o.Ol_id AND ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) GROUP BY t.OLType_Id ORDER BY Name COLLATE LOCALIZED ASC"
        };

        /**
         * [TYPE] comes from the parent type's id and [GROUP] from that type's mGroup, so a subtype
         * row keeps both ancestor ids. Children is fixed at 0, so the tree stops at level 3.
         */
        private static final String[] SQL_FETCH_OUTLET_SUB_TYPE = {
                "SELECT st.OLSubType_Id AS Id, st.OLSubTypeName AS Name, 0 AS Children, 3 AS Level, st.OLType_Id AS Parent, [GROUP] AS OutletGroup, [TYPE] AS OutletType" +
                        " FROM tblOutletSubTypes st WHERE st.OLType_Id = [TYPE] AND st.OLSubType_Id IN(SELECT DISTINCT OLSubType_Id FROM tblOutletsUncut o, tblPresentationSubjects ps"
                        + " WHERE ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) ORDER BY st.OLSubTypeName COLLATE LOCALIZED ASC",

                "SELECT st.OLSubType_Id AS Id, st.OLSubTypeName AS Name, 0 AS Children, 3 AS Level, st.OLType_Id AS Parent, [GROUP] AS OutletGroup, [TYPE] AS OutletType" +
                        " FROM tblOutletSubTypes st WHERE st.OLType_Id = [TYPE] AND st.OLSubType_Id IN(SELECT DISTINCT sl.OLSubType_Id FROM tblOutletSubTypeLinks sl, tblOutletsUncut o, tblPresentationSubjects ps"
                        + " WHERE sl.Ol_id=o.Ol_id AND ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) ORDER BY st.OLSubTypeName COLLATE LOCALIZED ASC"
        };

        @Override
        public OutletGroupValueModel getZeroNode() {
            OutletGroupValueModel zeroNode = new OutletGroupValueModel();
            zeroNode.mLevel = 0;
            zeroNode.mName = SalesWorksApplication.getContext().getString(R.string.c_svm_label_all);
            zeroNode.mId = "-1";
            return zeroNode;
        }

        @Override
        public List<OutletGroupValueModel> getItems(OutletGroupValueModel parent) {
            String request = null;

            // Read on every call, so switching the preference changes the queries from the next
            // expansion onward.
            int index = Preferences.getObj().B_MARS_MODE.get() ? 1 : 0;
            switch (parent.mLevel) {
                case 0:
                    request = SQL_FETCH_OUTLET_GROUPS[index];
                    break;
                case 1:
                    request = SQL_FETCH_OUTLET_TYPES[index];
                    // The id is spliced into the SQL as plain text. For example, a parent group
                    // with id "5" yields "t.OLGroup_Id = 5" and "5 AS Parent".
                    request = request.replace("[GROUP]", parent.getId());
                    break;
                case 2:
                    request = SQL_FETCH_OUTLET_SUB_TYPE[index];
                    // Example: a type node with id "12" and mGroup 3 gives "st.OLType_Id = 12", "3
                    // AS OutletGroup" and "12 AS OutletType".
                    request = request.replace("[TYPE]", parent.getId()).replace("[GROUP]", String.valueOf(parent.mGroup));
                    break;
                default:
                    break;
            }

            // Level 3 and any higher level fall to default, leaving request null. That returns an
            // empty list without touching the database.
            return TextUtils.isEmpty(request) ? new ArrayList<>() : FiltersDao.get().getOutletGroupValueModel2s(request).asList(OutletGroupValueModel::new);
        }

        @Override
        public List<OutletGroupValueModel> getParents(OutletGroupValueModel model) {
            return null;
        }
    }
}
