/*
 * Drill-down filter over the POS equipment classification: categories, their groups, the groups'
 * POS types. Picking a node filters by it; the "All" node clears the filter.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.EquipmentFilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the POS equipment classification one level at a time. The data provider answers each
 * parent node with rows loaded through FiltersDao from one of three SQL templates, into which the
 * parent's category or group id is substituted. Every row becomes an EquipmentFilterValueModel
 * whatever its level. A single cached zero node stands for "All" and is the parent whose children
 * are the categories.
 */
public class EquipmentFilterAdapter extends MLAdapter<EquipmentFilterValueModel> {

    public EquipmentFilterAdapter(Context context) {
        super(context, new DataProvider());
    }

    static class DataProvider implements IDataProvider<EquipmentFilterValueModel> {
        /**
         * All three queries return the same columns, with -1 in the id columns a level does not
         * reach and a fixed Level number, so one model type fits every row. MembersCount counts
         * only children with Status 2, which are the same rows the next level's query lists.
         */
        private static final String SQL_CATEGORIES =
                "SELECT c.POSCategory_ID CategoryId, -1 GroupId, -1 TypeId, c.POSCategory_name Name, " +
                        "(SELECT count(*) FROM tblPOSGroups g WHERE g.POSCategory_ID = c.POSCategory_ID AND g.Status = 2) MembersCount, " +
                        "1 Level " +
                        "FROM tblPOSCategories c WHERE c.Status = 2 ORDER BY c.POSCategory_name COLLATE LOCALIZED";
        private static final String SQL_GROUPS =
                "SELECT g.POSCategory_ID CategoryId, g.POSGroup_Id GroupId, -1 TypeId, g.POSGroup_Name Name, " +
                        "(SELECT count(*) FROM tblPOSTypes t WHERE t.POSGroup_Id = g.POSGroup_Id AND t.Status = 2) MembersCount, " +
                        "2 Level " +
                        "FROM tblPOSGroups g WHERE g.POSCategory_ID = [categoryId] AND g.Status = 2 " +
                        "ORDER BY g.POSGroup_Name COLLATE LOCALIZED";
        private static final String SQL_TYPES =
                "SELECT g.POSCategory_ID CategoryId, t.POSGroup_Id GroupId, t.POSType_Id TypeId, t.POSType_Name Name, " +
                        "0 MembersCount, 3 Level " +
                        "FROM tblPOSTypes t INNER JOIN tblPOSGroups g ON g.POSGroup_Id = t.POSGroup_Id " +
                        "WHERE t.POSGroup_Id = [groupId] AND t.Status = 2 ORDER BY t.POSType_Name COLLATE LOCALIZED";

        /**
         * Built on the first getZeroNode call and returned unchanged afterwards, so every call
         * gets the same instance.
         */
        private EquipmentFilterValueModel mZeroNode;

        private static List<EquipmentFilterValueModel> load(String sql) {
            return FiltersDao.get().getEquipmentFilterValueModels(sql).asList(EquipmentFilterValueModel::new);
        }

        @Override
        public List<EquipmentFilterValueModel> getItems(EquipmentFilterValueModel parent) {
            // The parent's level picks the query: the root lists categories, a category lists its
            // groups by mCategory, and a group lists its types by mGroup. The ids are ints turned
            // into text, so the substitution inserts only digits and a minus sign.
            switch (parent.mLevel) {
                case EquipmentFilterValueModel.LEVEL_ALL:
                    return load(SQL_CATEGORIES);
                case EquipmentFilterValueModel.LEVEL_CATEGORY:
                    return load(SQL_GROUPS.replace("[categoryId]", String.valueOf(parent.mCategory)));
                case EquipmentFilterValueModel.LEVEL_GROUP:
                    return load(SQL_TYPES.replace("[groupId]", String.valueOf(parent.mGroup)));
                // Types and any other level get an empty list, so the drill-down ends at types.
                default:
                    return new ArrayList<>();
            }
        }

        @Override
        public EquipmentFilterValueModel getZeroNode() {
            if (mZeroNode == null) {
                mZeroNode = new EquipmentFilterValueModel();
                mZeroNode.mLevel = EquipmentFilterValueModel.LEVEL_ALL;
                mZeroNode.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
            }
            return mZeroNode;
        }

        @Override
        public List<EquipmentFilterValueModel> getParents(EquipmentFilterValueModel child) {
            // No parent lookup is offered; callers get null, not an empty list.
            return null;
        }
    }
}
