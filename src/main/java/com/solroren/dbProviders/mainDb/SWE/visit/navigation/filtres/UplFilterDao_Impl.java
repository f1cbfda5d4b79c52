/*
 * Implements getUplFilterList by running the filter query with numbered parameters and turning
 * each row into a UplFilterModel inside an immutable list. The cursor lives only for this call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("ALL")
final class UplFilterDao_Impl extends UplFilterDao {
  @Override
  public List<UplFilterModel> getUplFilterList(long olId, boolean skipCheck, int objectType,
                                               String selectedIds, int skipCheckWarehouse) {
    // This is UPL_FILTER_LIST_QUERY with each placeholder turned into a numbered parameter: ?1 is
    // the outlet id, ?2 is skipCheck (used twice), ?3 is objectType, ?4 is selectedIds and ?5 is
    // skipCheckWarehouse. The two query texts must be changed together.
    final String _sql = "SELECT u.upl_id FilterIntId, uplName FilterValue, (instr(','||replace(?4,' ','')||',', ','||u.upl_id||',') OR type=2 AND NOT ?2) Checked, (NOT enforce OR ?2) Enabled FROM (SELECT m.upl_id FROM tblOutletUPLMap m LEFT JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) WHERE m.Ol_id=?1 AND (c.upl_id IS NOT NULL OR NOT EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1))) m,(SELECT COUNT(*) enforce FROM tblPreferences WHERE pref_id=305 AND prefValue=1) p,(SELECT upl_id, uplName, type, objectType, Begin_time, End_time, WarehouseBinding FROM tblUplProperties WHERE type in(0,2,3,5,7,11) UNION ALL SELECT upl_id, uplName, type, 1, Begin_time, End_time, WarehouseBinding FROM tblUplProperties WHERE type in(0,2,3,5,7,11) AND (objectType=3 OR objectType=4) ) u WHERE m.UPL_id=u.UPL_id AND ObjectType=?3 AND (?5 OR ObjectType<>1 OR WarehouseBinding=0 OR EXISTS(SELECT wup.upl_id FROM tblWarehouseUPLMap wup WHERE wup.upl_id=m.upl_id AND wup.W_Id=(SELECT h.W_id FROM tblOutletOrderH h WHERE h.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) )) AND julianday('now','localtime','start of day') BETWEEN Begin_time AND End_time";
    // Arguments are passed in the order ?1 to ?5, so reordering them binds values to the wrong
    // parameters.
    try(Cursor _cursor = MainDbProvider.query(_sql,olId,skipCheck,objectType,selectedIds,skipCheckWarehouse)) {
      List<UplFilterModel> _result = new ArrayList<UplFilterModel>();
      String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfFilterIntId = MainDbProvider.getColumnIndex(_columnNames,"FilterIntId");
      final int _cursorIndexOfFilterValue = MainDbProvider.getColumnIndex(_columnNames,"FilterValue");
      final int _cursorIndexOfChecked = MainDbProvider.getColumnIndex(_columnNames,"Checked");
      final int _cursorIndexOfEnabled = MainDbProvider.getColumnIndex(_columnNames,"Enabled");
      while (_cursor.moveToNext()) {
        UplFilterModel _item;
        _item = new UplFilterModel();
        // FilterIntId is read as an int.
        _item.mFilterId = _cursor.getInt(_cursorIndexOfFilterIntId);
        if (_cursor.isNull(_cursorIndexOfFilterValue)) {
          _item.mFilterName = null;
        } else {
          _item.mFilterName = _cursor.getString(_cursorIndexOfFilterValue);
        }
        // Checked and Enabled come from SQL OR expressions, which give 1 or 0, and any non-zero
        // value becomes true.
        _item.mChecked = (_cursor.getLong(_cursorIndexOfChecked) != 0);
        _item.mEnable = (_cursor.getLong(_cursorIndexOfEnabled) != 0);
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }
}
