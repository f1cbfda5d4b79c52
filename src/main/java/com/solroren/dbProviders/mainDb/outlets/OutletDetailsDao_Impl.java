/*
 * Reads outlet detail settings and several outlet information views from the main database through
 * MainDbProvider, and copies each result row into plain model objects. Every read follows the same
 * path: take or build the SQL, open a cursor with MainDbProvider.query, look up column positions
 * by name, copy the values, and close the cursor in a finally block so it is released on normal
 * return and on exceptions alike. The list readers return unmodifiable lists. The single-row
 * readers return the first row's model, or null when the query yields no rows. The query-taking
 * methods first refuse SQL that still contains a :Name: style token, and the two update methods
 * change the Selected flag that getDetailes reads back.
 */
package com.solroren.dbProviders.mainDb.outlets;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no fields, so instances share nothing except the database reached through MainDbProvider's
 * static methods. Each call opens and closes its own cursor. Because the class is final and
 * package-private, it cannot be subclassed or created outside this package.
 */
final class OutletDetailsDao_Impl extends OutletDetailsDao {
    /**
     * Package-private constructor with no setup work. Creating several instances is harmless
     * because none of them carries state.
     */
    OutletDetailsDao_Impl() {
    }

    /**
     * Returns the configured outlet details in display order. Rows whose Value is 0 are dropped.
     * Rows whose Value is NULL are dropped too, because NULL <> 0 evaluates to NULL in SQL and so
     * fails the WHERE clause. Rows sharing a GroupOrder are then ordered among themselves by
     * DetailOrder.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public List<OutletDetails> getDetailes() {
        String sql = "SELECT d.DetailID, d.DetailName, d.GroupName, d.Selected FROM tblMobileModuleUserOutletDetails d WHERE d.Value <> 0 ORDER BY d.GroupOrder, d.DetailOrder";
        // The SQL is a fixed string with no placeholders, so this method skips the :Name: token
        // check that the query-taking methods below perform.
        Cursor _cursor = MainDbProvider.query(sql);
        try {
            List<OutletDetails> _result = new ArrayList<>();
            // Column positions are resolved once by name before the loop rather than per row. The
            // copy below therefore depends on the column names, not on their order in the SELECT
            // list.
            String[] columnNames = _cursor.getColumnNames();
            int _cursorIndexOfDetailID = MainDbProvider.getColumnIndex(columnNames, "DetailID");
            int _cursorIndexOfDetailName = MainDbProvider.getColumnIndex(columnNames, "DetailName");
            int _cursorIndexOfGroupName = MainDbProvider.getColumnIndex(columnNames, "GroupName");
            int _cursorIndexOfSelected = MainDbProvider.getColumnIndex(columnNames, "Selected");
            // The cursor starts before the first row, so the first moveToNext lands on row 0. An
            // empty result skips the loop entirely and yields an empty list, never null.
            while (_cursor.moveToNext()) {
                // selected starts true and is cleared only when the stored value is exactly 0, so
                // any nonzero Selected counts as selected. For example, 1 and 2 both give true,
                // and 0 gives false.
                boolean selected = true;
                OutletDetails _item = new OutletDetails();
                // id is read with getInt without a null check, unlike the name and group columns,
                // which turn SQL NULL into Java null.
                _item.id = _cursor.getInt(_cursorIndexOfDetailID);
                if (_cursor.isNull(_cursorIndexOfDetailName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfDetailName);
                }
                if (_cursor.isNull(_cursorIndexOfGroupName)) {
                    _item.groupName = null;
                } else {
                    _item.groupName = _cursor.getString(_cursorIndexOfGroupName);
                }
                if (_cursor.getLong(_cursorIndexOfSelected) == 0) {
                    selected = false;
                }
                _item.selected = selected;
                // Items are appended in cursor order, so the list keeps the GroupOrder and
                // DetailOrder sequence from the SQL.
                _result.add(_item);
            }
            // The unmodifiable view makes callers get UnsupportedOperationException if they try to
            // add or remove entries. The backing ArrayList is not reachable from outside once this
            // method returns.
            return Collections.unmodifiableList(_result);
        } finally {
            if (_cursor != null) {
                // The enclosing finally runs whether the loop finishes or a getter throws, so the
                // cursor is released before any exception propagates.
                _cursor.close();
            }
        }
    }

    /**
     * Marks as selected every row whose DetailName equals detailName. Several rows sharing that
     * name are all updated, and a name with no match changes nothing and raises no error. Other
     * rows keep their current Selected value, so calling resetSelectedState first leaves only the
     * named details selected.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public void setSelectedState(String detailName) {
        // The name is passed to execSQL as a separate argument for the ?1 parameter rather than
        // being concatenated into the SQL text.
        MainDbProvider.execSQL("UPDATE tblMobileModuleUserOutletDetails SET Selected = 1 WHERE DetailName = ?1", detailName);
    }

    /**
     * Clears Selected on every row of the table, including rows that getDetailes hides because
     * their Value is 0. Afterwards getDetailes reports every returned detail as unselected until
     * setSelectedState marks some again.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public void resetSelectedState() {
        MainDbProvider.execSQL("UPDATE tblMobileModuleUserOutletDetails SET Selected = 0");
    }

    /**
     * Runs caller-supplied SQL and maps every result row to an OutletInfoModel. The query must
     * expose columns with the exact names looked up below, including the lower-case
     * lastTodayVisitNotSynced and HasNotVisits, which feeds hasNoVisits.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public List<OutletInfoModel> getOutletInfoModels(String query) {
        // flag is reused for three boolean columns in turn. Each branch assigns it before it is
        // read, so no value carries over between columns or rows.
        boolean flag;
        // Rejects SQL that still holds a token made of a colon, a letter, one or more word
        // characters and a colon, anywhere in the text. For example, "WHERE OlId = :OutletId:"
        // throws. ":x:" passes, because at least two characters must sit between the colons.
        // '12:30:45' also passes, because the token must start with a letter. The check runs
        // before the query, so rejected SQL never reaches the database.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            List<OutletInfoModel> _result = new ArrayList<>();
            String[] columnNames = _cursor.getColumnNames();
            int _cursorIndexOfOutletId = MainDbProvider.getColumnIndex(columnNames, "OutletId");
            int _cursorIndexOfOutletName = MainDbProvider.getColumnIndex(columnNames, "OutletName");
            int _cursorIndexOfLastTodayVisitNotSynced = MainDbProvider.getColumnIndex(columnNames, "lastTodayVisitNotSynced");
            int _cursorIndexOfHasVisitGpsData = MainDbProvider.getColumnIndex(columnNames, "HasVisitGpsData");
            int _cursorIndexOfHasReturnDocs = MainDbProvider.getColumnIndex(columnNames, "HasReturnDocs");
            int _cursorIndexOfHasOutletGpsData = MainDbProvider.getColumnIndex(columnNames, "HasOutletGpsData");
            int _cursorIndexOfLastVisitId = MainDbProvider.getColumnIndex(columnNames, "LastVisitId");
            int _cursorIndexOfLastVisitDate = MainDbProvider.getColumnIndex(columnNames, "LastVisitDate");
            int _cursorIndexOfLastVisitTime = MainDbProvider.getColumnIndex(columnNames, "LastVisitTime");
            int _cursorIndexOfHasNoVisits = MainDbProvider.getColumnIndex(columnNames, "HasNotVisits");
            int _cursorIndexOfLatitude = MainDbProvider.getColumnIndex(columnNames, "Latitude");
            int _cursorIndexOfLongitude = MainDbProvider.getColumnIndex(columnNames, "Longitude");
            int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(columnNames, "Status");
            // Each row produces a new model object, so no state is shared between list entries.
            while (_cursor.moveToNext()) {
                OutletInfoModel _item = new OutletInfoModel();
                // Declared inside the loop, so every row starts from true. It is cleared only when
                // HasOutletGpsData holds 0.
                boolean hasOutletGpsData = true;
                // outletId is read as a long without a null check. The same holds for lastVisitId,
                // latitude, longitude and status further down, whereas outletName and the visit
                // date and time turn SQL NULL into Java null.
                _item.outletId = _cursor.getLong(_cursorIndexOfOutletId);
                if (_cursor.isNull(_cursorIndexOfOutletName)) {
                    _item.outletName = null;
                } else {
                    _item.outletName = _cursor.getString(_cursorIndexOfOutletName);
                }
                // Any nonzero value maps to true. For example, a stored 1 or -1 gives
                // lastTodayVisitNotSynced = true, and 0 gives false. The two flags that follow use
                // the same rule.
                if (_cursor.getLong(_cursorIndexOfLastTodayVisitNotSynced) != 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                _item.lastTodayVisitNotSynced = flag;
                if (_cursor.getLong(_cursorIndexOfHasVisitGpsData) != 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                _item.hasVisitGpsData = flag;
                if (_cursor.getLong(_cursorIndexOfHasReturnDocs) != 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                _item.hasReturnDocs = flag;
                if (_cursor.getLong(_cursorIndexOfHasOutletGpsData) == 0) {
                    hasOutletGpsData = false;
                }
                _item.hasOutletGpsData = hasOutletGpsData;
                // lastVisitId is read as a plain long, without the null checks applied to the date
                // and time strings that follow it.
                _item.lastVisitId = _cursor.getLong(_cursorIndexOfLastVisitId);
                if (_cursor.isNull(_cursorIndexOfLastVisitDate)) {
                    _item.lastVisitDate = null;
                } else {
                    _item.lastVisitDate = _cursor.getString(_cursorIndexOfLastVisitDate);
                }
                if (_cursor.isNull(_cursorIndexOfLastVisitTime)) {
                    _item.lastVisitTime = null;
                } else {
                    _item.lastVisitTime = _cursor.getString(_cursorIndexOfLastVisitTime);
                }
                // The HasNotVisits column feeds hasNoVisits with the same nonzero-is-true rule,
                // written inline instead of through flag.
                _item.hasNoVisits = _cursor.getLong(_cursorIndexOfHasNoVisits) != 0;
                // Coordinates are copied as doubles exactly as the query returns them. No range
                // check or conversion happens here.
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.add(_item);
            }
            // Read-only for callers, as with getDetailes. An empty query result gives an empty
            // list rather than null.
            return Collections.unmodifiableList(_result);
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    /**
     * Applies the same column mapping as getOutletInfoModels but reads only the first row. Any
     * further rows are ignored, and an empty result returns null, so callers must handle null.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public OutletInfoModel getOutletInfoModel(String query) {
        boolean flag;
        // Stays null unless moveToFirst finds a row, which makes null the no-row result.
        OutletInfoModel outletInfoModel = null;
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            // moveToFirst returns false on an empty cursor, so the column lookups and model
            // construction below are skipped entirely.
            if (_cursor.moveToFirst()) {
                String[] columnNames = _cursor.getColumnNames();
                int _cursorIndexOfOutletId = MainDbProvider.getColumnIndex(columnNames, "OutletId");
                int _cursorIndexOfOutletName = MainDbProvider.getColumnIndex(columnNames, "OutletName");
                int _cursorIndexOfLastTodayVisitNotSynced = MainDbProvider.getColumnIndex(columnNames, "lastTodayVisitNotSynced");
                int _cursorIndexOfHasVisitGpsData = MainDbProvider.getColumnIndex(columnNames, "HasVisitGpsData");
                int _cursorIndexOfHasReturnDocs = MainDbProvider.getColumnIndex(columnNames, "HasReturnDocs");
                int _cursorIndexOfHasOutletGpsData = MainDbProvider.getColumnIndex(columnNames, "HasOutletGpsData");
                int _cursorIndexOfLastVisitId = MainDbProvider.getColumnIndex(columnNames, "LastVisitId");
                int _cursorIndexOfLastVisitDate = MainDbProvider.getColumnIndex(columnNames, "LastVisitDate");
                int _cursorIndexOfLastVisitTime = MainDbProvider.getColumnIndex(columnNames, "LastVisitTime");
                int _cursorIndexOfHasNoVisits = MainDbProvider.getColumnIndex(columnNames, "HasNotVisits");
                int _cursorIndexOfLatitude = MainDbProvider.getColumnIndex(columnNames, "Latitude");
                int _cursorIndexOfLongitude = MainDbProvider.getColumnIndex(columnNames, "Longitude");
                int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(columnNames, "Status");
                OutletInfoModel _item = new OutletInfoModel();
                _item.outletId = _cursor.getLong(_cursorIndexOfOutletId);
                if (_cursor.isNull(_cursorIndexOfOutletName)) {
                    _item.outletName = null;
                } else {
                    _item.outletName = _cursor.getString(_cursorIndexOfOutletName);
                }
                // Declared here, after the name is read, but it plays the same role as in the list
                // reader: it stays true unless HasOutletGpsData holds 0.
                boolean hasOutletGpsData = true;
                if (_cursor.getLong(_cursorIndexOfLastTodayVisitNotSynced) != 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                _item.lastTodayVisitNotSynced = flag;
                if (_cursor.getLong(_cursorIndexOfHasVisitGpsData) != 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                _item.hasVisitGpsData = flag;
                if (_cursor.getLong(_cursorIndexOfHasReturnDocs) != 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                _item.hasReturnDocs = flag;
                if (_cursor.getLong(_cursorIndexOfHasOutletGpsData) == 0) {
                    hasOutletGpsData = false;
                }
                _item.hasOutletGpsData = hasOutletGpsData;
                _item.lastVisitId = _cursor.getLong(_cursorIndexOfLastVisitId);
                if (_cursor.isNull(_cursorIndexOfLastVisitDate)) {
                    _item.lastVisitDate = null;
                } else {
                    _item.lastVisitDate = _cursor.getString(_cursorIndexOfLastVisitDate);
                }
                if (_cursor.isNull(_cursorIndexOfLastVisitTime)) {
                    _item.lastVisitTime = null;
                } else {
                    _item.lastVisitTime = _cursor.getString(_cursorIndexOfLastVisitTime);
                }
                _item.hasNoVisits = _cursor.getLong(_cursorIndexOfHasNoVisits) != 0;
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                outletInfoModel = _item;
            }
            // The value is returned from inside try. The finally block still closes the cursor
            // before the caller receives the model.
            return outletInfoModel;
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    /**
     * Reads a debt summary from the first row of the query. Unlike the visit models, the numeric
     * fields here are boxed, so a SQL NULL stays distinguishable from zero. The method returns
     * null when the query yields no rows.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public OutletInfoModel.DebtModel getOutletInfoDebtModel(String query) {
        OutletInfoModel.DebtModel debtModel = null;
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            if (_cursor.moveToFirst()) {
                String[] columnNames = _cursor.getColumnNames();
                int _cursorIndexOfDebtSum = MainDbProvider.getColumnIndex(columnNames, "DebtSum");
                int _cursorIndexOfDebtQty = MainDbProvider.getColumnIndex(columnNames, "DebtQty");
                int _cursorIndexOfLastPaymentValue = MainDbProvider.getColumnIndex(columnNames, "LastPaymentValue");
                int _cursorIndexOfMaximalDelay = MainDbProvider.getColumnIndex(columnNames, "MaximalDelay");
                int _cursorIndexOfMaximalDebt = MainDbProvider.getColumnIndex(columnNames, "MaximalDebt");
                int _cursorIndexOfDebtOverdue = MainDbProvider.getColumnIndex(columnNames, "DebtOverdue");
                int _cursorIndexOfAverageAmount = MainDbProvider.getColumnIndex(columnNames, "AverageAmount");
                int _cursorIndexOfLicenseUsage = MainDbProvider.getColumnIndex(columnNames, "LicenseUsage");
                OutletInfoModel.DebtModel _item = new OutletInfoModel.DebtModel();
                // For example, a NULL DebtSum leaves debtSum null, while a stored 0 gives Double
                // 0.0. Callers that unbox debtSum must check for null first.
                if (_cursor.isNull(_cursorIndexOfDebtSum)) {
                    _item.debtSum = null;
                } else {
                    _item.debtSum = Double.valueOf(_cursor.getDouble(_cursorIndexOfDebtSum));
                }
                if (_cursor.isNull(_cursorIndexOfDebtQty)) {
                    _item.debtQty = null;
                } else {
                    // debtQty is the only whole-number field of this model; the other amounts are
                    // kept as Double.
                    _item.debtQty = Integer.valueOf(_cursor.getInt(_cursorIndexOfDebtQty));
                }
                if (_cursor.isNull(_cursorIndexOfLastPaymentValue)) {
                    _item.lastPaymentValue = null;
                } else {
                    _item.lastPaymentValue = Double.valueOf(_cursor.getDouble(_cursorIndexOfLastPaymentValue));
                }
                if (_cursor.isNull(_cursorIndexOfMaximalDelay)) {
                    _item.maximalDelay = null;
                } else {
                    // maximalDelay, and licenseUsage below, are read as text rather than numbers,
                    // so any formatting of these values comes from the SQL.
                    _item.maximalDelay = _cursor.getString(_cursorIndexOfMaximalDelay);
                }
                if (_cursor.isNull(_cursorIndexOfMaximalDebt)) {
                    _item.maximalDebt = null;
                } else {
                    _item.maximalDebt = Double.valueOf(_cursor.getDouble(_cursorIndexOfMaximalDebt));
                }
                if (_cursor.isNull(_cursorIndexOfDebtOverdue)) {
                    _item.debtOverdue = null;
                } else {
                    _item.debtOverdue = Double.valueOf(_cursor.getDouble(_cursorIndexOfDebtOverdue));
                }
                if (_cursor.isNull(_cursorIndexOfAverageAmount)) {
                    _item.averageAmount = null;
                } else {
                    _item.averageAmount = Double.valueOf(_cursor.getDouble(_cursorIndexOfAverageAmount));
                }
                if (_cursor.isNull(_cursorIndexOfLicenseUsage)) {
                    _item.licenseUsage = null;
                } else {
                    _item.licenseUsage = _cursor.getString(_cursorIndexOfLicenseUsage);
                }
                // Assigned only after every field is filled, so a non-null result is always
                // complete.
                debtModel = _item;
            }
            return debtModel;
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    /**
     * Reads general outlet data from the first row into String fields, each left null when its
     * column is NULL. Several field names differ from their column names: lastVisitDate comes from
     * OLCardDate, outletName from OLName, mLocalTT from LocalTT and ownerName from mOwnerName. The
     * query must therefore use the column names in the lookups below.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public OutletInfoModel.GeneralModel getOutletInfoGeneralModel(String query) {
        OutletInfoModel.GeneralModel generalModel = null;
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            if (_cursor.moveToFirst()) {
                String[] columnNames = _cursor.getColumnNames();
                // The lookup strings must equal the query's result column names. Renaming a column
                // or alias in the SQL means changing the matching string here.
                int _cursorIndexOfLastVisitDate = MainDbProvider.getColumnIndex(columnNames, "OLCardDate");
                int _cursorIndexOfOutletName = MainDbProvider.getColumnIndex(columnNames, "OLName");
                int _cursorIndexOfOutletAddress = MainDbProvider.getColumnIndex(columnNames, "OLAddress");
                int _cursorIndexOfOutletTradingName = MainDbProvider.getColumnIndex(columnNames, "OLTradingName");
                int _cursorIndexOfMLocalTT = MainDbProvider.getColumnIndex(columnNames, "LocalTT");
                int _cursorIndexOfOutletDeliveryAddress = MainDbProvider.getColumnIndex(columnNames, "OLDeliveryAddress");
                int _cursorIndexOfParrentCompName = MainDbProvider.getColumnIndex(columnNames, "PComp_Name");
                int _cursorIndexOfOwnerName = MainDbProvider.getColumnIndex(columnNames, "mOwnerName");
                // Ol_Code and OLCode are looked up as two separate columns feeding two separate
                // fields, ol_Code and olCode.
                int _cursorIndexOfOl_Code = MainDbProvider.getColumnIndex(columnNames, "Ol_Code");
                int _cursorIndexOfOlCode = MainDbProvider.getColumnIndex(columnNames, "OLCode");
                int _cursorIndexOfOlId = MainDbProvider.getColumnIndex(columnNames, "OL_Id");
                int _cursorIndexOfOutletSubTypeName = MainDbProvider.getColumnIndex(columnNames, "OLSubTypeName");
                int _cursorIndexOfGeographyName = MainDbProvider.getColumnIndex(columnNames, "GeographyName");
                int _cursorIndexOfNetworkName = MainDbProvider.getColumnIndex(columnNames, "Network_Name");
                int _cursorIndexOfExternalFormatName = MainDbProvider.getColumnIndex(columnNames, "ExternalFormatName");
                int _cursorIndexOfCpName = MainDbProvider.getColumnIndex(columnNames, "CPName");
                int _cursorIndexOfMPssReport = MainDbProvider.getColumnIndex(columnNames, "PssReport");
                OutletInfoModel.GeneralModel _item = new OutletInfoModel.GeneralModel();
                if (_cursor.isNull(_cursorIndexOfLastVisitDate)) {
                    _item.lastVisitDate = null;
                } else {
                    _item.lastVisitDate = _cursor.getString(_cursorIndexOfLastVisitDate);
                }
                if (_cursor.isNull(_cursorIndexOfOutletName)) {
                    _item.outletName = null;
                } else {
                    _item.outletName = _cursor.getString(_cursorIndexOfOutletName);
                }
                if (_cursor.isNull(_cursorIndexOfOutletAddress)) {
                    _item.outletAddress = null;
                } else {
                    _item.outletAddress = _cursor.getString(_cursorIndexOfOutletAddress);
                }
                if (_cursor.isNull(_cursorIndexOfOutletTradingName)) {
                    _item.outletTradingName = null;
                } else {
                    _item.outletTradingName = _cursor.getString(_cursorIndexOfOutletTradingName);
                }
                if (_cursor.isNull(_cursorIndexOfMLocalTT)) {
                    _item.mLocalTT = null;
                } else {
                    _item.mLocalTT = _cursor.getString(_cursorIndexOfMLocalTT);
                }
                if (_cursor.isNull(_cursorIndexOfOutletDeliveryAddress)) {
                    _item.outletDeliveryAddress = null;
                } else {
                    _item.outletDeliveryAddress = _cursor.getString(_cursorIndexOfOutletDeliveryAddress);
                }
                if (_cursor.isNull(_cursorIndexOfParrentCompName)) {
                    _item.parrentCompName = null;
                } else {
                    _item.parrentCompName = _cursor.getString(_cursorIndexOfParrentCompName);
                }
                if (_cursor.isNull(_cursorIndexOfOwnerName)) {
                    _item.ownerName = null;
                } else {
                    _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
                }
                if (_cursor.isNull(_cursorIndexOfOl_Code)) {
                    _item.ol_Code = null;
                } else {
                    _item.ol_Code = _cursor.getString(_cursorIndexOfOl_Code);
                }
                if (_cursor.isNull(_cursorIndexOfOlCode)) {
                    _item.olCode = null;
                } else {
                    _item.olCode = _cursor.getString(_cursorIndexOfOlCode);
                }
                if (_cursor.isNull(_cursorIndexOfOlId)) {
                    _item.olId = null;
                } else {
                    _item.olId = _cursor.getString(_cursorIndexOfOlId);
                }
                if (_cursor.isNull(_cursorIndexOfOutletSubTypeName)) {
                    _item.outletSubTypeName = null;
                } else {
                    _item.outletSubTypeName = _cursor.getString(_cursorIndexOfOutletSubTypeName);
                }
                if (_cursor.isNull(_cursorIndexOfGeographyName)) {
                    _item.geographyName = null;
                } else {
                    _item.geographyName = _cursor.getString(_cursorIndexOfGeographyName);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkName)) {
                    _item.networkName = null;
                } else {
                    _item.networkName = _cursor.getString(_cursorIndexOfNetworkName);
                }
                if (_cursor.isNull(_cursorIndexOfExternalFormatName)) {
                    _item.externalFormatName = null;
                } else {
                    _item.externalFormatName = _cursor.getString(_cursorIndexOfExternalFormatName);
                }
                if (_cursor.isNull(_cursorIndexOfCpName)) {
                    _item.cpName = null;
                } else {
                    _item.cpName = _cursor.getString(_cursorIndexOfCpName);
                }
                if (_cursor.isNull(_cursorIndexOfMPssReport)) {
                    _item.mPssReport = null;
                } else {
                    _item.mPssReport = _cursor.getString(_cursorIndexOfMPssReport);
                }
                // Assigned only once every field is set. The method returns null when the query
                // yields no rows.
                generalModel = _item;
            }
            return generalModel;
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    /**
     * Reads nine contact fields from the first row as Strings, each null when its column is NULL.
     * Returns null when the query yields no rows.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public OutletInfoModel.ContactModel getOutletInfoContactModel(String query) {
        OutletInfoModel.ContactModel contactModel = null;
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            if (_cursor.moveToFirst()) {
                String[] columnNames = _cursor.getColumnNames();
                int _cursorIndexOfDirector = MainDbProvider.getColumnIndex(columnNames, "OLDirector");
                int _cursorIndexOfTelephone = MainDbProvider.getColumnIndex(columnNames, "OLTelephone");
                int _cursorIndexOfFax = MainDbProvider.getColumnIndex(columnNames, "OLFax");
                int _cursorIndexOfEmail = MainDbProvider.getColumnIndex(columnNames, "OLEmail");
                int _cursorIndexOfPurchManager = MainDbProvider.getColumnIndex(columnNames, "OLPurchManager");
                int _cursorIndexOfMarkManager = MainDbProvider.getColumnIndex(columnNames, "OLMarkManager");
                int _cursorIndexOfMarkManagerPhone = MainDbProvider.getColumnIndex(columnNames, "OLMarkManagerPhone");
                int _cursorIndexOfAccountant = MainDbProvider.getColumnIndex(columnNames, "OLAccountant");
                int _cursorIndexOfAccountantPhone = MainDbProvider.getColumnIndex(columnNames, "OLAccountantPhone");
                OutletInfoModel.ContactModel _item = new OutletInfoModel.ContactModel();
                if (_cursor.isNull(_cursorIndexOfDirector)) {
                    _item.director = null;
                } else {
                    _item.director = _cursor.getString(_cursorIndexOfDirector);
                }
                if (_cursor.isNull(_cursorIndexOfTelephone)) {
                    _item.telephone = null;
                } else {
                    _item.telephone = _cursor.getString(_cursorIndexOfTelephone);
                }
                if (_cursor.isNull(_cursorIndexOfFax)) {
                    _item.fax = null;
                } else {
                    _item.fax = _cursor.getString(_cursorIndexOfFax);
                }
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                    _item.email = null;
                } else {
                    _item.email = _cursor.getString(_cursorIndexOfEmail);
                }
                if (_cursor.isNull(_cursorIndexOfPurchManager)) {
                    _item.purchManager = null;
                } else {
                    _item.purchManager = _cursor.getString(_cursorIndexOfPurchManager);
                }
                if (_cursor.isNull(_cursorIndexOfMarkManager)) {
                    _item.markManager = null;
                } else {
                    _item.markManager = _cursor.getString(_cursorIndexOfMarkManager);
                }
                if (_cursor.isNull(_cursorIndexOfMarkManagerPhone)) {
                    _item.markManagerPhone = null;
                } else {
                    _item.markManagerPhone = _cursor.getString(_cursorIndexOfMarkManagerPhone);
                }
                if (_cursor.isNull(_cursorIndexOfAccountant)) {
                    _item.accountant = null;
                } else {
                    _item.accountant = _cursor.getString(_cursorIndexOfAccountant);
                }
                if (_cursor.isNull(_cursorIndexOfAccountantPhone)) {
                    _item.accountantPhone = null;
                } else {
                    _item.accountantPhone = _cursor.getString(_cursorIndexOfAccountantPhone);
                }
                contactModel = _item;
            }
            return contactModel;
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    /**
     * Reads bank and registration requisites from the first row. All seven values, including RR,
     * BankCode, ZKPO, VATN and IPN, are read with getString, so numeric-looking identifiers arrive
     * as text rather than numbers. Returns null for an empty result.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public OutletInfoModel.RequisitesModel getOutletInfoRequisitesModel(String query) {
        OutletInfoModel.RequisitesModel requisitesModel = null;
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            if (_cursor.moveToFirst()) {
                String[] columnNames = _cursor.getColumnNames();
                int _cursorIndexOfRr = MainDbProvider.getColumnIndex(columnNames, "RR");
                int _cursorIndexOfBankCode = MainDbProvider.getColumnIndex(columnNames, "BankCode");
                int _cursorIndexOfBankName = MainDbProvider.getColumnIndex(columnNames, "BankName");
                int _cursorIndexOfBankAddress = MainDbProvider.getColumnIndex(columnNames, "BankAddress");
                int _cursorIndexOfZkpo = MainDbProvider.getColumnIndex(columnNames, "ZKPO");
                int _cursorIndexOfVatn = MainDbProvider.getColumnIndex(columnNames, "VATN");
                int _cursorIndexOfIpn = MainDbProvider.getColumnIndex(columnNames, "IPN");
                OutletInfoModel.RequisitesModel _item = new OutletInfoModel.RequisitesModel();
                if (_cursor.isNull(_cursorIndexOfRr)) {
                    _item.rr = null;
                } else {
                    _item.rr = _cursor.getString(_cursorIndexOfRr);
                }
                if (_cursor.isNull(_cursorIndexOfBankCode)) {
                    _item.bankCode = null;
                } else {
                    _item.bankCode = _cursor.getString(_cursorIndexOfBankCode);
                }
                if (_cursor.isNull(_cursorIndexOfBankName)) {
                    _item.bankName = null;
                } else {
                    _item.bankName = _cursor.getString(_cursorIndexOfBankName);
                }
                if (_cursor.isNull(_cursorIndexOfBankAddress)) {
                    _item.bankAddress = null;
                } else {
                    _item.bankAddress = _cursor.getString(_cursorIndexOfBankAddress);
                }
                if (_cursor.isNull(_cursorIndexOfZkpo)) {
                    _item.zkpo = null;
                } else {
                    _item.zkpo = _cursor.getString(_cursorIndexOfZkpo);
                }
                if (_cursor.isNull(_cursorIndexOfVatn)) {
                    _item.vatn = null;
                } else {
                    _item.vatn = _cursor.getString(_cursorIndexOfVatn);
                }
                if (_cursor.isNull(_cursorIndexOfIpn)) {
                    _item.ipn = null;
                } else {
                    _item.ipn = _cursor.getString(_cursorIndexOfIpn);
                }
                requisitesModel = _item;
            }
            return requisitesModel;
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    /**
     * Reads outlet characteristics from the first row. Nine descriptive columns become nullable
     * Strings. The five visiting-time and day columns become plain ints read without a null check.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public OutletInfoModel.CharacteristicsModel getOutletInfoCharacteristicsModel(String query) {
        OutletInfoModel.CharacteristicsModel characteristicsModel = null;
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            if (_cursor.moveToFirst()) {
                String[] columnNames = _cursor.getColumnNames();
                int _cursorIndexOfProximityName = MainDbProvider.getColumnIndex(columnNames, "ProximityName");
                int _cursorIndexOfLocation = MainDbProvider.getColumnIndex(columnNames, "Location");
                int _cursorIndexOfOlSize = MainDbProvider.getColumnIndex(columnNames, "OLSize");
                int _cursorIndexOfOlWHSize = MainDbProvider.getColumnIndex(columnNames, "OLWHSize");
                int _cursorIndexOfRate = MainDbProvider.getColumnIndex(columnNames, "Rate");
                int _cursorIndexOfOlStockCoverDays = MainDbProvider.getColumnIndex(columnNames, "OLStockCoverDays");
                int _cursorIndexOfVisitFrequency = MainDbProvider.getColumnIndex(columnNames, "VisitFrequency");
                int _cursorIndexOfCashFlow = MainDbProvider.getColumnIndex(columnNames, "CashFlow");
                int _cursorIndexOfLicensesControl = MainDbProvider.getColumnIndex(columnNames, "LicensesControl");
                // The lookup names mix case: visitingTimeH and visitingTimeM start lower-case
                // while VisitingTimeCompletionH and VisitingTimeCompletionM start upper-case, and
                // the query's column names must match them.
                int _cursorIndexOfVisitingTimeH = MainDbProvider.getColumnIndex(columnNames, "visitingTimeH");
                int _cursorIndexOfVisitingTimeM = MainDbProvider.getColumnIndex(columnNames, "visitingTimeM");
                int _cursorIndexOfVisitingTimeCompletionH = MainDbProvider.getColumnIndex(columnNames, "VisitingTimeCompletionH");
                int _cursorIndexOfVisitingTimeCompletionM = MainDbProvider.getColumnIndex(columnNames, "VisitingTimeCompletionM");
                int _cursorIndexOfIsCurrentDay = MainDbProvider.getColumnIndex(columnNames, "isCurrentDay");
                OutletInfoModel.CharacteristicsModel _item = new OutletInfoModel.CharacteristicsModel();
                if (_cursor.isNull(_cursorIndexOfProximityName)) {
                    _item.proximityName = null;
                } else {
                    _item.proximityName = _cursor.getString(_cursorIndexOfProximityName);
                }
                if (_cursor.isNull(_cursorIndexOfLocation)) {
                    _item.location = null;
                } else {
                    _item.location = _cursor.getString(_cursorIndexOfLocation);
                }
                if (_cursor.isNull(_cursorIndexOfOlSize)) {
                    _item.olSize = null;
                } else {
                    _item.olSize = _cursor.getString(_cursorIndexOfOlSize);
                }
                if (_cursor.isNull(_cursorIndexOfOlWHSize)) {
                    _item.olWHSize = null;
                } else {
                    _item.olWHSize = _cursor.getString(_cursorIndexOfOlWHSize);
                }
                if (_cursor.isNull(_cursorIndexOfRate)) {
                    _item.rate = null;
                } else {
                    _item.rate = _cursor.getString(_cursorIndexOfRate);
                }
                if (_cursor.isNull(_cursorIndexOfOlStockCoverDays)) {
                    _item.olStockCoverDays = null;
                } else {
                    _item.olStockCoverDays = _cursor.getString(_cursorIndexOfOlStockCoverDays);
                }
                if (_cursor.isNull(_cursorIndexOfVisitFrequency)) {
                    _item.visitFrequency = null;
                } else {
                    _item.visitFrequency = _cursor.getString(_cursorIndexOfVisitFrequency);
                }
                if (_cursor.isNull(_cursorIndexOfCashFlow)) {
                    _item.cashFlow = null;
                } else {
                    _item.cashFlow = _cursor.getString(_cursorIndexOfCashFlow);
                }
                if (_cursor.isNull(_cursorIndexOfLicensesControl)) {
                    _item.licensesControl = null;
                } else {
                    _item.licensesControl = _cursor.getString(_cursorIndexOfLicensesControl);
                }
                // Hours and minutes stay in separate int fields. This method does not combine a
                // pair such as 9 and 45 into a single time.
                _item.visitingTimeH = _cursor.getInt(_cursorIndexOfVisitingTimeH);
                _item.visitingTimeM = _cursor.getInt(_cursorIndexOfVisitingTimeM);
                _item.visitingTimeCompletionH = _cursor.getInt(_cursorIndexOfVisitingTimeCompletionH);
                _item.visitingTimeCompletionM = _cursor.getInt(_cursorIndexOfVisitingTimeCompletionM);
                // isCurrentDay is kept as an int rather than converted to a boolean the way the
                // visit model flags are, so callers interpret its value themselves.
                _item.isCurrentDay = _cursor.getInt(_cursorIndexOfIsCurrentDay);
                characteristicsModel = _item;
            }
            return characteristicsModel;
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    /**
     * Reads opening, closing and break times from the first row as Strings, each null when NULL.
     * The times are not parsed, so their format is whatever the query returns. Returns null for an
     * empty result.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public OutletInfoModel.WorkingHoursModel getOutletInfoWorkingHoursModel(String query) {
        OutletInfoModel.WorkingHoursModel workingHoursModel = null;
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            if (_cursor.moveToFirst()) {
                String[] columnNames = _cursor.getColumnNames();
                int _cursorIndexOfOpenTime = MainDbProvider.getColumnIndex(columnNames, "OLOpenTime");
                int _cursorIndexOfCloseTime = MainDbProvider.getColumnIndex(columnNames, "OLCloseTime");
                int _cursorIndexOfBreakTimeFrom = MainDbProvider.getColumnIndex(columnNames, "OLBreakTimeFrom");
                int _cursorIndexOfBreakTimeTo = MainDbProvider.getColumnIndex(columnNames, "OLBreakTimeTo");
                OutletInfoModel.WorkingHoursModel _item = new OutletInfoModel.WorkingHoursModel();
                if (_cursor.isNull(_cursorIndexOfOpenTime)) {
                    _item.openTime = null;
                } else {
                    _item.openTime = _cursor.getString(_cursorIndexOfOpenTime);
                }
                if (_cursor.isNull(_cursorIndexOfCloseTime)) {
                    _item.closeTime = null;
                } else {
                    _item.closeTime = _cursor.getString(_cursorIndexOfCloseTime);
                }
                if (_cursor.isNull(_cursorIndexOfBreakTimeFrom)) {
                    _item.breakTimeFrom = null;
                } else {
                    _item.breakTimeFrom = _cursor.getString(_cursorIndexOfBreakTimeFrom);
                }
                if (_cursor.isNull(_cursorIndexOfBreakTimeTo)) {
                    _item.breakTimeTo = null;
                } else {
                    _item.breakTimeTo = _cursor.getString(_cursorIndexOfBreakTimeTo);
                }
                workingHoursModel = _item;
            }
            return workingHoursModel;
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    /**
     * Reads address parts from the first row: the KLADR_Name column feeds kladrName, and house and
     * block each come with a separate letter column. All seven are nullable Strings, and the
     * method returns null when the query yields no rows.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public OutletInfoModel.QualifierAddressesModel getOutletInfoQualifierAddressesModel(String query) {
        OutletInfoModel.QualifierAddressesModel qualifierAddressesModel = null;
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            if (_cursor.moveToFirst()) {
                String[] columnNames = _cursor.getColumnNames();
                int _cursorIndexOfKladrName = MainDbProvider.getColumnIndex(columnNames, "KLADR_Name");
                int _cursorIndexOfHouse = MainDbProvider.getColumnIndex(columnNames, "House");
                int _cursorIndexOfHouseLetter = MainDbProvider.getColumnIndex(columnNames, "HouseLetter");
                int _cursorIndexOfBlock = MainDbProvider.getColumnIndex(columnNames, "Block");
                int _cursorIndexOfBlockLetter = MainDbProvider.getColumnIndex(columnNames, "BlockLetter");
                int _cursorIndexOfAppartments = MainDbProvider.getColumnIndex(columnNames, "Appartments");
                int _cursorIndexOfPlace = MainDbProvider.getColumnIndex(columnNames, "Place");
                OutletInfoModel.QualifierAddressesModel _item = new OutletInfoModel.QualifierAddressesModel();
                if (_cursor.isNull(_cursorIndexOfKladrName)) {
                    _item.kladrName = null;
                } else {
                    _item.kladrName = _cursor.getString(_cursorIndexOfKladrName);
                }
                if (_cursor.isNull(_cursorIndexOfHouse)) {
                    _item.house = null;
                } else {
                    _item.house = _cursor.getString(_cursorIndexOfHouse);
                }
                if (_cursor.isNull(_cursorIndexOfHouseLetter)) {
                    _item.houseLetter = null;
                } else {
                    _item.houseLetter = _cursor.getString(_cursorIndexOfHouseLetter);
                }
                if (_cursor.isNull(_cursorIndexOfBlock)) {
                    _item.block = null;
                } else {
                    _item.block = _cursor.getString(_cursorIndexOfBlock);
                }
                if (_cursor.isNull(_cursorIndexOfBlockLetter)) {
                    _item.blockLetter = null;
                } else {
                    _item.blockLetter = _cursor.getString(_cursorIndexOfBlockLetter);
                }
                if (_cursor.isNull(_cursorIndexOfAppartments)) {
                    _item.appartments = null;
                } else {
                    _item.appartments = _cursor.getString(_cursorIndexOfAppartments);
                }
                if (_cursor.isNull(_cursorIndexOfPlace)) {
                    _item.place = null;
                } else {
                    _item.place = _cursor.getString(_cursorIndexOfPlace);
                }
                qualifierAddressesModel = _item;
            }
            return qualifierAddressesModel;
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    /**
     * Reads contract data from the first row. The number and both dates are nullable Strings, and
     * the method returns null for an empty result.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public OutletInfoModel.ContractModel getOutletInfoContractModel(String query) {
        OutletInfoModel.ContractModel contractModel = null;
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            if (_cursor.moveToFirst()) {
                String[] columnNames = _cursor.getColumnNames();
                int _cursorIndexOfContractNumber = MainDbProvider.getColumnIndex(columnNames, "ContractNumber");
                int _cursorIndexOfContractDate = MainDbProvider.getColumnIndex(columnNames, "ContractDate");
                int _cursorIndexOfContractDateFinish = MainDbProvider.getColumnIndex(columnNames, "ContractDateFinish");
                int _cursorIndexOfContractFinishInDays = MainDbProvider.getColumnIndex(columnNames, "ContractFinishInDays");
                OutletInfoModel.ContractModel _item = new OutletInfoModel.ContractModel();
                if (_cursor.isNull(_cursorIndexOfContractNumber)) {
                    _item.contractNumber = null;
                } else {
                    _item.contractNumber = _cursor.getString(_cursorIndexOfContractNumber);
                }
                if (_cursor.isNull(_cursorIndexOfContractDate)) {
                    _item.contractDate = null;
                } else {
                    _item.contractDate = _cursor.getString(_cursorIndexOfContractDate);
                }
                if (_cursor.isNull(_cursorIndexOfContractDateFinish)) {
                    _item.contractDateFinish = null;
                } else {
                    _item.contractDateFinish = _cursor.getString(_cursorIndexOfContractDateFinish);
                }
                // contractFinishInDays is read as an int exactly as returned, without a null
                // check. This method computes nothing from the two dates itself.
                _item.contractFinishInDays = _cursor.getInt(_cursorIndexOfContractFinishInDays);
                contractModel = _item;
            }
            return contractModel;
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    /**
     * Reads the single Comment column from the first row. A query with no rows gives null, while a
     * row with a NULL Comment gives a model whose comment is null, so callers can tell the two
     * cases apart.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public OutletInfoModel.CommentsModel getOutletInfoCommentsModel(String query) {
        OutletInfoModel.CommentsModel commentsModel = null;
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            if (_cursor.moveToFirst()) {
                // Only one column is needed, so the name array is passed straight to the lookup
                // instead of being kept in a local variable.
                int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Comment");
                OutletInfoModel.CommentsModel _item = new OutletInfoModel.CommentsModel();
                if (_cursor.isNull(_cursorIndexOfComment)) {
                    _item.comment = null;
                } else {
                    _item.comment = _cursor.getString(_cursorIndexOfComment);
                }
                commentsModel = _item;
            }
            return commentsModel;
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    /**
     * Reads every row of the query as a license entry. Unlike the single-row readers, an empty
     * result gives an empty list rather than null, after the same :Name: token check.
     */
    @Override // com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao
    public List<OutletInfoModel.LicenseModel> getOutletInfoLicenseModels(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            List<OutletInfoModel.LicenseModel> _result = new ArrayList<>();
            String[] columnNames = _cursor.getColumnNames();
            int _cursorIndexOfLicenseNumber = MainDbProvider.getColumnIndex(columnNames, "LicenseNumber");
            int _cursorIndexOfStartDate = MainDbProvider.getColumnIndex(columnNames, "StartDate");
            int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(columnNames, "EndDate");
            // One LicenseModel is created per row in cursor order, so the list order comes only
            // from the query's ORDER BY, if it has one.
            while (_cursor.moveToNext()) {
                OutletInfoModel.LicenseModel _item = new OutletInfoModel.LicenseModel();
                if (_cursor.isNull(_cursorIndexOfLicenseNumber)) {
                    _item.licenseNumber = null;
                } else {
                    _item.licenseNumber = _cursor.getString(_cursorIndexOfLicenseNumber);
                }
                if (_cursor.isNull(_cursorIndexOfStartDate)) {
                    _item.startDate = null;
                } else {
                    _item.startDate = _cursor.getString(_cursorIndexOfStartDate);
                }
                if (_cursor.isNull(_cursorIndexOfEndDate)) {
                    _item.endDate = null;
                } else {
                    _item.endDate = _cursor.getString(_cursorIndexOfEndDate);
                }
                _result.add(_item);
            }
            // Returned as a read-only view, so adding or removing entries throws
            // UnsupportedOperationException.
            return Collections.unmodifiableList(_result);
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }
}
