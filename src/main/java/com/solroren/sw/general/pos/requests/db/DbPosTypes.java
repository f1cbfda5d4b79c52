/*
 * Builds the spinner query of POS types that have at least one POS with TechnicalCondition 1 or 2
 * and IsInvent 1, returned as ColumnId/ColumnName pairs sorted by name. PosTypesSqlCommand holds
 * the built SQL: update rebuilds it, and getItems runs the current text through SpinnerDao on each
 * call.
 */
package com.solroren.sw.general.pos.requests.db;

import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;

import java.util.List;

public class DbPosTypes {

    /**
     * Spliced in only for a non-empty warehouse id, keeping only POS with a tblPOSLocation row in
     * that warehouse; a null or empty id leaves every warehouse in.
     */
    private static final String POSW_FILTER = "INNER JOIN tblPOSLocation l " +
            "ON l.POS_ID = p.POS_Id " +
            "AND l.POSW_ID = '[POSW_ID]' ";

    private static final String POS_TYPE_LIST_SQL = "SELECT POSType_Id ColumnId, " +
            "POSType_Name ColumnName " +
            "FROM tblPOSTypes " +
            "WHERE POSType_Id IN (SELECT p.POSType_Id " +
            "FROM tblPOS p " +
            "[POSW_FILTER] " +
            "WHERE p.TechnicalCondition IN (1, 2) " +
            "AND p.IsInvent = 1 ) " +
            "ORDER BY ColumnName";

    public static PosTypesSqlCommand createPosTypesList(int custId, String posWId) {
        return new PosTypesSqlCommand(custId, posWId);
    }

    public static class PosTypesSqlCommand {

        private String mSqlCmd;

        private PosTypesSqlCommand(int custId, String posWId) {
            update(custId, posWId);
        }

        public List<SpinnerItemModel> getItems() {
            return SpinnerDao.get().getSpinnerItemModels(mSqlCmd);
        }

        /**
         * Quotes in posWId are doubled so it stays inside its literal.
         */
        public void update(int custId, String posWId){
            mSqlCmd = POS_TYPE_LIST_SQL.replace("[CUST_ID]", String.valueOf(custId))
                    .replace("[POSW_FILTER]", !TextUtils.isEmpty(posWId) ?
                            POSW_FILTER.replace("[POSW_ID]", posWId.replace("'", "''")) : "");
        }
    }

}
