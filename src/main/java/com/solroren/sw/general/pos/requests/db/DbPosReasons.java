package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The reasons a POS may be moved or uninstalled for, as the requests list them (tblGlobalLookup).
 */
public class DbPosReasons {

    private static final String SQL_REASONS =
            "SELECT LKey ColumnId, LValue ColumnName FROM tblGlobalLookup WHERE TableName='[table]' AND FieldName='Reason' ORDER BY LKey";

    public static List<SpinnerItemModel> createPosMovementReasonList() {
        return withEmptyItem(SpinnerDao.get().getSpinnerItemModels(SQL_REASONS.replace("[table]", "pos.tblRequestForMovement")));
    }

    public static List<SpinnerItemModel> createPosDeinstallReasonList() {
        return withEmptyItem(SpinnerDao.get().getSpinnerItemModels(SQL_REASONS.replace("[table]", "pos.tblRequestForDeinstall")));
    }

    /**
     * The empty row the request screens keep at position 0 for "nothing chosen".
     */
    static SpinnerItemModel emptyItem() {
        SpinnerItemModel item = new SpinnerItemModel();
        item.mId = "";
        item.mName = "";
        return item;
    }

    private static List<SpinnerItemModel> withEmptyItem(List<SpinnerItemModel> list) {
        List<SpinnerItemModel> result = new ArrayList<>(list);
        result.add(0, emptyItem());
        return result;
    }
}
