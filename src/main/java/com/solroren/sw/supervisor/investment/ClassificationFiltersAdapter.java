/*
 * Drill-down filter over the investment classification tree: the top classifications first,
 * then each node's children. Picking a node limits the investments to it and its descendants;
 * the "All" node clears the filter.
 */
package com.solroren.sw.supervisor.investment;

import android.content.Context;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.supervisor.investment.db.ClassificationValueModel;

import java.util.List;

/**
 * Feeds the multi-level list. The zero node's children are the root classifications, and every
 * other node's children are the rows whose ParentId is that node's id.
 */
public class ClassificationFiltersAdapter extends MLAdapter<ClassificationValueModel> {

    public ClassificationFiltersAdapter(Context context) {
        super(context, new DataProvider());
    }

    static class DataProvider implements IDataProvider<ClassificationValueModel> {
        /**
         * Counts the direct children of each row, so the list knows which nodes open further.
         */
        private static final String SQL_CHILD_COUNT =
                "(SELECT count(*) FROM tblInvestmentClassification x WHERE x.ParentId = c.InvestmentClassificationId) ChildCount ";
        /**
         * Roots are rows with no parent or whose ParentId names no existing row, so orphaned
         * branches still show at the top. ParentId is returned as NULL for all of them, which
         * makes hasParent false.
         */
        private static final String SQL_ROOTS =
                "SELECT c.InvestmentClassificationId, c.Name, NULL ParentId, " + SQL_CHILD_COUNT +
                        "FROM tblInvestmentClassification c WHERE c.ParentId IS NULL OR c.ParentId NOT IN " +
                        "(SELECT InvestmentClassificationId FROM tblInvestmentClassification) " +
                        "ORDER BY c.Name COLLATE LOCALIZED";
        /**
         * [parentId] is replaced textually, inside quotes, by the parent's id.
         */
        private static final String SQL_CHILDREN =
                "SELECT c.InvestmentClassificationId, c.Name, c.ParentId, " + SQL_CHILD_COUNT +
                        "FROM tblInvestmentClassification c WHERE c.ParentId = '[parentId]' " +
                        "ORDER BY c.Name COLLATE LOCALIZED";

        private ClassificationValueModel mZeroNode;

        private static List<ClassificationValueModel> load(String sql) {
            return FiltersDao.get().getClassificationValueEntitys(sql).asList(ClassificationValueModel::new);
        }

        @Override
        public List<ClassificationValueModel> getItems(ClassificationValueModel parent) {
            // The zero node has no id, so it gets the roots.
            if (parent.getId() == null)
                return load(SQL_ROOTS);
            // Single quotes in the id are doubled to keep the SQL literal closed; id a'b becomes
            // 'a''b'.
            return load(SQL_CHILDREN.replace("[parentId]", parent.getId().replace("'", "''")));
        }

        @Override
        public ClassificationValueModel getZeroNode() {
            if (mZeroNode == null) {
                mZeroNode = new ClassificationValueModel();
                // Only the name is set; the null id is what marks "All" and means no
                // classification filter.
                mZeroNode.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
            }
            return mZeroNode;
        }

        @Override
        public List<ClassificationValueModel> getParents(ClassificationValueModel child) {
            return null;
        }
    }
}
