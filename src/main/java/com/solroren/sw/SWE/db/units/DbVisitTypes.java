/*
 * Loads visit types from the global lookup table as spinner items. getVisitTypesList runs the
 * query below through MainDbProvider, which turns each row into a VisitTypesModel whose name is
 * what the spinner shows.
 */
package com.solroren.sw.SWE.db.units;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.compat.widgets.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.List;

public class DbVisitTypes {

    private DbVisitTypes() {
    }

    private static final String sGET_VISIT_TYPES_LIST_QUERY = "SELECT xxx.LKey LKey, " +
            "ifnull(tgl.LValue, '') LValue " +
            "FROM   ( SELECT 0 LKey ) xxx " +
            "LEFT JOIN " +
            "( SELECT LKey, LValue FROM   tblGlobalLookup WHERE  TableName LIKE 'tblOutLetCardH' AND FieldName LIKE 'OLCardType' AND LKey = 0 ) tgl " +
            "ON  xxx.LKey = tgl.LKey " +
            "UNION ALL SELECT LKey, LValue FROM   tblGlobalLookup WHERE  TableName LIKE 'tblOutLetCardH' AND FieldName LIKE 'OLCardType' " +
            "AND LKey <> 0 ORDER BY LKey";

    /**
     * Selecting 0 and left-joining the lookup yields a key-0 row even when the lookup lacks one,
     * with ifnull turning its missing name into ''. UNION ALL adds the other keys, and ORDER BY ID
     * sorts the whole result.
     */
    private static final String sGET_VISIT_TYPES_LIST_QUERY_NEW = "SELECT xxx.LKey ID, " +
            "ifnull(tgl.LValue, '') Name " +
            "FROM   ( SELECT 0 LKey ) xxx " +
            "LEFT JOIN " +
            "( SELECT LKey, LValue FROM   tblGlobalLookup WHERE  TableName LIKE 'tblOutLetCardH' AND FieldName LIKE 'OLCardType' AND LKey = 0 ) tgl " +
            "ON  xxx.LKey = tgl.LKey " +
            "UNION ALL SELECT LKey, LValue FROM   tblGlobalLookup WHERE  TableName LIKE 'tblOutLetCardH' AND FieldName LIKE 'OLCardType' " +
            "AND LKey <> 0 ORDER BY ID";


    public static List<VisitTypesModel> getVisitTypesList() {

        return MainDbProvider.queryForList(VisitTypesModel::new, sGET_VISIT_TYPES_LIST_QUERY_NEW);

    }

    public static class VisitTypesModel implements SpinnerWidget.ISpinnerWidgetItem {

        /**
         * These names must match the query's ID and Name aliases.
         */
        @Column(id = true, name = "ID")
        public int mKey;

        @Column(name = "Name")
        public String mVisitTypeName;

        public VisitTypesModel() {
        }


        public VisitTypesModel(Cursor cursor) {
            // getColumnIndex returns -1 for an absent alias, so the cursor must carry both ID and
            // Name.
            mKey = cursor.getInt(cursor.getColumnIndex("ID"));
            mVisitTypeName = cursor.getString(cursor.getColumnIndex("Name"));
        }

        @Override
        public String getValue() {
            // The key-0 row may show as empty text.
            return mVisitTypeName;
        }
    }
}
