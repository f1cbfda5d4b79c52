/*
 * Builds and runs the query that lists equipment at one warehouse, optionally narrowed to one
 * type, and wraps each row as a spinner item. createPOSList returns a DbPosListCmd, whose update
 * fills the SQL template's placeholders. getItems runs the current SQL through PosRequestsDao and
 * maps each entity to a PosModel. Calling update again points the same command at another
 * warehouse or type.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.mainDb.pos.requests.PosEntity;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;
import com.solroren.sw.corelib.compat.widgets.SpinnerWidget;

import java.util.Calendar;
import java.util.List;

public class DbPos {
    /**
     * Lists only inventoried items that have a non-empty serial number and a technical condition
     * of 1 or 2, at the warehouse in [POSW_ID], sorted by serial. ReservationDate comes back as
     * dd.mm.yyyy text, or '' when missing. The brand may be null because of the left join.
     * [FILTERS] receives either an extra AND clause or nothing.
     */
    private static final String POS_LIST_SQL
            = "SELECT "
            + "  p.POS_Id ColumnId, "
            + "  p.POS_Name ColumnName,"
            + "  p.Serial_No Serial_No,"
            + "  p.Invent_No Invent_No,"
            + "  ifnull(strftime('%d.%m.%Y',p.ReservationDate),'') ReservationDate, "
            + "  p.Project Project, "
            + "  p.Comment Comment, "
            + "  ps.POSType_Name POSType_Name,"
            + "  bi.POSBrand_Name BrandName "
            + "FROM tblPOSLocation l "
            + "INNER JOIN tblPOSTypes ps ON ps.POSType_id = p.POSType_Id "
            + "INNER JOIN tblPOS p ON p.POS_Id = l.POS_ID "
            + "LEFT JOIN tblPOSBrands bi on bi.POSBrand_Id = p.POSBrand_ID "
            + "WHERE p.Serial_No <> '' AND l.POSW_ID = '[POSW_ID]' AND p.TechnicalCondition IN (1,2) "
            + "AND p.IsInvent = 1 "
            + "[FILTERS] "
            + "ORDER BY Serial_No ";

    public static DbPosListCmd createPOSList(int posTypeId, String posWId) {
        return new DbPosListCmd(posTypeId, posWId);
    }

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal.
     */
    private static String quoteLiteral(String value) {
        return value.replace("'", "''");
    }



    public static class PosModel extends PosEntity implements SpinnerWidget.ISpinnerWidgetItem {
        /**
         * Set to the current time in milliseconds when the model is built.
         */
        public long id = Calendar.getInstance().getTimeInMillis();

        public PosModel(PosEntity source) {
            this.posId = source.posId;
            this.posName = source.posName;
            this.serialNo = source.serialNo;
            this.reservationDate = source.reservationDate;
            this.project = source.project;
            this.comment = source.comment;
            this.brand = source.brand;
        }

        /**
         * A null source gives null rather than a model.
         */
        public static PosModel from (PosEntity source) {
            return source == null ? null : new PosModel(source);
        }

        @Override
        public String getValue() {
            return this.posName;
        }
    }

    public static class DbPosListCmd {
        private String mSqlCmd;

        private DbPosListCmd(int posTypeId, String posWId) {
            update(posTypeId, posWId);
        }

        public List<PosModel> getItems() {
            // Runs the query afresh on every call, so the result reflects the database at call
            // time.
            return PosRequestsDao.get().getPosEntitys(mSqlCmd).asList(PosModel::new);
        }

        public void update(int posTypeId, String posWId) {
            String selectionFilters = "";
            // A posTypeId of -1 means no type filter. For example, 5 gives " AND ps.POSType_Id = 5
            // ", while -1 leaves [FILTERS] empty.
            if (posTypeId != -1)
                selectionFilters = String.format(" AND ps.POSType_Id = %s ", String.valueOf(posTypeId));

            mSqlCmd = POS_LIST_SQL.replace("[POSW_ID]", quoteLiteral(posWId)).replace("[FILTERS]", selectionFilters);
        }
    }
}
