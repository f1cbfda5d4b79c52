/*
 * Drill-down filter over the supervisor's POS equipment: POS groups ("types"), then the group's
 * POS types ("models"). Picking a node filters by it; the "All" node clears the filter.
 */
package com.solroren.sw.supervisor.inventorization.filters;

import android.content.Context;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the multi-level filter list from DataProvider. The zero node's children are the active POS
 * groups, and a group's children are its active POS types.
 */
public class EquipmentFilterAdapter extends MLAdapter<EquipmentFilterModel> {

    public EquipmentFilterAdapter(Context context) {
        super(context, new DataProvider());
    }

    static class DataProvider implements IDataProvider<EquipmentFilterModel> {
        /**
         * Lists active POS groups (Status = 2) by localized name. Each group gets the count of its
         * active POS types, so the list knows whether it opens further. TypeId is fixed at -1 and
         * Level at 1.
         */
        private static final String SQL_TYPES =
                "SELECT g.POSGroup_Id GroupId, -1 TypeId, g.POSGroup_Name Name, " +
                        "(SELECT count(*) FROM tblPOSTypes t WHERE t.POSGroup_Id = g.POSGroup_Id AND t.Status = 2) MembersCount, " +
                        "1 Level " +
                        "FROM tblPOSGroups g WHERE g.Status = 2 ORDER BY g.POSGroup_Name COLLATE LOCALIZED";
        /**
         * Lists the active POS types of one group. [groupId] is replaced textually before the
         * query runs, and MembersCount 0 makes model rows leaves.
         */
        private static final String SQL_MODELS =
                "SELECT t.POSGroup_Id GroupId, t.POSType_Id TypeId, t.POSType_Name Name, 0 MembersCount, 2 Level " +
                        "FROM tblPOSTypes t WHERE t.POSGroup_Id = [groupId] AND t.Status = 2 " +
                        "ORDER BY t.POSType_Name COLLATE LOCALIZED";

        /**
         * Built lazily on first request and then returned as the same instance.
         */
        private EquipmentFilterModel mZeroNode;

        private static List<EquipmentFilterModel> load(String sql) {
            // Maps each row through the entity constructor of EquipmentFilterModel.
            return FiltersDao.get().getEquipmentFilterEntitys(sql).asList(EquipmentFilterModel::new);
        }

        @Override
        public List<EquipmentFilterModel> getItems(EquipmentFilterModel parent) {
            // Level 0 (the zero node) lists the groups, and level 1 lists that group's types.
            // Models and any other level get an empty list. For example, a group node with mTypeId
            // 7 runs SQL_MODELS with POSGroup_Id = 7.
            switch (parent.mLevel) {
                case EquipmentFilterModel.LEVEL_ALL:
                    return load(SQL_TYPES);
                case EquipmentFilterModel.LEVEL_TYPE:
                    return load(SQL_MODELS.replace("[groupId]", String.valueOf(parent.mTypeId)));
                default:
                    return new ArrayList<>();
            }
        }

        @Override
        public EquipmentFilterModel getZeroNode() {
            if (mZeroNode == null) {
                mZeroNode = new EquipmentFilterModel();
                mZeroNode.mLevel = EquipmentFilterModel.LEVEL_ALL;
                // The zero node takes its name from a string resource through the application
                // context, not the adapter's context.
                mZeroNode.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
            }
            return mZeroNode;
        }

        @Override
        public List<EquipmentFilterModel> getParents(EquipmentFilterModel child) {
            return null;
        }
    }
}
