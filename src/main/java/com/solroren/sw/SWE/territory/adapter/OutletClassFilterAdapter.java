/*
 * Feeds the multi-level filter list with outlet classes from the main database: a root "All" node,
 * the outlet types, and the subtypes of a chosen type. The adapter hands its DataProvider to
 * MLAdapter, which asks it for a node's children through getItems and for the root through
 * getZeroNode. With limited outlets, the type and subtype queries both keep only subtypes used by
 * outlets in tmpOutletsIds, so types without such a subtype drop out.
 */
package com.solroren.sw.SWE.territory.adapter;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.general.territory.model.OutletTerClassValueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The outlet classification filter: "All", then the outlet types, each opening its subtypes.
 * With limited outlets only the types and subtypes of the outlets in tmpOutletsIds are offered.
 */
public class OutletClassFilterAdapter extends MLAdapter<OutletTerClassValueModel> {

    public OutletClassFilterAdapter(Context context, boolean isLimitedOutlets) {
        super(context, new DataProvider(context.getString(R.string.c_svm_label_all), isLimitedOutlets));
    }

    private static class DataProvider implements IDataProvider<OutletTerClassValueModel> {

        /**
         * Subquery that yields the subtype ids of the limited outlets; getItems wraps it in the IN
         * clause.
         */
        private static final String SQL_LIMITED_SUBTYPES =
                "SELECT o.OLSubType_Id FROM tblOutlets o INNER JOIN tmpOutletsIds i ON i.OL_Id = o.OL_Id";

        /**
         * Columns follow load's order: type id, subtype id 0, name, and the number of matching
         * subtypes. Both [subtypes] marks get the same filter text, so a type's count matches what
         * it opens.
         */
        private static final String SQL_TYPES =
                "SELECT t.OLType_Id, 0, t.OLType_Name, " +
                "(SELECT count(*) FROM tblOutletSubTypes s WHERE s.OLType_Id = t.OLType_Id [subtypes]) " +
                "FROM tblOutletTypes t WHERE EXISTS(SELECT 1 FROM tblOutletSubTypes s WHERE s.OLType_Id = t.OLType_Id [subtypes]) " +
                "ORDER BY t.OLType_Name";

        /**
         * Subtype rows carry the parent type id, their own id, the name and a count of 0, since
         * they have no children.
         */
        private static final String SQL_SUBTYPES =
                "SELECT s.OLType_Id, s.OLSubType_Id, s.OLSubTypeName, 0 FROM tblOutletSubTypes s " +
                "WHERE s.OLType_Id = ? [subtypes] ORDER BY s.OLSubTypeName";

        private final String mAllName;
        private final boolean mIsLimitedOutlets;
        private OutletTerClassValueModel mZeroNode;

        DataProvider(String allName, boolean isLimitedOutlets) {
            mAllName = allName;
            mIsLimitedOutlets = isLimitedOutlets;
        }

        @Override
        public List<OutletTerClassValueModel> getItems(OutletTerClassValueModel parent) {
            // The filter uses alias s, which both queries give to tblOutletSubTypes; with empty
            // text every subtype stays.
            String subtypes = mIsLimitedOutlets ? "AND s.OLSubType_Id IN (" + SQL_LIMITED_SUBTYPES + ")" : "";
            // A null parent or the All node (type id 0) gets the types; any other node gets the
            // subtypes of its type id.
            if (parent == null || parent.mTypeId == 0)
                return load(SQL_TYPES.replace("[subtypes]", subtypes));
            return load(SQL_SUBTYPES.replace("[subtypes]", subtypes), parent.mTypeId);
        }

        @Override
        public OutletTerClassValueModel getZeroNode() {
            // Built once and cached, so its count is the number of types found on the first call
            // and later changes to tmpOutletsIds don't update it.
            if (mZeroNode == null)
                mZeroNode = new OutletTerClassValueModel(0, 0, mAllName, getItems(null).size());
            return mZeroNode;
        }

        @Override
        public List<OutletTerClassValueModel> getParents(OutletTerClassValueModel child) {
            return null;
        }

        private static List<OutletTerClassValueModel> load(String sql, Object... args) {
            List<OutletTerClassValueModel> items = new ArrayList<>();
            // Try-with-resources closes the cursor even when reading a row throws.
            try (Cursor cursor = MainDbProvider.query(sql, args)) {
                while (cursor.moveToNext()) {
                    items.add(new OutletTerClassValueModel(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getInt(3)));
                }
            }
            return items;
        }
    }
}
