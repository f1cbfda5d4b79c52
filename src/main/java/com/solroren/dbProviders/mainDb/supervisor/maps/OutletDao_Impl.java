/*
 * Builds a display-ready Outlet for one outlet id from a single SQLite query over the outlet,
 * owner, organizational-structure, network, customer, format, route, debt and visit-card tables.
 * Two settings read inside the SQL steer the text it produces. MarsMode comes from a preference
 * row with id 415 and value 1, and MMMode picks the Svm route tables or the plain ones. The method
 * returns null when no outlet has the id.
 */
package com.solroren.dbProviders.mainDb.supervisor.maps;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class OutletDao_Impl extends OutletDao {
    @Override
    public Outlet getOutletById(long outletId, String auditMerch, double auditDate) {
        // The inner query info takes the outlet row with OL_Id = ?1 and yields one row per
        // organizational structure, reached through the outlet's own structure or, when MarsMode
        // is 1, through tblOutletOwners, grouped by structure id. The x subquery counts the -15
        // and -16 preference rows set to '1', which switch in the trading name and the delivery
        // address.
        final String __query;
        // The outer SELECT has no GROUP BY but uses group_concat in Owner and Territory, so SQLite
        // folds all info rows into exactly one row, and Owner joins every structure name with ';
        // '. In MarsMode 1, Territory gives each structure name with its schedule, joined by
        // '<br>'. Each schedule entry is Week||'D'||Day, where Day is the weekday gap plus one: a
        // period starting Monday (%w 1) and a route day on Thursday (%w 4) give D4. In MarsMode 0,
        // Territory is the level-4 geography name, a comma, then its level-3 parent.
        __query = "SELECT info.OL_Id OL_Id, info.OLName OLName, info.OLAddress OLAddress, info.Ol_Code Ol_Code, coalesce((SELECT st.OLSubTypeName FROM tblOutletSubTypes st WHERE info.MarsMode=0 AND st.OLSubType_Id=info.OLSubType_Id),(SELECT group_concat(st.OLSubTypeName||'/'||a.ActivityTypeName,';') FROM tblOutletSubTypeLinks sl, tblOutletSubTypes st, tblOutletTypes t, tblOutletGroupByActivityType g, tblActivityTypes a WHERE info.MarsMode=1 AND info.ol_id=sl.ol_id AND sl.OLSubType_Id=st.OLSubType_Id AND st.OlType_Id=t.OlType_Id AND g.OLGroup_Id=t.OLGroup_Id AND a.ActivityType=g.ActivityType), '-') OLSubTypeName, ifnull(n.Network_Name,'-') Network_Name, info.Category Category, ifnull(CASE WHEN info.MarsMode = 1 THEN group_concat(info.OsName || '; ' || coalesce((CASE WHEN (SELECT MMMode FROM tblMobileModuleUser) = 2 THEN (SELECT group_concat(wd.Week || 'D' || wd.Day, ', ') FROM (SELECT rpd.Name Week, (abs(strftime('%w', rpd.DateFrom) - strftime('%w', rcd.Date)) + 1) Day FROM tblOutletRoutesSvm ro INNER JOIN tblRoutesSvm r ON info.OL_Id=ro.OL_Id AND ro.Route_Id=r.Route_Id AND r.OrgStructureId = info.OrgStructureID INNER JOIN tblReportPeriods rp ON julianday('now', 'localtime') BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day', '+1 day') INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id AND rcd.OrgStructureID = info.OrgStructureID AND rcd.Date BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day', '+1 day') INNER JOIN tblReportPeriodDetails rpd ON rpd.ReportPeriodId = rp.ReportPeriodID AND rcd.Date BETWEEN julianday(rpd.DateFrom, 'start of day') AND julianday(rpd.DateTo, 'start of day', '+1 day') ORDER BY rpd.Name, rcd.Date COLLATE LOCALIZED ASC)wd ) ELSE (SELECT group_concat(wd.Week || 'D' || wd.Day, ', ') FROM (SELECT rpd.Name Week, (abs(strftime('%w', rpd.DateFrom) - strftime('%w', rcd.NextDate)) + 1) Day FROM tblOutletRoutes ro INNER JOIN tblRoutes r ON info.OL_Id=ro.OL_Id AND ro.Route_Id=r.Route_Id AND r.OrgStructureId = info.OrgStructureID INNER JOIN tblReportPeriods rp ON julianday('now', 'localtime') BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day', '+1 day') INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id AND rcd.OrgStructureID = info.OrgStructureID AND rcd.Date BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day', '+1 day') INNER JOIN tblReportPeriodDetails rpd ON rpd.ReportPeriodId = rp.ReportPeriodID AND rcd.Date BETWEEN julianday(rpd.DateFrom, 'start of day') AND julianday(rpd.DateTo, 'start of day', '+1 day') ORDER BY rpd.Name, rcd.Date COLLATE LOCALIZED ASC)wd ) END), '-'), '<br>') ELSE(SELECT g.GeographyName || ', ' || (SELECT GeographyName FROM tblGeography WHERE GeographyId=g.ParentId AND Level=3) FROM tblGeography g WHERE g.GeographyId=info.GeographyId AND g.Level = 4) END, '-') Territory, ifnull(c.Cust_Name, '-') CastName, ifnull((SELECT group_concat(f.FormatName, ', ') FROM tblOutletFormats fo, tblFormats f WHERE info.OL_Id=fo.OL_id AND fo.Format_id=f.Format_id),'-') FormatName, ifnull(group_concat(info.OsName, '; '), '-') Owner, ifnull( CASE WHEN info.MarsMode = 0 THEN (CASE WHEN (SELECT MMMode FROM tblMobileModuleUser) = 2 THEN (SELECT group_concat(r.RouteName, ', ') FROM tblOutletRoutesSvm ro INNER JOIN tblRoutesSvm r ON info.OL_Id=ro.OL_Id AND ro.Route_Id=r.Route_Id AND r.OrgStructureId = info.OrgStructureID)ELSE (SELECT group_concat(r.RouteName, ', ') FROM tblOutletRoutes ro INNER JOIN tblRoutes r ON info.OL_Id=ro.OL_Id AND ro.Route_Id=r.Route_Id AND r.OrgStructureId = info.OrgStructureID)END)ELSE'-' END,'-') RouteName, ifnull((SELECT max(od.CanSale) FROM tblOutletDebts od WHERE info.OL_Id=od.OL_Id),1) CanSale, ifnull((SELECT strftime('%d-%m-%Y', max(och.OLCardDate)) FROM tblOutletCardH och WHERE och.OL_Id = info.OL_Id), '-') LastVisitDate,ifnull((SELECT strftime('%H:%M', min(och.BeginTime)) || ' - ' || strftime('%H:%M', max(och.EndTime)) FROM tblOutletCardH och WHERE och.OL_Id = info.OL_Id AND och.OrgStructureID = ifnull(?2, '') AND date(och.OLCardDate) = date(?3) ), '-') WorkingTime FROM(SELECT ot.OL_Id OL_Id, CASE WHEN x.useRealName THEN ot.OLTradingName ELSE ot.OLName END OLName, CASE WHEN x.useRealAddress THEN ot.OLDeliveryAddress ELSE ot.OlAddress END OlAddress, ot.Ol_Code Ol_Code, ifnull(ot.Category, '-')Category, os.Name OsName,  os.OrgStructureID OrgStructureID, ot.GeographyId GeographyId,  ot.Network_Id Network_Id, ot.Cust_Id Cust_Id, ot.OLSubType_Id OLSubType_Id, pr.MarsMode MarsMode FROM (SELECT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id = 415 AND PrefValue = 1)MarsMode)pr, tblOutlets ot LEFT JOIN tblOutletOwners oo ON ot.OL_Id = oo.OL_Id LEFT JOIN tblOrganizationalStructure os ON(ot.OrgStructureID = os.OrgStructureID OR(pr.MarsMode = 1 AND oo.OrgStructureID = os.OrgStructureID)) LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x  WHERE ot.OL_Id = ?1 GROUP BY os.OrgStructureID )info LEFT JOIN tblNetworks n ON n.Network_Id = info.Network_Id LEFT JOIN tblCustomers c ON c.Cust_Id = info.Cust_Id ";
        // The arguments fill the SQL placeholders in order: outletId is ?1, auditMerch is ?2 and
        // auditDate is ?3. WorkingTime matches visit cards whose OrgStructureID equals ?2, with
        // null turned into '' by ifnull. SQLite's date() reads the numeric ?3 as a Julian day
        // number. WorkingTime gives the earliest BeginTime to the latest EndTime as 'HH:MM -
        // HH:MM', or '-'.
        final Cursor _cursor = MainDbProvider.query(__query, outletId, auditMerch, auditDate);
        try {
            final Outlet _result;
            // The aggregate query still returns one row when no outlet has this id, with OL_Id
            // NULL in it. So the OL_Id null test, not moveToFirst alone, is what detects a missing
            // outlet and leads to null.
            if(_cursor.moveToFirst() && !_cursor.isNull(MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "OL_Id"))) {
                // Indexes are found by the aliases written in the SQL, so each name here must
                // match that text exactly.
                final String[] _cursorColumnNames = _cursor.getColumnNames();
                final int _cursorIndexOfOlId = MainDbProvider.getColumnIndex(_cursorColumnNames, "OL_Id");
                final int _cursorIndexOfOlName = MainDbProvider.getColumnIndex(_cursorColumnNames, "OLName");
                final int _cursorIndexOfOlAddress = MainDbProvider.getColumnIndex(_cursorColumnNames, "OLAddress");
                final int _cursorIndexOfOlCode = MainDbProvider.getColumnIndex(_cursorColumnNames, "Ol_Code");
                final int _cursorIndexOfOlSubCode = MainDbProvider.getColumnIndex(_cursorColumnNames, "OLSubTypeName");
                // networkId receives the network name text, or '-' when the outlet has no network.
                final int _cursorIndexOfOlNetworkId = MainDbProvider.getColumnIndex(_cursorColumnNames, "Network_Name");
                final int _cursorIndexOfCategory = MainDbProvider.getColumnIndex(_cursorColumnNames, "Category");
                final int _cursorIndexOfTeritorry = MainDbProvider.getColumnIndex(_cursorColumnNames, "Territory");
                final int _cursorIndexOfCastName = MainDbProvider.getColumnIndex(_cursorColumnNames, "CastName");
                final int _cursorIndexOfFormatName = MainDbProvider.getColumnIndex(_cursorColumnNames, "FormatName");
                final int _cursorIndexOfOwner = MainDbProvider.getColumnIndex(_cursorColumnNames, "Owner");
                final int _cursorIndexOfRoute = MainDbProvider.getColumnIndex(_cursorColumnNames, "RouteName");
                final int _cursorIndexOfCanSalel = MainDbProvider.getColumnIndex(_cursorColumnNames, "CanSale");
                final int _cursorIndexOfLastVisit = MainDbProvider.getColumnIndex(_cursorColumnNames, "LastVisitDate");
                final int _cursorIndexOfMerchHours = MainDbProvider.getColumnIndex(_cursorColumnNames, "WorkingTime");
                _result = new Outlet();
                // OL_Id was checked non-null above, so getLong reads a real id here.
                _result.id = _cursor.getLong(_cursorIndexOfOlId);
                // Name and address come from the trading or plain columns chosen in info, and they
                // can be NULL because the SQL gives them no fallback.
                if (_cursor.isNull(_cursorIndexOfOlName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfOlName);
                }
                if (_cursor.isNull(_cursorIndexOfOlAddress)) {
                    _result.address = null;
                } else {
                    _result.address = _cursor.getString(_cursorIndexOfOlAddress);
                }
                // Ol_Code also has no SQL fallback, so exCode can be null.
                if (_cursor.isNull(_cursorIndexOfOlCode)) {
                    _result.exCode = null;
                } else {
                    _result.exCode = _cursor.getString(_cursorIndexOfOlCode);
                }
                // The subtype is a single name in MarsMode 0, a ';'-separated list of
                // subtype/activity pairs in MarsMode 1, or '-' if neither yields a value.
                if (_cursor.isNull(_cursorIndexOfOlSubCode)) {
                    _result.subtype = null;
                } else {
                    _result.subtype = _cursor.getString(_cursorIndexOfOlSubCode);
                }
                if (_cursor.isNull(_cursorIndexOfOlNetworkId)) {
                    _result.networkId = null;
                } else {
                    _result.networkId = _cursor.getString(_cursorIndexOfOlNetworkId);
                }
                if (_cursor.isNull(_cursorIndexOfCategory)) {
                    _result.category = null;
                } else {
                    _result.category = _cursor.getString(_cursorIndexOfCategory);
                }
                if (_cursor.isNull(_cursorIndexOfTeritorry)) {
                    _result.territory = null;
                } else {
                    _result.territory = _cursor.getString(_cursorIndexOfTeritorry);
                }
                if (_cursor.isNull(_cursorIndexOfCastName)) {
                    _result.castName = null;
                } else {
                    _result.castName = _cursor.getString(_cursorIndexOfCastName);
                }
                if (_cursor.isNull(_cursorIndexOfFormatName)) {
                    _result.formatName = null;
                } else {
                    _result.formatName = _cursor.getString(_cursorIndexOfFormatName);
                }
                if (_cursor.isNull(_cursorIndexOfOwner)) {
                    _result.owner = null;
                } else {
                    _result.owner = _cursor.getString(_cursorIndexOfOwner);
                }
                // RouteName lists the routes with ', ' only in MarsMode 0, while MarsMode 1 always
                // gives '-'.
                if (_cursor.isNull(_cursorIndexOfRoute)) {
                    _result.routeName = null;
                } else {
                    _result.routeName = _cursor.getString(_cursorIndexOfRoute);
                }
                // CanSale is the highest CanSale across the outlet's debt rows and falls back to 1
                // through ifnull, so it is never NULL and getInt needs no check.
                _result.canSale = _cursor.getInt(_cursorIndexOfCanSalel);
                // LastVisitDate is the newest visit-card date in '%d-%m-%Y' form, or '-' when the
                // outlet has no cards.
                if (_cursor.isNull(_cursorIndexOfLastVisit)) {
                    _result.lastVisit = null;
                } else {
                    _result.lastVisit = _cursor.getString(_cursorIndexOfLastVisit);
                }
                if (_cursor.isNull(_cursorIndexOfMerchHours)) {
                    _result.merchWorkingDay = null;
                } else {
                    _result.merchWorkingDay = _cursor.getString(_cursorIndexOfMerchHours);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing in finally releases the cursor on both the null and the filled path, and
            // also when mapping throws.
            _cursor.close();
        }
    }
}
