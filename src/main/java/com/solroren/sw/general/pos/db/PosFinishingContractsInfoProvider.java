/*
 * Builds a short bold reminder about an outlet contract that is in force today and ends soon. It
 * returns null when the outlet has no such contract.
 */
package com.solroren.sw.general.pos.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class PosFinishingContractsInfoProvider {
    /**
     * Matches contracts of the outlet whose date range contains today's start of day and whose
     * remaining days are fewer than the value of preference 112, or 7 when that preference row is
     * absent. For example, with 3 days left and no preference row, 3 < 7, so the contract
     * qualifies. Only the first row by ContractType is used, and a missing date becomes an empty
     * string.
     */
    private static final String sFINISHING_REMINDER_QUERY = "" +
            "SELECT c.OlContractNo, ifnull(strftime('%d.%m.%Y',c.StartDate),''), ifnull(strftime('%d.%m.%Y',c.EndDate),'') " +
            "FROM tblPOSOutletContracts c " +
            "WHERE c.Ol_id=[outletId] AND julianday('now','localtime','start of day') BETWEEN c.StartDate AND c.EndDate " +
            "AND (c.EndDate-julianday('now','localtime','start of day')) < (SELECT ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=112),7)) " +
            "ORDER BY c.ContractType LIMIT 1";

    public static String getFinishingReminderMessage(long outletId) {
        StringBuilder result = new StringBuilder();
        // The outlet id is inserted as text in place of [outletId]. try-with-resources closes the
        // cursor, and a null cursor is skipped.
        try (Cursor cursor = MainDbProvider.query(sFINISHING_REMINDER_QUERY.replace("[outletId]", Long.toString(outletId)))) {
            if (null != cursor && cursor.moveToFirst()) {
                String contractLabel = SalesWorksApplication.getContext().getString(R.string.label_pos_contracts);
                String startDateLabel = SalesWorksApplication.getContext().getString(R.string.label_pos_contract_date_from);
                String endDateLabel = SalesWorksApplication.getContext().getString(R.string.label_pos_contract_date_to);
                result.append("<b>");
                result.append(contractLabel).append(' ').append(cursor.getString(0)).append("<br>");
                result.append(startDateLabel).append(' ').append(cursor.getString(1)).append("<br>");
                result.append(endDateLabel).append(' ').append(cursor.getString(2));
            }
        }
        // An empty builder means no matching row, which is reported as null rather than an empty
        // string.
        return result.length() == 0 ? null : result.toString();
    }
}
