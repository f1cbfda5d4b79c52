/*
 * Loads and saves custom field values for outlets and for order headers, turning
 * tblCustomFieldMetaData rows joined with stored values into CustomFieldsDataModel items. An
 * outlet read first seeds one value row per metadata field when the outlet has none, can refresh
 * the _E table from the main table, and then reads from whichever table was chosen. Outlet edits
 * are written to the _E table by updateOutletCustomField and become final only when
 * updatePrimaryTable copies them back, marks the outlet not synced and clears the _E rows. Order
 * fields are seeded and read the same way but are written straight to tblOutletOrderHCustomField.
 * Each field's input type comes from its FieldName prefix, and enum choices come from
 * tblCustNumField.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class DbOutletCustFields {

    private static final String TAG = DbOutletCustFields.class.getSimpleName();

    public static final String MAIN_TABLE_NAME = "tblOutletsCustomField";
    public static final String TEMP_TABLE_NAME = "tblOutletsCustomField_E";
    public static final String FIELD_VALUE = "FValue";
    public static final String FIELD_NAME = "FieldName";
    public static final String FIELD_LABEL = "FieldCaption";
    public static final String FIELD_REQUIRED = "Required";
    public static final String SPINNER_VALUE_ID = "ValueId";
    public static final String SPINNER_VALUE = "ValueCaption";
    public static final String SPINNER_STATUS = "Status";
    public static final String NUM_FIELD = "NumField";
    public static final String sSqlGetAllOutletsCustFields =
            "SELECT * " +
                    "FROM tblCustomFieldMetaData " +
                    "WHERE tblCustomFieldMetaData.tablename = 'tblOutLets'";

    /**
     * The caller must replace [FieldName] before running this query; ValueId and ValueCaption come
     * back under the aliases ColumnId and ColumnName.
     */
    public static final String sSqlGetCustNumFieldByFieldName =
            "SELECT ValueId ColumnId, ValueCaption ColumnName " +
                    "FROM tblCustNumField " +
                    "where tablename='tblOutLets' and FieldName='[FieldName]'";

    /**
     * String.format fills %s with the outlet id, [TABLE_NAME] picks the main or _E value table,
     * and [TABLE] must be lowercase because it is compared with lower(m.TableName). The LEFT OUTER
     * JOIN keeps every metadata field even when it has no stored value, in which case FValue comes
     * back NULL and the reader falls back to a default for that type.
     */
    private static final String sSqlGetAllCustFieldsByOLId =
            " SELECT t.FValue, m.FieldName, m.FieldCaption, m.NumField, m.Required " +
                    " FROM tblCustomFieldMetaData m " +
                    "LEFT OUTER JOIN [TABLE_NAME] t " +
                    " ON t.CustomKey = '%s' AND m.FieldName = t.FName " +
                    "WHERE lower(m.TableName) = '[TABLE]' " +
                    "ORDER BY m.FieldCaption COLLATE LOCALIZED ";

    /**
     * The field name fills %s, and replace() substitutes both [TABLE_NAME] occurrences, which must
     * be lowercase to match the lower() comparisons.
     */
    private static final String sSqlGetEnumForSpinner =
            "SELECT tblCustomFieldMetaData.FieldName, tblCustNumField.ValueId, tblCustNumField.ValueCaption, " +
                    " tblCustNumField.Status " +
                    "FROM tblCustomFieldMetaData " +
                    "JOIN tblCustNumField ON tblCustomFieldMetaData.FieldName = tblCustNumField.FieldName " +
                    "WHERE tblCustomFieldMetaData.FieldName = '%s' AND " +
                    "lower(tblCustomFieldMetaData.TableName) = '[TABLE_NAME]' AND " +
                    "lower(tblCustNumField.TableName) = '[TABLE_NAME]'";

    /**
     * [ORDER] appears twice and both copies are replaced. Only value rows whose Edit equals the
     * highest Edit stored for this order are kept. Because that test sits in WHERE, a metadata
     * field with no value row has a NULL t.Edit and is dropped. Fields linked to a customer appear
     * only for the customer of the tblOutletCardH row whose Edit is nonzero.
     */
    private static final String sSqlGetOrderCustomFields =
            "SELECT t.FValue, m.FieldName, m.FieldCaption, m.NumField, m.Required " +
                    "FROM tblCustomFieldMetaData m " +
                    "LEFT OUTER JOIN tblOutletOrderHCustomField t ON " +
                    "t.CustomKey = '[ORDER]' AND " +
                    "m.FieldName = t.FName " +
                    "LEFT JOIN tblCustomFieldCustomersLinks l ON " +
                    "l.TableName = m.TableName AND " +
                    "l.FieldName = m.FieldName " +
                    "WHERE lower(m.TableName) = 'tbloutletorderh' AND " +
                    "t.Edit = (SELECT max(Edit) FROM tblOutletOrderHCustomField t WHERE t.CustomKey = '[ORDER]') AND " +
                    "(l.Cust_id ISNULL OR l.Cust_id = (SELECT Cust_id FROM tblOutletCardH WHERE Edit != 0)) " +
                    "ORDER BY m.FieldCaption COLLATE LOCALIZED ";

    /**
     * The outlet id is inserted unquoted as a number.
     */
    private static final String sSqlClearTempTable =
            "DELETE FROM " + TEMP_TABLE_NAME + " WHERE CustomKey = [OUTLET_ID]";

    private static final String INT_UNDEF_VALUE = "";
    private static final String DOUBLE_UNDEF_VALUE = "";
    private static final String STRING_UNDEF_VALUE = "";
    private static final Boolean BOOLEAN_UNDEF_VALUE = false;
    /**
     * Not final: each public read resets it, so a date field with no stored value shows the moment
     * of that read.
     */
    private static Date DATE_UNDEF_VALUE = Calendar.getInstance().getTime();

    /**
     * Parameters are bound in the order value, field name, outlet id, which is the order
     * updateOutletCustomField passes them in.
     */
    private static final String sSqlUpdateCustomField =
            "INSERT OR REPLACE INTO " + TEMP_TABLE_NAME + " (FValue,FName,CustomKey) " +
                    "values (?, ?, ?)";
    /**
     * The caller passes only the value and the field name. CustomKey is the OrderNo of the
     * tblOutletOrderH row whose Edit equals PrefValue of preference -1000, and Edit is written as
     * 1.
     */
    private static final String sSqlUpdateCustomOutletField =
            "REPLACE INTO tblOutletOrderHCustomField (FValue,FName,CustomKey,Edit) " +
                    "values (?, ?, (SELECT OrderNo FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)),1)";

    /**
     * Same write as sSqlUpdateCustomField, but with the values filled in by String.format in the
     * order value, field name, key.
     */
    private static final String sSqlUpdateValues =
            "INSERT OR REPLACE INTO " + TEMP_TABLE_NAME + " (FValue,FName,CustomKey) " +
                    "values ('%s', '%s', '%s')";

    /**
     * SELECT * relies on the _E table having the same column layout as the main table.
     */
    private static final String sSqlUpdatePrimaryTable =
            "INSERT OR REPLACE INTO " + MAIN_TABLE_NAME + " SELECT * FROM " + TEMP_TABLE_NAME +
                    " WHERE " + TEMP_TABLE_NAME + ".CustomKey = ?";
    /**
     * This is a plain INSERT, so the outlet's _E rows must be cleared first, which
     * copyFieldsToTempTable does in the same transaction.
     */
    private static final String sSqlCopyToTempTable =
            "INSERT INTO " + TEMP_TABLE_NAME + " SELECT * FROM " + MAIN_TABLE_NAME +
                    " WHERE " + MAIN_TABLE_NAME + ".CustomKey = ?";

    /**
     * [TABLE] must be lowercase, and LIMIT 1 is enough because only existence is tested.
     */
    private static final String sSqlCheckCustomFieldsExistence =
            "SELECT * FROM tblCustomFieldMetaData c " +
                    "WHERE lower (c.TableName) = '[TABLE]' " +
                    "LIMIT(1) ";

    /**
     * The order number is inserted as a quoted string.
     */
    private static final String sSqlDeleteOrderHCustomFields =
            "DELETE FROM tblOutletOrderHCustomField WHERE CustomKey = '[ORDER_NO]'";

    /**
     * Returns one item per outlet metadata field. Seeding runs before the copy so that freshly
     * seeded rows reach the _E table too. With fromTempTable true, the outlet's existing _E rows
     * are replaced by the main-table rows before reading, so any edits still waiting there are
     * discarded. With false, the main table is read directly.
     */
    public static LinkedList<CustomFieldsDataModel> getCustomFieldsByOutletId(long outletId, boolean fromTempTable) {
        DATE_UNDEF_VALUE = Calendar.getInstance().getTime();
        initCustomFieldsIfNeeded(outletId);
        if (fromTempTable) {
            copyFieldsToTempTable(outletId);
        }
        return getRecoveredCustomFields(outletId, fromTempTable);
    }

    /**
     * The argument is used as the order's CustomKey, both for seeding and for the reads.
     */
    public static LinkedList<CustomFieldsDataModel> getOrderCustomFieldsByOutletId(long orderNo) {
        DATE_UNDEF_VALUE = Calendar.getInstance().getTime();
        initOrderCustomFieldsIfNeeded(orderNo);
        return getRecoveredOrderCustomFields(orderNo);
    }

    private static void initOrderCustomFieldsIfNeeded(long orderNo) {
        if (!hasOrderCustomFields()) {
            return;
        }

        initCustomFields(orderNo, "tblOutletOrderHCustomField", "tblOutletOrderH");
    }

    private static void initCustomFieldsIfNeeded(long outletId) {
        if (!hasCustomFields()) {
            return;
        }

        initCustomFields(outletId, DbOutletCustFields.MAIN_TABLE_NAME, "tblOutLets");
    }

    /**
     * Seeds only when the key has no rows at all, inserting one row per metadata field of
     * primaryTable with FValue left at its column default. For example, outlet 42 with metadata
     * fields A and B gets rows (A,42) and (B,42). A field added to the metadata later is not
     * seeded for keys that already have rows. primaryTable is compared here without lower(), so
     * its case must match the stored TableName.
     */
    private static void initCustomFields(long outletId, String tableName, String primaryTable) {
        if (!MainDbProvider.hasRows("select * from " + tableName + " where CustomKey = " + outletId)) {
            MainDbProvider.execSQL("REPLACE INTO " + tableName + "(FName,CustomKey) " +
                    "SELECT FieldName," + outletId + " FROM tblCustomFieldMetaData " +
                    "WHERE TableName='" + primaryTable + "'");
        }
    }

    private static boolean hasOrderCustomFields() {
        return MainDbProvider.hasRows(sSqlCheckCustomFieldsExistence
                .replace("[TABLE]", "tbloutletorderh"));
    }

    /**
     * The %s is formatted before the bracket placeholders are replaced.
     */
    private static LinkedList<CustomFieldsDataModel> getRecoveredCustomFields(long outletId, boolean fromTempTable) {
        String query = String.format(sSqlGetAllCustFieldsByOLId, outletId);
        query = query.replace("[TABLE_NAME]", fromTempTable ? TEMP_TABLE_NAME : MAIN_TABLE_NAME);
        query = query.replace("[TABLE]", "tbloutlets");
        try (Cursor customFieldsCursor = MainDbProvider.query(query)) {
            return getRecoveredCustomFields(customFieldsCursor, "tbloutlets");
        }
    }

    private static LinkedList<CustomFieldsDataModel> getRecoveredOrderCustomFields(long orderNo) {
        String sql = sSqlGetOrderCustomFields.replace("[ORDER]", String.valueOf(orderNo));
        try (Cursor cursorOrderCustomFields = MainDbProvider.query(sql)) {
            return getRecoveredCustomFields(cursorOrderCustomFields, "tbloutletorderh");
        }
    }

    /**
     * Dispatches on the FieldName prefix in the order integer, string, bool, date, numeric. A
     * field matching no prefix is still added, but carries only its name and its required flags.
     */
    private static LinkedList<CustomFieldsDataModel> getRecoveredCustomFields(
            Cursor customFieldsCursor, String primaryTable) {
        LinkedList<CustomFieldsDataModel> resultList = new LinkedList<>();
        while (customFieldsCursor.moveToNext()) {
            String fieldName = customFieldsCursor.getString(customFieldsCursor.getColumnIndex(FIELD_NAME));
            CustomFieldsDataModel item = new CustomFieldsDataModel();

            if (fieldName.startsWith(CustomFieldsDataModel.ECustomField.INTEGER_INP_TYPE.getFName())) {//int or enum type
                // An integer-prefixed field with a nonzero NumField is shown as an enum.
                if (customFieldsCursor.getInt(customFieldsCursor.getColumnIndex(NUM_FIELD)) != 0) {//enum type
                    if (!customFieldsCursor.isNull(customFieldsCursor.getColumnIndex(FIELD_VALUE))) {
                        // The value must be set before getContentForSpinner runs, because that
                        // method matches ValueId against item.getValue() to find the caption and
                        // position.
                        item.setValue(customFieldsCursor.getString(customFieldsCursor.getColumnIndex(FIELD_VALUE)));
                        getContentForSpinner(fieldName, item, primaryTable);
                    } else {
                        getContentForSpinner(fieldName, item, primaryTable);
                        item.setSpinnerValueCaption(STRING_UNDEF_VALUE);
                    }
                    item.setType(CustomFieldsDataModel.ECustomField.ENUM_INP_TYPE);
                    item.setLabel(customFieldsCursor.getString(customFieldsCursor.getColumnIndex(FIELD_LABEL)));
                } else {//int type
                    if (!customFieldsCursor.isNull(customFieldsCursor.getColumnIndex(FIELD_VALUE))) {
                        item.setValue(customFieldsCursor.getString(customFieldsCursor.getColumnIndex(FIELD_VALUE)));
                    } else {
                        item.setValue(INT_UNDEF_VALUE);
                    }
                    item.setType(CustomFieldsDataModel.ECustomField.INTEGER_INP_TYPE);
                    item.setLabel(customFieldsCursor.getString(customFieldsCursor.getColumnIndex(FIELD_LABEL)));
                }
            } else if (fieldName.startsWith(CustomFieldsDataModel.ECustomField.STRING_INP_TYPE.getFName())) {//str
                if (!customFieldsCursor.isNull(customFieldsCursor.getColumnIndex(FIELD_VALUE))) {
                    item.setValue(customFieldsCursor.getString(customFieldsCursor.getColumnIndex(FIELD_VALUE)));
                } else {
                    item.setValue(STRING_UNDEF_VALUE);
                }
                item.setType(CustomFieldsDataModel.ECustomField.STRING_INP_TYPE);
                item.setLabel(customFieldsCursor.getString(customFieldsCursor.getColumnIndex(FIELD_LABEL)));
            } else if (fieldName.startsWith(CustomFieldsDataModel.ECustomField.BOOL_INP_TYPE.getFName())) {//bool
                if (!customFieldsCursor.isNull(customFieldsCursor.getColumnIndex(FIELD_VALUE))) {
                    // Any nonzero stored integer counts as true, so both 1 and 5 give true.
                    if (customFieldsCursor.getInt(customFieldsCursor.getColumnIndex(FIELD_VALUE)) == 0) {
                        item.setValue(false);
                    } else {
                        item.setValue(true);
                    }
                } else {
                    item.setValue(BOOLEAN_UNDEF_VALUE);
                }
                item.setType(CustomFieldsDataModel.ECustomField.BOOL_INP_TYPE);
                item.setLabel(customFieldsCursor.getString(customFieldsCursor.getColumnIndex(FIELD_LABEL)));
            } else if (fieldName.startsWith(CustomFieldsDataModel.ECustomField.DATE_INP_TYPE.getFName())) {//date
                if (!customFieldsCursor.isNull(customFieldsCursor.getColumnIndex(FIELD_VALUE))) {
                    // Dates are stored as Julian day numbers and converted to Date on read.
                    item.setValue(JulianDay.julianDayToDate(
                            customFieldsCursor.getDouble(customFieldsCursor.getColumnIndex(FIELD_VALUE))));
                } else {
                    item.setValue(DATE_UNDEF_VALUE);
                }
                item.setType(CustomFieldsDataModel.ECustomField.DATE_INP_TYPE);
                item.setLabel(customFieldsCursor.getString(customFieldsCursor.getColumnIndex(FIELD_LABEL)));
            } else if (fieldName.startsWith(CustomFieldsDataModel.ECustomField.NUMERIC_INP_TYPE.getFName())) {//double
                if (!customFieldsCursor.isNull(customFieldsCursor.getColumnIndex(FIELD_VALUE))) {
                    // Numeric values stay strings here; getFieldValue normalises them when they
                    // are saved.
                    item.setValue(customFieldsCursor.getString(customFieldsCursor.getColumnIndex(FIELD_VALUE)));
                } else {
                    item.setValue(DOUBLE_UNDEF_VALUE);
                }
                item.setType(CustomFieldsDataModel.ECustomField.NUMERIC_INP_TYPE);
                item.setLabel(customFieldsCursor.getString(customFieldsCursor.getColumnIndex(FIELD_LABEL)));
            }
            item.setFieldName(fieldName);
            // When the preference is on, only Required == 2 marks the field as required, and the
            // raw level is kept; when it is off, both are cleared.
            if (UserPrefs.getObj().TAKE_INTO_ACCOUNT_THE_MANDATORY_PP.get()) {
                item.setIsRequired(customFieldsCursor.getInt(customFieldsCursor.getColumnIndex(FIELD_REQUIRED)) == 2);
                item.setLevelOfRequired(customFieldsCursor.getInt(customFieldsCursor.getColumnIndex(FIELD_REQUIRED)));
            } else {
                item.setIsRequired(false);
                item.setLevelOfRequired(0);
            }
            resultList.add(item);
        }
        return resultList;
    }

    /**
     * Fills the item's choice list and, when its value matches a ValueId, sets the caption. For
     * outlets, only Status "2" rows are listed. For orders, the ValueId "0" row is held back and
     * used only if no other row qualified. Example for an order: rows (0,None,2), (1,A,1) and
     * (2,B,2) with value "2" give the list [B], caption B and position 0.
     */
    private static void getContentForSpinner(String fieldName, CustomFieldsDataModel item, String primaryTable) {

        ArrayList<Object> spinnerValuesListForOne = new ArrayList<>();
        CustomFieldsDataModel.SpinnerContent firstSpinnerValue = null;

        boolean isOutlets = primaryTable.equals("tbloutlets");
        String sqlForSpinnerContent = sSqlGetEnumForSpinner.replace("[TABLE_NAME]", primaryTable);
        sqlForSpinnerContent = String.format(sqlForSpinnerContent, fieldName);
        try (Cursor spinnerValuesCursor = MainDbProvider.query(sqlForSpinnerContent)) {
            while (spinnerValuesCursor.moveToNext()) {
                if (isOutlets) {
                    if (spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_STATUS)).equals("2")) {//add value if status = 2
                        spinnerValuesListForOne.add(new CustomFieldsDataModel.SpinnerContent(
                                spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_VALUE)),
                                spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_VALUE_ID))
                        ));
                    }
                    // A matching row whose Status is not "2" still supplies the caption but sets
                    // no position. When Status is "2", the row was just appended, so size()-1 is
                    // its index.
                    if (spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_VALUE_ID)).equals(item.getValue())) {//get spinner value caption
                        item.setSpinnerValueCaption(spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_VALUE)));
                        if (spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_STATUS)).equals("2")) {//set spinner position if status = 2
                            item.setSpinnerSelectedPosition(spinnerValuesListForOne.size() - 1);
                        }
                    }
                } else {
                    if (spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_VALUE_ID)).equals("0")) {//ValueId 0 is kept as a fallback item
                        firstSpinnerValue = new CustomFieldsDataModel.SpinnerContent(
                                spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_VALUE)),
                                spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_VALUE_ID))
                        );
                    } else {
                        if (spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_STATUS)).equals("2")) {//add value if status = 2
                            spinnerValuesListForOne.add(new CustomFieldsDataModel.SpinnerContent(
                                    spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_VALUE)),
                                    spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_VALUE_ID))
                            ));
                        }
                        if (spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_VALUE_ID)).equals(item.getValue())) {//get spinner value caption
                            item.setSpinnerValueCaption(spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_VALUE)));
                            if (spinnerValuesCursor.getString(spinnerValuesCursor.getColumnIndex(SPINNER_STATUS)).equals("2")) {//set spinner position if status = 2
                                item.setSpinnerSelectedPosition(spinnerValuesListForOne.size() - 1);
                            }
                        }
                    }
                }
            }
            // The ValueId "0" item becomes the only choice when nothing else was listed, for
            // example with rows (0,None,2) and (1,A,1).
            if (spinnerValuesListForOne.size() == 0 && firstSpinnerValue != null) {
                spinnerValuesListForOne.add(firstSpinnerValue);
            }
            item.setSpinnerItemsSource(spinnerValuesListForOne);
        }
    }

    /**
     * Tests only whether outlet metadata exists, not whether the outlet has stored values.
     */
    public static boolean hasCustomFields() {
        return MainDbProvider.hasRows(sSqlCheckCustomFieldsExistence.replace("[TABLE]",
                "tbloutlets"));
    }

    /**
     * Writes to the _E table only; the change reaches the main table when updatePrimaryTable runs.
     * A null value is skipped.
     */
    public static void updateOutletCustomField(long outletId, CustomFieldsDataModel item) {
        String fieldValue = getFieldValue(item);

        if(fieldValue != null) {
            MainDbProvider.execSQL(sSqlUpdateCustomField, fieldValue, item.getFieldName(), String.valueOf(outletId));
        }
    }

    public static void updateOutletOrderCustomField(CustomFieldsDataModel item) {
        String fieldValue = getFieldValue(item);

        if (fieldValue != null) {
            MainDbProvider.execSQL(sSqlUpdateCustomOutletField, fieldValue, item.getFieldName());
        }
    }

    /**
     * For integer and numeric fields the value is normalised through BigDecimal: "12.500" becomes
     * "12.5" and "1000" becomes "1000", since toPlainString undoes the exponent that
     * stripTrailingZeros leaves. Unparsable text such as "abc", as well as null (new BigDecimal
     * throws NullPointerException, which is caught), becomes "", so these types are written as
     * empty rather than skipped.
     */
    private static String getFieldValue(CustomFieldsDataModel item) {
        String fieldValue = (String) item.getValue();
        if (item.getType() == CustomFieldsDataModel.ECustomField.INTEGER_INP_TYPE
                || item.getType() == CustomFieldsDataModel.ECustomField.NUMERIC_INP_TYPE) {
            try {
                fieldValue = new BigDecimal(fieldValue).stripTrailingZeros().toPlainString();
            } catch (Exception ignored) {
                fieldValue = "";
            }
        }

        return fieldValue;
    }

    /**
     * The clear and the copy run together inside runInTransaction.
     */
    private static void copyFieldsToTempTable(long outletId) {
        MainDbProvider.runInTransaction(() -> {
            DbOutletCustFields.clearTempTableByOlId(outletId);
            MainDbProvider.execSQL(sSqlCopyToTempTable, outletId);
        });
    }

    /**
     * Copies the _E rows back, marks the outlet changed, then clears its _E rows, with all three
     * steps inside one runInTransaction call.
     */
    public static void updatePrimaryTable(long outletId) {
        MainDbProvider.runInTransaction(() -> {
            MainDbProvider.execSQL(sSqlUpdatePrimaryTable, outletId);
            MainDbProvider.execSQL(sSqlUpdateOutletSyncStatus, outletId, outletId);
            clearTempTableByOlId(outletId);
        });
    }

    /**
     * Both placeholders take the outlet id. The new SyncStatus is built by
     * SyncStatusFlag.qrySetNotSynced from the row's current SyncStatus, and Dlm is set to the
     * local Julian-day time of the update.
     */
    private static final String sSqlUpdateOutletSyncStatus = "UPDATE tblOutlets " +
            " SET SyncStatus" +
            "= (SELECT " + SyncStatusFlag.qrySetNotSynced("SyncStatus") +
            " FROM tblOutlets" +
            " WHERE OL_Id = ?) , " +
            "Dlm = julianday('now','localtime') WHERE OL_Id = ? ";

    /**
     * Removes every _E row of the outlet, whatever the field.
     */
    public static void clearTempTableByOlId(long outletId) {
        MainDbProvider.execSQL(sSqlClearTempTable.replace("[OUTLET_ID]", String.valueOf(outletId)));
    }

    /**
     * Deletes every stored version of the order's custom values, whatever their Edit.
     */
    public static void deleteOrderCustomFields(long orderNo) {
        MainDbProvider.execSQL(DbOutletCustFields.sSqlDeleteOrderHCustomFields
                .replace("[ORDER_NO]", String.valueOf(orderNo)));
    }
}
