/*
 * Reads and updates the mobile user record in tblMobileModuleUser and its code/value options in
 * tblMobileModuleUserOptions through MainDbProvider. Every statement is built by replacing
 * bracketed placeholders in a SQL template with text, so values that must be string literals are
 * quoted and have their quotes doubled first. The update templates have no key filter, so each
 * write applies to every row of tblMobileModuleUser, and all of them set SyncStatus = 1. Outlet
 * permissions come from UserPrefs rather than the database and are packed into a bit mask.
 */
package com.solroren.sw.corelib.units;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class DbMobileModuleUser {

    public static final String SQL_GET_PREFERENCE = "SELECT Value FROM tblMobileModuleUserOptions WHERE Code=?";

    /**
     * The outlet permission flags are distinct powers of two, so getAllowEditOutlet can OR them
     * into one mask; GET_COORDINATES continues the same sequence with 16.
     */
    public static final int CREATION = 1;
    public static final int EDITING = 2;
    public static final int CHANGE_BINDING_TO_ROUTE = 4;
    public static final int EDIT_CUSTOM_FIELDS = 8;
    private static final String SQL_UPDATE_USER_OPTIONS = "UPDATE tblMobileModuleUserOptions SET Value = '[Value]' WHERE Code='[Code]' ";


    private final static String sGET_QUERY = "SELECT [column] FROM tblMobileModuleUser";
    /**
     * [columnValue] is inserted verbatim, so callers pass either a SQL expression or an already
     * quoted literal; every call also sets SyncStatus and stamps DLM with the local Julian day.
     */
    private final static String sSET_QUERY = "UPDATE tblMobileModuleUser SET [columnName] = [columnValue],SyncStatus = 1,DLM = julianday('now','localtime')";
    public static final int GET_COORDINATES = 16;
    /**
     * The WHERE clause writes only when at least one value differs, and ifnull compares a NULL
     * column as an empty string, so a NULL DevModelName still counts as changed against any
     * non-empty model.
     */
    private static final String sSET_DEVICE_INFO = "UPDATE tblMobileModuleUser SET MobileVersion = '[MOBILE_VERSION]',DevOsVersion = '[DEV_OS_VERSION]',DevModelName = '[DEV_MODEL_NAME]', SyncStatus = 1 WHERE ifnull(MobileVersion,'') != '[MOBILE_VERSION]' OR ifnull(DevOsVersion,'') != '[DEV_OS_VERSION]' OR ifnull(DevModelName,'') != '[DEV_MODEL_NAME]'";
    private static final String sSET_STATISTIC_INFO = "UPDATE tblMobileModuleUser SET DLM = julianday('now','localtime'), OSVersion = '[OS_VERSION]', DevModelName = '[DEV_MODEL_NAME]', " +
            "FreeMemory = [FREE_MEMORY], RAMFreeMemory = [RAM_FREE_MEMORY], BatChargeLevel = [BAT_CHARGE_LEVEL], IsRootDevice = [IS_DEVICE_ROOTED], SyncStatus = 1";
    /**
     * The next number is the table's maximum plus one; when that maximum is NULL, ifnull stores -1
     * instead.
     */
    private final static String sUPDATE_CUSTNUMBER = "UPDATE tblMobileModuleUser SET StartCustNumber = ( SELECT ifnull(max(StartCustNumber)+1 ,-1) StartCustNumber FROM tblMobileModuleUser ),SyncStatus = 1, DLM = julianday('now', 'localtime') ";
    private static final String sGET_INFO = "SELECT m.OrgstructureId, m.Cust_Id, c.Cust_Name, m.MerchName, (SELECT ClientName FROM tblUseGoogleAnalytics) clientName FROM tblMobileModuleUser m LEFT JOIN tblCustomers c ON c.Cust_Id = m.Cust_id";
    private static final String SQL_GET_PREFERENCES = "SELECT Code, Value FROM tblMobileModuleUserOptions";


    /**
     * Example: with creation and editing enabled and the other two disabled, the mask is 1 | 2 =
     * 3; plain assignment for CREATION works because the mask starts at 0.
     */
    public static int getAllowEditOutlet() {

        int allowEditOutlet = 0;

        boolean isCreation = UserPrefs.getObj().OUTLET_CREATION.get();
        boolean isEditing = UserPrefs.getObj().OUTLET_EDITING.get();
        boolean isChangeBindingToRoute = UserPrefs.getObj().OUTLET_BINDING_TO_ROUTE.get();
        boolean isEditCustomFields = UserPrefs.getObj().OUTLET_EDIT_CUSTOM_FIELDS.get();

        if (isCreation)
            allowEditOutlet = CREATION;
        if (isEditing)
            allowEditOutlet = allowEditOutlet | EDITING;
        if(isChangeBindingToRoute)
            allowEditOutlet = allowEditOutlet | CHANGE_BINDING_TO_ROUTE;
        if (isEditCustomFields)
            allowEditOutlet |= EDIT_CUSTOM_FIELDS;

        return allowEditOutlet;
    }


    public static void setMerchPassword(String inMerchPassword) {
        // quotes are doubled so the value stays a single SQL string literal
        String escapedPassword = inMerchPassword == null ? null : inMerchPassword.replace("'", "''");
        // These are two separate statements; the second records the password change time and
        // stamps SyncStatus and DLM again.
        MainDbProvider.execSQL(sSET_QUERY
                .replace("[columnName]", "MerchPassword")
                .replace("[columnValue]", String.format("'%s'", escapedPassword)));

        MainDbProvider.execSQL(sSET_QUERY
                .replace("[columnName]", "LastPasswordUpdate")
                .replace("[columnValue]", "julianday('now', 'localtime')"));
    }

    public static void setPasswordHistory(String inPasswordHistory) {
        // The history is inserted unquoted, so the caller must supply a quoted literal or a SQL
        // expression.
        MainDbProvider.execSQL(sSET_QUERY
                .replace("[columnName]", "LastFivePasswordsHistory")
                .replace("[columnValue]", inPasswordHistory));
    }

    public static String getOrgstructureId() {
        return getStringValue("OrgstructureId");
    }

    public static String getMerchName() {
        return getStringValue("MerchName");
    }


    public static void setMerchDeviceInfo(String inMV, String inDO, String inDMN) {

        // Each placeholder occurs in both SET and WHERE, and String.replace substitutes every
        // occurrence, so the comparison uses the same escaped value that is written.
        MainDbProvider.execSQL(sSET_DEVICE_INFO
                .replace("[MOBILE_VERSION]", escapeQuotes(inMV))
                .replace("[DEV_OS_VERSION]", escapeQuotes(inDO))
                .replace("[DEV_MODEL_NAME]", escapeQuotes(inDMN)));
    }

    public static void setStatisticInfo(String osVersion, String devModel, String freeMemory, String RAMfreeMemory, String batteryChargeLevel, boolean isRootedDevice) {

        // The memory and battery arguments go in unquoted as numeric SQL, and the root flag is
        // written as 1 or 0.
        MainDbProvider.execSQL(sSET_STATISTIC_INFO
                .replace("[OS_VERSION]", escapeQuotes(osVersion))
                .replace("[DEV_MODEL_NAME]", escapeQuotes(devModel))
                .replace("[FREE_MEMORY]", freeMemory)
                .replace("[RAM_FREE_MEMORY]", RAMfreeMemory)
                .replace("[BAT_CHARGE_LEVEL]", batteryChargeLevel)
                .replace("[IS_DEVICE_ROOTED]", isRootedDevice ? "1" : "0"));
    }

    public static void setField(String fieldName, String fieldValue) {
        // Both the column name and the value are inserted as given, with no quoting or escaping.
        MainDbProvider.execSQL(sSET_QUERY
                .replace("[columnName]", fieldName)
                .replace("[columnValue]", fieldValue));
    }

    public static boolean getUseCustNumber() {
        // Only a stored value of exactly 1 yields true.
        return MainDbProvider.queryForLong("SELECT UseCustNumber FROM tblMobileModuleUser") == 1;
    }

    /**
     * The value is read before it is advanced, so successive calls return 5, then 6, and so on; a
     * missing row or NULL column yields -1.
     */
    public static int getCustNumber() {
        int startCustNumber = MainDbProvider.queryForInt("SELECT ifnull((SELECT StartCustNumber FROM tblMobileModuleUser), -1)");
        MainDbProvider.execSQL(sUPDATE_CUSTNUMBER);
        return startCustNumber;
    }

    public static String getUserPrefix() {
        return MainDbProvider.queryForString("SELECT ifnull((SELECT Prefix FROM tblMobileModuleUser), '')");
    }

    /**
     * The outlet's OrgstructureId, or -1 when it is NULL, is compared as text with the user's
     * OrgstructureId.
     */
    public static boolean isOutletOwner(long mOLId) {
        final String Q = "SELECT (ifnull(OrgstructureId ,- 1)) OrgstructureId FROM tblOutlets WHERE (OL_Id = '[outletId]') ORDER BY OLName ASC"
                .replace("[outletId]", String.valueOf(mOLId));
        return getOrgstructureId().equals(MainDbProvider.queryForString(Q));
    }

    private static int getIntValue(String column) {
        return MainDbProvider.queryForInt(
                sGET_QUERY.replace("[column]", column));
    }

    private static String getStringValue(String column) {
        return MainDbProvider.queryForString(
                sGET_QUERY.replace("[column]", column));
    }

    public static String getUserInfo() {
        String result = "";
        // try-with-resources closes the cursor; with no row the empty string is returned.
        try (Cursor cursor = MainDbProvider.query(sGET_INFO)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is used, and each column is wrapped in its own tag in a fixed
                // order.
                result = "<orgStructId>" + cursor.getString(0) + "</orgStructId>" +
                        "<custId>" + cursor.getString(1) + "</custId>" +
                        "<custName>" + cursor.getString(2) + "</custName>" +
                        "<userName>" + cursor.getString(3) + "</userName>" +
                        "<client>" + cursor.getString(4) + "</client>";
            }
        }
        return result;
    }

    public static void updatePreference(String code, String value) {
        // Both code and value are escaped, so embedded quotes stay inside their literals.
        MainDbProvider.execSQL(SQL_UPDATE_USER_OPTIONS
                .replace("[Code]", escapeQuotes(code))
                .replace("[Value]", escapeQuotes(value)));
    }

    // quotes are doubled so the value stays a single SQL string literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Only the query text is returned, and the caller runs it.
     */
    public static String getUserOptionsListSql() {
        return SQL_GET_PREFERENCES;
    }
}
