/*
 * Reads visit data for the visit preferences screen from the main database and adapts comment
 * templates for a spinner. Static methods take SQL templates, put the caller's id values in place
 * of bracketed placeholders such as [OLCard_Id] with plain string replacement, and run the result
 * through MainDbProvider. Comment templates come back as SimpleSpinnerModel rows.
 * SimpleSpinnerAdapter then shows each row's Name text in a spinner. The visit comment text is
 * built from the visit header comment followed by the comment of each of that visit's orders.
 */
package com.solroren.sw.SWE.visit.visit_pref.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class DbVisitPref {

    private static final String TEMPLATE_COMMENT_LIST_SQL = "SELECT " +
            "ID ID, " +
            "Content Name " +
            "FROM tblCommentTemplates " +
            "WHERE Status = 2 AND Cust_Id = [cust_id] " +
            "ORDER BY Content ASC";

    private static final String TEMPLATE_COMMENT_PRESENCE_SQL = "SELECT " +
            "count(*) templatePresence " +
            "FROM tblCommentTemplates " +
            "WHERE Status = 2 AND Cust_Id = [cust_id]";

    private static final String GET_LAST_VISIT_COMMENTS_SQL = "SELECT " +
            "ifnull(Comments, '') comments FROM tblOutletCardH " +
            "WHERE OLCard_Id = [OLCard_Id]";

    /**
     * Removes check-rule rows for every visit whose header has SyncStatus 0, so it clears rules
     * for a whole set of visits rather than for one visit.
     */
    private static final String DELETE_RULES_TABLE_FOR_REPORTS_AFTER_SYNCHRONIZATION =
            "DELETE FROM " + "tblReportsVisitCheckRules" + " " +
                    "WHERE OLCard_Id IN (" +
                    "SELECT OLCard_Id FROM tblOutletCardH " +
                    "WHERE SyncStatus = 0) ";

    private static final String INACCESSIBILITY_LIST_SQL = "SELECT " +
            "Reason_Id ID, " +
            "Reason Name FROM tblInaccessibilityReasons " +
            "WHERE (Status=2 AND NOT(Reason_Id=0))" +
            "ORDER BY Reason_Id ASC";

    private static final String GET_LAST_ORDERS_COMMENTS_SQL = "SELECT " +
            "cast(OrderNo as text) OrderNo, " +
            "ifnull(Comments, '') comments FROM tblOutletOrderH " +
            "WHERE OLCard_Id = [OLCard_Id]";

    /**
     * Picks the newest other visit to the same outlet that has an id below the current one and has
     * Edit and Inaccessible both 0, ordered by OLCardDate rather than by id.
     */
    private static final String GET_LAST_VISIT_ID_SQL = "SELECT OLCard_Id ID FROM tblOutletCardH WHERE OL_Id = [OL_Id] AND Edit = 0 AND Inaccessible = 0 AND OLCard_Id < [OLCard_Id] ORDER BY OLCardDate DESC LIMIT 1";
    private static final String GET_LAST_VISIT_DATE_SQL = "SELECT  ifnull(strftime('%d-%m-%Y', OLCardDate), ' ') date FROM tblOutletCardH WHERE OLCard_Id = [OLCard_Id]";


    public static String getInaccessibilityReasonsListSql() {
        return INACCESSIBILITY_LIST_SQL;
    }

    /**
     * Both ids are put into the SQL as decimal text; the query returns at most one id because of
     * LIMIT 1.
     */
    public static long getLastVisitId(long OL_Id, long OLCard_Id) {
        String sql = GET_LAST_VISIT_ID_SQL
                .replace("[OLCard_Id]", String.valueOf(OLCard_Id))
                .replace("[OL_Id]", String.valueOf(OL_Id));

        return MainDbProvider.queryForLong(-1, sql);
    }

    /**
     * Joins the visit's own comment with its order comments, putting a blank line between them
     * only when both are non-empty. For example, "Late" and "Order 5 block" give "Late\n\nOrder 5
     * block", and an empty visit comment gives the order block alone.
     */
    public static String getLastVisitOrderCooments(long OLCard_Id) {
        String sql = GET_LAST_VISIT_COMMENTS_SQL
                .replace("[OLCard_Id]", String.valueOf(OLCard_Id));
        String visitCooment = MainDbProvider.queryForString(sql);

        // A missing header row gives null, which is turned into "" so the join below never prints
        // "null".
        if (visitCooment == null)
            visitCooment = "";

        String ordersCooments = getLastOrderCooments(OLCard_Id);

        return TextUtils.isEmpty(ordersCooments)
                ? visitCooment
                : visitCooment + (TextUtils.isEmpty(visitCooment) ? "" : "\n\n") + ordersCooments;
    }

    /**
     * The SQL formats the date as dd-mm-yyyy and gives a single space when OLCardDate is null.
     * Only a missing row reaches the "" fallback.
     */
    public static String getLastVisitDate(long OLCard_Id) {
        String sql = GET_LAST_VISIT_DATE_SQL
                .replace("[OLCard_Id]", String.valueOf(OLCard_Id));
        String date = MainDbProvider.queryForString(sql);

        return date == null ? "" : date;
    }

    /**
     * Builds one block per order that has a non-empty comment: the label_comment_order string
     * formatted with the order number, a newline, then the comment. Blocks are separated by a
     * blank line, and orders without comments are skipped.
     */
    private static String getLastOrderCooments(long OLCard_Id) {
        String result = "";
        Resources resources = SalesWorksApplication.getContext().getResources();
        String sql = GET_LAST_ORDERS_COMMENTS_SQL
                .replace("[OLCard_Id]", String.valueOf(OLCard_Id));

        // try-with-resources closes the cursor even though the method returns from inside the
        // block.
        try (Cursor c = MainDbProvider.query(sql)) {
            while (c.moveToNext()) {
                String orderNo = c.getString(0);
                String comment = c.getString(1);

                if (!TextUtils.isEmpty(comment))
                    result += (TextUtils.isEmpty(result) ? "" : "\n\n") +
                            resources.getString(R.string.label_comment_order, orderNo) + "\n" +
                            comment;
            }
            return result;
        }
    }

    /**
     * True when at least one template with Status 2 exists for the customer; this count query uses
     * the same filter as the list query.
     */
    public static boolean showTemplateCommentSection(int cust_id) {
        return MainDbProvider.queryForInt(
                TEMPLATE_COMMENT_PRESENCE_SQL.replace("[cust_id]", String.valueOf(cust_id))) > 0;
    }

    public static List<SimpleSpinnerModel> getCommentsTemplatesList(int cust_id) {
        return MainDbProvider.queryForList(SimpleSpinnerModel::new, TEMPLATE_COMMENT_LIST_SQL
                .replace("[cust_id]", String.valueOf(cust_id)));
    }

    public static void deleteRulesTableForReportsAfterSynchronization() {
        MainDbProvider.execSQL(DELETE_RULES_TABLE_FOR_REPORTS_AFTER_SYNCHRONIZATION);
    }

    /**
     * The closed spinner shows one single-line simple_list_item_1 row. The dropdown rows are
     * allowed to wrap.
     */
    public static class SimpleSpinnerAdapter extends EntityListAdapter<SimpleSpinnerModel> {

        public SimpleSpinnerAdapter(Context context, List<SimpleSpinnerModel> collection) {
            super(context, collection);
        }


        @Override
        protected View newView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            TextView tv = (TextView) view;
            tv.setText(mCollection.get(position).getValue());
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(mCollection.get(position).getValue());
            textView.setSingleLine(false);
            // The layout params exist because inflate was given the parent, even though
            // attachToRoot is false.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lp);

            return view;
        }

        @Override
        public long getItemId(int position) {
            return -1;
        }
    }

    public static class SimpleSpinnerModel {

        @Column(name = "ID")
        public String mId;

        @Column(name = "Name")
        public String mValue;

        public SimpleSpinnerModel() {
        }

        /**
         * Used as the row factory by getCommentsTemplatesList; it reads the columns by their SQL
         * aliases, so column order does not matter.
         */
        public SimpleSpinnerModel(Cursor c) {
            this.mId = c.getString(c.getColumnIndex("ID"));
            this.mValue = c.getString(c.getColumnIndex("Name"));
        }

        public String getValue() {
            return mValue;
        }
    }
}
