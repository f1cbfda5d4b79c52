/*
 * Supplies the organization-structure tree for a multi-level filter list, loading one level of
 * nodes from the database each time a node is expanded. The adapter only binds each row's name;
 * the nested DataProvider builds the SQL for each level. It picks one of two query shapes: the
 * whole tree, or only the nodes that own a given set of outlets plus all their ancestors. The
 * outlet set comes either from an id list passed in or from the tmpOutletsIds table. MARS mode,
 * read from Preferences on every call, changes which outlet links count and how a node with no
 * staff is labelled.
 */
package com.solroren.sw.supervisor.outlets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.supervisor.outlets.db.OrgStrValueModel;

import java.util.List;

public class OrganizationStructureAdapter extends MLAdapter<OrgStrValueModel> {
    /**
     * The outlet ids are pasted as they are inside SQL IN(...), so they must be a comma-separated
     * id list or a subquery; a null or empty value shows the full tree.
     */
    public OrganizationStructureAdapter(Context context, String outletsIds) {
        super(context, new DataProvider(context.getString(R.string.c_svm_label_all), outletsIds));
    }

    /**
     * With true, the outlets are read from the tmpOutletsIds table, which must be filled before
     * the items are loaded; with false, the full tree is shown.
     */
    public OrganizationStructureAdapter(Context context, boolean isLimitedOutlets) {
        super(context, new DataProvider(context.getString(R.string.c_svm_label_all), isLimitedOutlets));
    }

    @Override
    protected void bindView(View view, int position) {
        // The row text is the node name with the staff suffix that the SQL already built, so no
        // formatting is done here.
        final OrgStrValueModel item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mValue.setText(item.mName);
        super.bindView(view, position);
    }

    public OrgStrValueModel getZeroNode() {
        return mDataProvider.getZeroNode();
    }

    /**
     * Each getItems call runs one query for one tree level, so nothing is cached between
     * expansions.
     */
    private static class DataProvider implements IDataProvider<OrgStrValueModel> {

        private static final String SQL_TEMP_TABLE = "SELECT OL_Id FROM tmpOutletsIds ";
        /**
         * Top-level nodes are those with no parent, plus nodes the user is linked to with
         * IsMain=0, so secondary assignments also appear at the top.
         */
        private static final String SQL_ROOT_LEVEL_CONDITION = "(os.ParentID ISNULL OR " +
                "(os.ParentID IS NOT NULL AND os.OrgStructureID IN( SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure WHERE IsMain=0 ))) ";

        /**
         * Staff suffix example: LName "Smith", FName "Ann" and no SName give "Branch (Smith Ann)".
         * Without LName it falls back to " (st.Name)", and with no linked staff it uses the
         * [staffName] placeholder. Status 9 rows are left out.
         */
        private static final String SQL_GET_ORG_STRUCT_ITEM = "SELECT " +
                "os.OrgStructureID Id, " +
                "os.ParentID ParentId, " +
                "os.Name || " +
                "coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('|| st.Name || ')', '[staffName]') " +
                "Name, " +
                "os.ListLevel Level, " +
                "(SELECT count(*) FROM tblOrganizationalStructure inOS WHERE inOS.ParentID =  os.OrgStructureID ) ChildCount, " +
                "os.TreeNodeHierarchy TreeNodeHierarchy, " +
                "os.Delegated Delegated FROM tblOrganizationalStructure os " +
                "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID AND osl.IsMain " +
                "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id WHERE os.Status <> 9 and [condition] GROUP BY os.OrgStructureID ORDER BY Level, Name COLLATE LOCALIZED ";

        /**
         * The leading ") " closes the IN( of the seed query. In non-MARS mode, if any listed
         * outlet has a null OrgStructureID, the EXISTS makes the seed match every node.
         */
        private static final String SQL_ORGSTRUCTURE_ID_NOT_MARS = ") " +
                "OR EXISTS ( " +
                "SELECT DISTINCT 1 FROM tblOutlets o WHERE o.OL_id IN ( [is_temp_table] ) AND o.OrgStructureID ISNULL ";
        /**
         * In non-MARS mode, nodes assigned directly on tblOutlets are added to the seed set, not
         * only those from tblOutletOwners.
         */
        private static final String SQL_ORGSTRUCTURE_NOT_MARS = "UNION ALL " +
                "SELECT DISTINCT o.OrgStructureID FROM tblOutlets o WHERE o.OL_Id IN([ol_Ids])";

