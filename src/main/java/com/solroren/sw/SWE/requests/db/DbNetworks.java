/*
 * Builds and runs SQL on the main database for the network, external format and delivery type
 * choices of an outlet request. Each query is a string template whose bracketed placeholders are
 * replaced with ids, localized labels or search text before MainDbProvider runs it. The network
 * list adds two synthetic rows, NOT_IN_NETWORK_ID and CANT_DEFINE_NETWORK_ID, ahead of the real
 * networks. Chosen delivery types go into the tblOutletRequestActivityTypeDeliveryTypeLinks_E
 * working table. setDeliveryTypes empties that table first, and getSelectedDeliveryTypes can read
 * it back.
 */
package com.solroren.sw.SWE.requests.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.requests.NetworkDialogFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbNetworks {
    /**
     * Ids of the two synthetic rows that GET_NETWORKS_SQL adds to the real networks.
     */
    public static final int CANT_DEFINE_NETWORK_ID = -1;
    public static final int NOT_IN_NETWORK_ID = -2;

    /**
     * SortOrder puts the not-in-network row (0) first, then the cant-define row (1), then real
     * networks (2), each group sorted by name. [search_string] becomes a WHERE clause on the
     * derived table n, or nothing.
     */
    private static final String GET_NETWORKS_SQL =
            "SELECT n.ColumnId ColumnId, " +
                    "n.ColumnName ColumnName, " +
                    "n.SortOrder SortOrder " +
                    "FROM (SELECT Network_Id ColumnId, Network_Name ColumnName, 2 SortOrder " +
                    "FROM tblNetworks " +
                    "UNION " +
                    "SELECT -2, '[not_network]', 0 " +
                    "UNION " +
                    "SELECT -1, '[cant_define]', 1 )n " +
                    "[search_string] " +
                    "ORDER BY SortOrder, ColumnName COLLATE LOCALIZED ASC ";

    private static final String GET_NETWORK_EXTERNAL_FORMATS_SQL =
            "SELECT ExternalFormat_ID ColumnId, " +
                    "ExternalFormatName ColumnName " +
                    "FROM tblNetworkExternalFormats " +
                    "WHERE Network_id = [network_id] " +
                    "ORDER BY ExternalFormatName COLLATE LOCALIZED ASC";

    /**
     * Checked is true for a delivery type that has any row in the working links table; GROUP BY
     * leaves one row per delivery type out of the joined rows.
     */
    private static final String GET_NETWORK_DELIVERY_TYPES_SQL =
            "SELECT dt.DeliveryType_ID FilterIntId, " +
                    "dt.DeliveryTypeName FilterValue, " +
                    "adtl.RequestID NOTNULL Checked " +
                    "FROM tblDeliveryTypes dt " +
                    "INNER JOIN tblActivityTypes at ON at.Mine = 1 " +
                    "INNER JOIN tblNetworkDeliveryTypeLinks ndt ON ndt.ActivityType = at.ActivityType AND ndt.Network_id = [network_id] AND ndt.DeliveryType_ID = dt.DeliveryType_ID " +
                    "LEFT JOIN tblOutletRequestActivityTypeDeliveryTypeLinks_E adtl ON adtl.DeliveryType_ID = dt.DeliveryType_ID " +
                    "GROUP BY dt.DeliveryType_ID " +
                    "ORDER BY dt.DeliveryTypeName COLLATE LOCALIZED ASC";

    /**
     * [table_name] picks the saved links table or its _E working copy; the request id is inserted
     * inside quotes as a string.
     */
    private static final String GET_SELECTED_DELIVERY_TYPES =
            "SELECT dt.DeliveryType_ID FilterIntId, " +
                    "dt.DeliveryTypeName FilterValue " +
                    "FROM tblDeliveryTypes dt " +
                    "INNER JOIN [table_name] adtl ON adtl.DeliveryType_ID = dt.DeliveryType_ID " +
                    "WHERE RequestID = '[REQUEST_ID]' " +
                    "GROUP BY dt.DeliveryType_ID " +
                    "ORDER BY dt.DeliveryTypeName COLLATE LOCALIZED ASC";

    /**
     * Inserts one working row for each activity type that the network links to the given delivery
     * type, all with Status 2 and SyncStatus 1. The request id comes from the first of the create,
     * edit and delete working tables that returns one.
     */
    private static final String SET_DELIVERY_TYPES_SQL =
            "INSERT INTO tblOutletRequestActivityTypeDeliveryTypeLinks_E (RequestID, ActivityType, DeliveryType_ID, DLM, Status, SyncStatus) " +
                    "SELECT coalesce((SELECT RequestID FROM tblOutletCreateRequest_E)," +
                    "(SELECT RequestID FROM tblOutletEditRequest_E)," +
                    "(SELECT RequestID FROM tblOutletDeleteRequest_E)) RequestID, " +
                    "ActivityType, " +
                    "[delivery_type] DeliveryType_ID, " +
                    "julianday('now', 'localtime'), " +
                    "2 Status, " +
                    "1 SyncStatus " +
                    "FROM (SELECT ActivityType FROM tblNetworkDeliveryTypeLinks " +
                    "WHERE DeliveryType_ID = [delivery_type] " +
                    "AND Network_Id = [network_id])";

    /**
     * Begins with UNION ALL so it can replace [value_from_outlet] in FILL_DELIVERY_TYPES. It adds
     * the current links of the request's outlet, but only when the saved links table has none for
     * this request.
     */
    public static final String SQL_DELIVERY_TYPES_FROM_OUTLET =
            "UNION ALL " +
                    "SELECT '[REQUEST_ID]', ActivityType, DeliveryType_ID, julianday('now', 'localtime'), Status " +
                    "FROM tblOutletActivityTypeDeliveryTypeLinks " +
                    "WHERE OL_id = (SELECT Ol_Id FROM [table_name] WHERE RequestID = '[REQUEST_ID]') " +
                    "AND NOT EXISTS (SELECT 1 FROM tblOutletRequestActivityTypeDeliveryTypeLinks WHERE RequestID = '[REQUEST_ID]')";

    private static final String CLEAR_DELIVERY_TYPES_TEMP_SQL =
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E";

    /**
     * Copies the saved links of one request into the working table; REPLACE INTO replaces any row
     * that conflicts on a unique constraint.
     */
    public final static String FILL_DELIVERY_TYPES =
            "REPLACE INTO tblOutletRequestActivityTypeDeliveryTypeLinks_E (RequestID, ActivityType, DeliveryType_ID, DLM, Status) " +
                    "SELECT RequestID, ActivityType, DeliveryType_ID, DLM, Status " +
                    "FROM tblOutletRequestActivityTypeDeliveryTypeLinks " +
                    "WHERE RequestID = '[REQUEST_ID]' [value_from_outlet]";

    /**
     * Looks the id up through the full network query, so -1 and -2 return their localized labels.
     * An id with no row yields an empty string, never null.
     */
    public static String getNetworkName(int networkId) {
        Cursor cursor = MainDbProvider.query(
                GET_NETWORKS_SQL
                        .replace("[not_network]", SalesWorksApplication.getContext().getString(R.string.label_outlet_request_not_network))
                        .replace("[cant_define]", Utils.fixField(SalesWorksApplication.getContext().getString(R.string.label_outlet_request_cant_define_network)))
                        .replace("[search_string]", "WHERE n.ColumnId = " + networkId));

        String networkName = null;
        try {
            if (cursor.moveToFirst()) {
                networkName = cursor.getString(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (networkName == null) {
            networkName = "";
        }
        return  networkName;
    }

    public static class NetworksSqlCommand extends SqlCmd {

        private NetworksSqlCommand(String query) {
            update(query);
        }

        /**
         * Rebuilds the query text. An empty or null search lists every row; otherwise only names
         * containing the text match, e.g. "ab" becomes LIKE '%ab%'. The synthetic rows are
         * filtered the same way.
         */
        public void update(String query) {
            mSqlCmd = GET_NETWORKS_SQL
                    .replace("[not_network]", SalesWorksApplication.getContext().getString(R.string.label_outlet_request_not_network))
                    .replace("[cant_define]", Utils.fixField(SalesWorksApplication.getContext().getString(R.string.label_outlet_request_cant_define_network)))
                    .replace("[search_string]", TextUtils.isEmpty(query)
                            ? ""
                            : "WHERE ColumnName LIKE '%" + Utils.fixField(query) + "%' COLLATE LOCALIZED ");
        }

        public List<NetworkDialogFragment.SpinnerItemModel> getItems() {
            // Runs the current query on each call, so the result follows the last update.
            return MainDbProvider.queryForList(NetworkDialogFragment.SpinnerItemModel::new, mSqlCmd);
        }
    }

    public static class NetworkFormatsSqlCommand {

        private String mSqlCmd;

        public NetworkFormatsSqlCommand(String networkId) {
            update(networkId);
        }

        public List<SpinnerItemModel> getItems() {
            return SpinnerDao.get().getSpinnerItemModels(mSqlCmd);
        }

        /**
         * The id goes into the SQL without quotes, so it must be a numeric string.
         */
        public void update(String networkId) {
            mSqlCmd = GET_NETWORK_EXTERNAL_FORMATS_SQL
                    .replace("[network_id]", networkId);
        }
    }

    public static NetworksSqlCommand getOutletNetworks(String query) {
        return new NetworksSqlCommand(query);
    }

    public static NetworkFormatsSqlCommand getNetworkExternalFormats(String networkId) {
        return new NetworkFormatsSqlCommand(networkId);
    }

    /**
     * Delivery types linked to the network for activity types marked Mine = 1, each with its
     * checked flag.
     */
    public static List<CheckBoxListValueModel> getNetworkDeliveryTypes(String networkId) {
        return MainDbProvider.queryForList(CheckBoxListValueModel::new, GET_NETWORK_DELIVERY_TYPES_SQL.replace("[network_id]", networkId));
    }

    /**
     * Empties the whole working table, then inserts rows for each value; the SparseArray keys are
     * ignored and only valueAt is used. An empty array leaves the table empty.
     */
    public static void setDeliveryTypes(SparseArray deliveryTypes, String networkId) {
        MainDbProvider.execSQL(CLEAR_DELIVERY_TYPES_TEMP_SQL);
        for (int i = 0; i < deliveryTypes.size(); i++) {
            MainDbProvider.execSQL(SET_DELIVERY_TYPES_SQL
                    .replace("[delivery_type]", String.valueOf(deliveryTypes.valueAt(i)))
                    .replace("[network_id]", networkId));
        }
    }

    /**
     * isRequest true reads the saved links table, false reads the working copy. Names are joined
     * with newlines, so two types A and B give "A\nB", and no rows give an empty string.
     */
    public static String getSelectedDeliveryTypes(String requestId, boolean isRequest) {
        Cursor cursor = MainDbProvider.query(GET_SELECTED_DELIVERY_TYPES
                .replace("[REQUEST_ID]", requestId)
                .replace("[table_name]", isRequest ? "tblOutletRequestActivityTypeDeliveryTypeLinks" : "tblOutletRequestActivityTypeDeliveryTypeLinks_E"));

        String deliveryTypes = "";
        try {
            while (cursor.moveToNext()) {
                deliveryTypes += (deliveryTypes.length() == 0 ? "" : "\n") + cursor.getString(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return deliveryTypes;
    }
}
