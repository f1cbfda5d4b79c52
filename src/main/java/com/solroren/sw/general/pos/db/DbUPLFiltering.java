package com.solroren.sw.general.pos.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.List;

public class DbUPLFiltering
{
    /**
     * UPL Properties
     * Типы
     */
    public static final int OBJECT_TYPE_PRODUCT_TYPE = 0;
    public static final int OBJECT_TYPE_PRODUCT      = 1;
    public static final int OBJECT_TYPE_EQUIPMENT    = 2;
    public static final int OBJECT_TYPE_ARTICUL      = 3;

    /**
     * Checked is true for the listed ids and for every type-2 UPL. Type-2 UPLs are disabled when a
     * preference 305 row with value 1 exists, because enforce counts such rows. While an outlet
     * card is being edited (Edit=1), only UPLs having a row for that card's customer are kept.
     * Only UPLs whose validity window covers the start of today are listed.
     */
    private static final String sUPL_FILTER_LIST_QUERY =
            "SELECT u.upl_id FilterIntId, uplName FilterValue,(u.upl_id IN([selectedIds]) OR type=2) Checked,(NOT (type=2 AND enforce)) Enabled " +
                    "FROM " +
                    "(SELECT m.upl_id FROM tblOutletUPLMap m LEFT JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                    "WHERE m.Ol_id=[OL_Id] AND (c.upl_id IS NOT NULL OR NOT EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1))) m," +
                    "(SELECT COUNT(*) enforce FROM tblPreferences WHERE pref_id=305 AND prefValue=1) p," +
                    "(SELECT upl_id, uplName, type, objectType, Begin_time, End_time, WarehouseBinding FROM tblUplProperties WHERE type in(0,2,3,5,7,11) " +
                    "UNION ALL " +
                    "SELECT upl_id, uplName, type, 1, Begin_time, End_time, WarehouseBinding FROM tblUplProperties WHERE type in(0,2,3,5,7,11) AND (objectType=" + OBJECT_TYPE_ARTICUL + " OR objectType=4)" + // UPLs with objectType 3 or 4 are also offered under the product object type
                    " ) u " +
                    "WHERE m.UPL_id=u.UPL_id AND ObjectType=[objectType] " +
                    "AND ([skipCheckWarehouse] OR ObjectType<>1 OR WarehouseBinding=0 OR EXISTS(SELECT wup.upl_id FROM tblWarehouseUPLMap wup WHERE wup.upl_id=m.upl_id AND wup.W_Id=(SELECT h.W_id FROM tblOutletOrderH h WHERE h.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000)" +" LIMIT 1) )) "+
                    "AND julianday('now','localtime','start of day') BETWEEN Begin_time AND End_time";

    /**
     * Returns a comma-separated list of ids of type-2 UPLs for products or articuls that are valid
     * today. Only the date part is compared. group_concat yields NULL when nothing matches.
     */
    private static final String sGET_CONTRACT_LIST_IDS_SQL = "SELECT group_concat(p.upl_id) " +
            "FROM (SELECT m.upl_id FROM tblOutletUPLMap m " +
            "LEFT JOIN tblUPLPropertiesByCustomer c " +
            "ON c.upl_id=m.upl_id AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
            "WHERE m.Ol_id=[OL_Id] AND (c.upl_id IS NOT NULL OR NOT EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1))) m " +
            "INNER JOIN tblUplProperties p ON p.upl_id = m.upl_id " +
            "WHERE type IN(2) AND ObjectType IN(" + OBJECT_TYPE_PRODUCT + ", " + OBJECT_TYPE_ARTICUL +") " +
            "AND date('now', 'localtime') BETWEEN date(Begin_time) AND date(End_time) ";

    /**
     * The leading comma lets this be appended directly after another id.
     */
    private static final String INITIAL_LIST_VALUE = ",-2";
    private static final String EMPTY_STRING = "";
    /**
     * Получаем значения УПЛ-свойств для фильтра
     *
     * @param olId   идентификатор точки
     * @param objectType тип свойств
     * @param type транзакция визита; для заказа привязка к складу не проверяется
     * @return список значений для фильтра
     */
    public static List<CheckBoxListValueModel> getUplFilter(long olId, int objectType, eTransactions type) {
        // The selected-id list gets the fixed "-1,-2" so the IN clause is never empty. Ordering
        // sets the warehouse condition to 1, which disables the binding check.
        String query = sUPL_FILTER_LIST_QUERY.replace("[OL_Id]", String.valueOf(olId))
                .replace("[objectType]", String.valueOf(objectType))
                .replace("[selectedIds]", "-1" + INITIAL_LIST_VALUE)
                .replace("[skipCheckWarehouse]", eTransactions.eOrdering.equals(type) ? "1" : "0");

        return MainDbProvider.queryForList(CheckBoxListValueModel::new, query);
    }

    /**
     * Получить идентификаторы договоров, которые уже наложены на точку по умолчанию
     *
     * @param olId идентификатор точки
     * @return список идентификаторов договоров
     */
    public static String getDefaultUPLIds(long olId){
        return MainDbProvider.queryForString(sGET_CONTRACT_LIST_IDS_SQL.replace("[OL_Id]", String.valueOf(olId)));
    }

    /**
     * Получить названия договоров, которые уже наложены на точку по умолчанию
     *
     * @param defaultUPLIds идентификаторы договоров, которые по умолчанию наложены на точку
     * @return список названий договоров
     */
    public static String getDefaultLabel(String defaultUPLIds) {
        // The ids are inserted verbatim and must be a comma-separated list, such as the result of
        // getDefaultUPLIds. The names are joined by newlines (char(10)).
        String res =  MainDbProvider.queryForString("SELECT group_concat(UPLName, char(10)) from tblUplProperties WHERE UPL_Id IN ("+ defaultUPLIds +")");
        // When no names are found the label is an empty string, never null.
        return res == null ? EMPTY_STRING : res;
    }
}