        /**
         * Recursive CTE: it seeds with the nodes that own the given outlets, then repeatedly joins
         * each row's ParentID, so every ancestor up to the root is included and the tree stays
         * navigable. GROUP BY merges duplicates that arise when branches share an ancestor.
         */
        private static final String SQL_ORGSTRUCTURE_BY_OUTLETS = "WITH orgStructWithOutlets(OrgStructureID, ParentID, Name, ListLevel, Delegated) AS( " +
                "SELECT os.OrgStructureID, os.ParentID, os.Name, os.ListLevel, os.Delegated FROM tblOrganizationalStructure os " +
                "WHERE os.OrgStructureID IN( " +
                "SELECT DISTINCT oo.OrgStructureID FROM tblOutletOwners oo WHERE oo.OL_Id IN([ol_Ids]) " +
                "[not_mars_orgstructure] " +
                "[not_mars_orgstructure_id] ) " +
                "UNION ALL  " +
                "SELECT " +
                " os.OrgStructureID, os.ParentID, os.Name, os.ListLevel, os.Delegated " +
                "FROM tblOrganizationalStructure os " +
                "INNER JOIN orgStructWithOutlets oso ON os.OrgStructureID= oso.ParentID " +
                ") " +
                "SELECT " +
                "os.OrgStructureID Id, " +
                "os.ParentID ParentId, " +
                "os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('|| st.Name || ')', '[staffName]') " +
                " Name, " +
                "os.ListLevel Level, " +
                "(SELECT count(*) FROM tblOrganizationalStructure inOS WHERE inOS.ParentID = os.OrgStructureID) ChildCount, " +
                "os.Delegated Delegated FROM orgStructWithOutlets os " +
                "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID AND osl.IsMain " +
                "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id WHERE [condition] GROUP BY os.OrgStructureID ORDER BY os.ListLevel, os.Name ";

        private boolean mUseTmpTable;
        private String mOutletIds;
        private boolean mIsLimitedOutlets;
        private String mZeroLabel;

        public DataProvider(String zeroLabel, String outletIds) {
            this.mZeroLabel = zeroLabel;
            this.mOutletIds = outletIds;
        }

        public DataProvider(String zeroLabel, boolean isLimitedOutlets) {
            this.mZeroLabel = zeroLabel;
            this.mIsLimitedOutlets = isLimitedOutlets;
            // Only this constructor sets the temp-table flag, so mOutletIds stays null on this
            // path.
            this.mUseTmpTable = true;
        }

        @Override
        public List<OrgStrValueModel> getItems(OrgStrValueModel parent) {

            // When the structure is limited, the top level is the shallowest ListLevel among the
            // nodes linked to the user, not the parentless roots.
            String condition = Preferences.getObj().B_ORG_STRUCTURE_LIMITED.get()
                    ? "os.ListLevel = (SELECT min(Listlevel) FROM tblOrganizationalStructure os1 INNER JOIN tblMobileModuleUserByOrgStructure mmuos ON os1.OrgStructureID = mmuos.OrgStructureID)"
                    : SQL_ROOT_LEVEL_CONDITION;

            String sql;
            // A parent with an id overrides either root condition, so child levels are never
            // filtered by the limited or root rules.
            if (parent.getId() != null) {
                condition = "os.ParentID ='" + parent.getId() + "'";
            }

            final boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();
            final String outletSource = isMarsMode ? "tblOutletOwners" : "(SELECT OrgStructureID, OL_Id FROM tblOutlets UNION SELECT OrgStructureID, OL_Id FROM tblOutletOwners)";
            // The temp-table branch wins over mOutletIds. With the limit off it falls back to the
            // full tree, even though the temp table exists.
            if (mUseTmpTable) {
                if (mIsLimitedOutlets) {
                    sql = SQL_ORGSTRUCTURE_BY_OUTLETS.replace("[not_mars_orgstructure]", isMarsMode ? "" : SQL_ORGSTRUCTURE_NOT_MARS)
                            .replace("[not_mars_orgstructure_id]", isMarsMode ? "" : SQL_ORGSTRUCTURE_ID_NOT_MARS.replace("[is_temp_table]", SQL_TEMP_TABLE))
                            .replace("[ol_Ids]", "SELECT OL_Id from tmpOutletsIds ")
                            .replace("[Outlets]", outletSource);
                } else {
                    sql = SQL_GET_ORG_STRUCT_ITEM;
                }
            } else if (!TextUtils.isEmpty(mOutletIds)) {
                sql = SQL_ORGSTRUCTURE_BY_OUTLETS.replace("[not_mars_orgstructure]", isMarsMode ? "" : SQL_ORGSTRUCTURE_NOT_MARS)
                        .replace("[not_mars_orgstructure_id]", isMarsMode ? "" : SQL_ORGSTRUCTURE_ID_NOT_MARS.replace("[is_temp_table]", mOutletIds))
                        .replace("[ol_Ids]", mOutletIds)
                        .replace("[Outlets]", outletSource);

            } else {
                sql = SQL_GET_ORG_STRUCT_ITEM;
            }

            // The vacancy label goes inside a SQL string literal, so its quotes are doubled; a
            // label "O'Neil" becomes "O''Neil". In non-MARS mode the literal is left empty, so
            // nodes without staff show their bare name.
            sql = sql.replace("[condition]", condition)
                    .replace("[staffName]", isMarsMode ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "");

            // Each result row is mapped to an OrgStrValueModel through its constructor reference.
            return FiltersDao.get().getOrgStrValueEntitys(sql).asList(OrgStrValueModel::new);
        }

        @Override
        public List<OrgStrValueModel> getParents(OrgStrValueModel child) {
            return null;
        }

        @Override
        public OrgStrValueModel getZeroNode() {

            // Synthetic "All" root. A child count of 1 and level 0 make it show as an expandable
            // top node ahead of the loaded levels.
            OrgStrValueModel item = new OrgStrValueModel();
            item.mName = mZeroLabel;
            item.mChildCount = 1;
            item.mLevel=0;
            return item;
        }
    }
}
