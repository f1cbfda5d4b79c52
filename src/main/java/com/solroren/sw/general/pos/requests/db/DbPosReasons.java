/*
 * Loads the move and uninstall reason lists for the POS request spinners. Both use one lookup
 * query, with the table name filled in for each request kind. Each row is keyed by LKey and named
 * by LValue, in LKey order.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;

import java.util.List;

/**
 * The reasons a POS may be moved or uninstalled for, as the requests list them (tblGlobalLookup).
 */
public class DbPosReasons {

    /**
     * [table] is swapped in as plain text, not bound as a parameter. The aliases give every reason
     * list the same two columns, id first and then name.
     */
    private static final String SQL_REASONS =
            "SELECT LKey ColumnId, LValue ColumnName FROM tblGlobalLookup WHERE TableName='[table]' AND FieldName='Reason' ORDER BY LKey";

    public static List<SpinnerItemModel> createPosMovementReasonList() {
        return SpinnerDao.get().getSpinnerItemModels(SQL_REASONS.replace("[table]", "pos.tblRequestForMovement"));
    }

    public static List<SpinnerItemModel> createPosDeinstallReasonList() {
        return SpinnerDao.get().getSpinnerItemModels(SQL_REASONS.replace("[table]", "pos.tblRequestForDeinstall"));
    }
}
