/*
 * Runs caller-built SQL through MainDbProvider and copies each cursor column into the matching
 * field of a request model. All three methods follow the same order. First they reject SQL that
 * still carries a placeholder. Then they open the cursor in try-with-resources, so it is closed on
 * every exit, look up the column indexes by name, and read rows. The two list methods map every
 * row and return an unmodifiable list, which is empty when nothing matches. The creation method
 * maps only the first row and returns null when there is none.
 */
package com.solroren.dbProviders.mainDb.SWE.requests;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps no state of its own: each method works only on its SQL argument and the cursor it opens,
 * so calls do not affect one another.
 */
final class RequestsDao_Impl extends RequestsDao {
  /**
   * Produces one RequestsModel per row, in cursor order, from a query expected to select
   * RequestID, OLTradingName, OL_Id, RequestType, RequestTypeId, CreateDate, OLDeliveryAddress,
   * Status, StatusResult, CommentCanceling and ReasonsCancelingName under exactly those names.
   */
  @Override
  public List<RequestsModel> getRequestsList(String selection) {
    final String _sql = selection;
    // Reject queries that still contain unresolved :name: placeholders
    if (_sql.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // Try-with-resources closes the cursor both after the return and when mapping throws, so no
    // path leaves it open.
    try (final Cursor _cursor = MainDbProvider.query(_sql)) {
      // Indexes are looked up once before the loop, so each row is read only by position.
      final String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfRequestId = MainDbProvider.getColumnIndex(_columnNames,"RequestID");
      final int _cursorIndexOfOlTradingName = MainDbProvider.getColumnIndex(_columnNames,"OLTradingName");
      final int _cursorIndexOfOutletId = MainDbProvider.getColumnIndex(_columnNames,"OL_Id");
      final int _cursorIndexOfRequestType = MainDbProvider.getColumnIndex(_columnNames,"RequestType");
      final int _cursorIndexOfRequestTypeId = MainDbProvider.getColumnIndex(_columnNames,"RequestTypeId");
      final int _cursorIndexOfCreateDate = MainDbProvider.getColumnIndex(_columnNames,"CreateDate");
      final int _cursorIndexOfAddress = MainDbProvider.getColumnIndex(_columnNames,"OLDeliveryAddress");
      final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames,"Status");
      final int _cursorIndexOfStatusResult = MainDbProvider.getColumnIndex(_columnNames,"StatusResult");
      final int _cursorIndexOfCommentCanceling = MainDbProvider.getColumnIndex(_columnNames,"CommentCanceling");
      final int _cursorIndexOfReasonCancelingName = MainDbProvider.getColumnIndex(_columnNames,"ReasonsCancelingName");
      final List<RequestsModel> _result = new ArrayList<RequestsModel>();
      // moveToNext starts before the first row, so an empty result skips the loop and the method
      // returns an empty list.
      while(_cursor.moveToNext()) {
        final RequestsModel _item;
        _item = new RequestsModel();
        // Text columns are checked with isNull first, so a SQL NULL is stored explicitly as null
        // in the model.
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _item.mRequestId = null;
        } else {
          _item.mRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        if (_cursor.isNull(_cursorIndexOfOlTradingName)) {
          _item.mOlTradingName = null;
        } else {
          _item.mOlTradingName = _cursor.getString(_cursorIndexOfOlTradingName);
        }
        // OL_Id, RequestTypeId and Status are read straight into primitives with no isNull check,
        // so these fields never hold null; what a NULL value becomes is left to the cursor.
        _item.mOutletId = _cursor.getLong(_cursorIndexOfOutletId);
        if (_cursor.isNull(_cursorIndexOfRequestType)) {
          _item.mRequestType = null;
        } else {
          _item.mRequestType = _cursor.getString(_cursorIndexOfRequestType);
        }
        _item.mRequestTypeId = _cursor.getInt(_cursorIndexOfRequestTypeId);
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _item.mCreateDate = null;
        } else {
          _item.mCreateDate = _cursor.getString(_cursorIndexOfCreateDate);
        }
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.mAddress = null;
        } else {
          _item.mAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        _item.mStatus = _cursor.getInt(_cursorIndexOfStatus);
        if (_cursor.isNull(_cursorIndexOfStatusResult)) {
          _item.mStatusResult = null;
        } else {
          _item.mStatusResult = _cursor.getString(_cursorIndexOfStatusResult);
        }
        if (_cursor.isNull(_cursorIndexOfCommentCanceling)) {
          _item.mCommentCanceling = null;
        } else {
          _item.mCommentCanceling = _cursor.getString(_cursorIndexOfCommentCanceling);
        }
        if (_cursor.isNull(_cursorIndexOfReasonCancelingName)) {
          _item.mReasonCancelingName = null;
        } else {
          _item.mReasonCancelingName = _cursor.getString(_cursorIndexOfReasonCancelingName);
        }
        _result.add(_item);
      }
      // Wrapping the list stops callers from adding or removing entries; the models inside are the
      // same objects built above.
      return Collections.unmodifiableList(_result);
    }
  }

  /**
   * Follows the same flow as getRequestsList, but for notification rows. It drops OL_Id,
   * RequestTypeId, CreateDate and StatusResult and adds the Viewed column.
   */
  @Override
  public List<RequestsNotificationsModel> getRequestsNotificationsModels(String selection) {
    final String _sql = selection;
    // Reject queries that still contain unresolved :name: placeholders
    if (_sql.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (final Cursor _cursor = MainDbProvider.query(_sql)) {
      final String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfRequestId = MainDbProvider.getColumnIndex(_columnNames,"RequestID");
      final int _cursorIndexOfOlTradingName = MainDbProvider.getColumnIndex(_columnNames,"OLTradingName");
      final int _cursorIndexOfAddress = MainDbProvider.getColumnIndex(_columnNames,"OLDeliveryAddress");
      final int _cursorIndexOfRequestType = MainDbProvider.getColumnIndex(_columnNames,"RequestType");
      final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames,"Status");
      final int _cursorIndexOfCommentCanceling = MainDbProvider.getColumnIndex(_columnNames,"CommentCanceling");
      final int _cursorIndexOfReasonCancelingName = MainDbProvider.getColumnIndex(_columnNames,"ReasonsCancelingName");
      final int _cursorIndexOfViewed = MainDbProvider.getColumnIndex(_columnNames,"Viewed");
      final List<RequestsNotificationsModel> _result = new ArrayList<RequestsNotificationsModel>();
      while(_cursor.moveToNext()) {
        final RequestsNotificationsModel _item;
        _item = new RequestsNotificationsModel();
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _item.mRequestId = null;
        } else {
          _item.mRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        if (_cursor.isNull(_cursorIndexOfOlTradingName)) {
          _item.mOlTradingName = null;
        } else {
          _item.mOlTradingName = _cursor.getString(_cursorIndexOfOlTradingName);
        }
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.mAddress = null;
        } else {
          _item.mAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        if (_cursor.isNull(_cursorIndexOfRequestType)) {
          _item.mRequestType = null;
        } else {
          _item.mRequestType = _cursor.getString(_cursorIndexOfRequestType);
        }
        // Status is a primitive read with no isNull check, like Viewed below.
        _item.mStatus = _cursor.getInt(_cursorIndexOfStatus);
        if (_cursor.isNull(_cursorIndexOfCommentCanceling)) {
          _item.mCommentCanceling = null;
        } else {
          _item.mCommentCanceling = _cursor.getString(_cursorIndexOfCommentCanceling);
        }
        if (_cursor.isNull(_cursorIndexOfReasonCancelingName)) {
          _item.mReasonCancelingName = null;
        } else {
          _item.mReasonCancelingName = _cursor.getString(_cursorIndexOfReasonCancelingName);
        }
        // Viewed is taken as an int straight from the cursor, so a row always yields a number
        // here.
        _item.mViewed = _cursor.getInt(_cursorIndexOfViewed);
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }

  /**
   * Builds a single RequestCreationModel from the first row only; any further rows are ignored. A
   * query with no rows returns null rather than an empty model, so callers must check for null
   * before using the result.
   */
  @Override
  public RequestCreationModel getRequestCreationModel(String selection) {
    final String _sql = selection;
    // Reject queries that still contain unresolved :name: placeholders
    if (_sql.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (final Cursor _cursor = MainDbProvider.query(_sql)) {
      final RequestCreationModel _result;
      // moveToFirst returns false on an empty cursor, which sends control to the null branch.
      if(_cursor.moveToFirst()) {
        // The column lookups sit inside this branch, so none of them runs when there is no row to
        // read.
        final String[] _columnNames = _cursor.getColumnNames();
        // The SQL is expected to alias its columns to these exact names, including RequestId and
        // mOrgStructureName as written. OLTradingName and OLDeliveryAddress fill mOlName and
        // mOlAddress here, not the fields used by the list queries.
        final int _cursorIndexOfRequestId = MainDbProvider.getColumnIndex(_columnNames,"RequestId");
        final int _cursorIndexOfMOrgStructureId = MainDbProvider.getColumnIndex(_columnNames,"OrgStructureID");
        final int _cursorIndexOfMOrgStructureName = MainDbProvider.getColumnIndex(_columnNames,"mOrgStructureName");
        final int _cursorIndexOfMOlName = MainDbProvider.getColumnIndex(_columnNames,"OLTradingName");
        final int _cursorIndexOfMOlAddress = MainDbProvider.getColumnIndex(_columnNames,"OLDeliveryAddress");
        final int _cursorIndexOfMKladrId = MainDbProvider.getColumnIndex(_columnNames,"KLADR_ID");
        final int _cursorIndexOfMHouse = MainDbProvider.getColumnIndex(_columnNames,"House");
        final int _cursorIndexOfMFlat = MainDbProvider.getColumnIndex(_columnNames,"Flat");
        final int _cursorIndexOfMHouseLetter = MainDbProvider.getColumnIndex(_columnNames,"HouseLetter");
        final int _cursorIndexOfMBlock = MainDbProvider.getColumnIndex(_columnNames,"Block");
        final int _cursorIndexOfMBlockLetter = MainDbProvider.getColumnIndex(_columnNames,"BlockLetter");
        final int _cursorIndexOfMPlace = MainDbProvider.getColumnIndex(_columnNames,"Place");
        final int _cursorIndexOfMOpenTime = MainDbProvider.getColumnIndex(_columnNames,"OLOpenTime");
        final int _cursorIndexOfMCloseTime = MainDbProvider.getColumnIndex(_columnNames,"OLCloseTime");
        final int _cursorIndexOfMBreakFrom = MainDbProvider.getColumnIndex(_columnNames,"OLBreakTimeFrom");
        final int _cursorIndexOfMBreakTo = MainDbProvider.getColumnIndex(_columnNames,"OLBreakTimeTo");
        final int _cursorIndexOfMNetworkId = MainDbProvider.getColumnIndex(_columnNames,"Network_ID");
        final int _cursorIndexOfMExternalFormatId = MainDbProvider.getColumnIndex(_columnNames,"ExternalFormat_ID");
        final int _cursorIndexOfMLatitude = MainDbProvider.getColumnIndex(_columnNames,"Latitude");
        final int _cursorIndexOfMLongitude = MainDbProvider.getColumnIndex(_columnNames,"Longitude");
        final int _cursorIndexOfMCloseReason = MainDbProvider.getColumnIndex(_columnNames,"CloseReason");
        final int _cursorIndexOfMComment = MainDbProvider.getColumnIndex(_columnNames,"Comment");
        final int _cursorIndexOfMSyncStatus = MainDbProvider.getColumnIndex(_columnNames,"SyncStatus");
        _result = new RequestCreationModel();
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _result.mRequestId = null;
        } else {
          _result.mRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        if (_cursor.isNull(_cursorIndexOfMOrgStructureId)) {
          _result.mOrgStructureID = null;
        } else {
          _result.mOrgStructureID = _cursor.getString(_cursorIndexOfMOrgStructureId);
        }
        if (_cursor.isNull(_cursorIndexOfMOrgStructureName)) {
          _result.mOrgStructureName = null;
        } else {
          _result.mOrgStructureName = _cursor.getString(_cursorIndexOfMOrgStructureName);
        }
        if (_cursor.isNull(_cursorIndexOfMOlName)) {
          _result.mOlName = null;
        } else {
          _result.mOlName = _cursor.getString(_cursorIndexOfMOlName);
        }
        if (_cursor.isNull(_cursorIndexOfMOlAddress)) {
          _result.mOlAddress = null;
        } else {
          _result.mOlAddress = _cursor.getString(_cursorIndexOfMOlAddress);
        }
        // KLADR_ID is read as an int with no null check, unlike the text address parts around it,
        // which keep NULL as null.
        _result.mKladrId = _cursor.getInt(_cursorIndexOfMKladrId);
        if (_cursor.isNull(_cursorIndexOfMHouse)) {
          _result.mHouse = null;
        } else {
          _result.mHouse = _cursor.getString(_cursorIndexOfMHouse);
        }
        if (_cursor.isNull(_cursorIndexOfMFlat)) {
          _result.mFlat = null;
        } else {
          _result.mFlat = _cursor.getString(_cursorIndexOfMFlat);
        }
        if (_cursor.isNull(_cursorIndexOfMHouseLetter)) {
          _result.mHouseLetter = null;
        } else {
          _result.mHouseLetter = _cursor.getString(_cursorIndexOfMHouseLetter);
        }
        if (_cursor.isNull(_cursorIndexOfMBlock)) {
          _result.mBlock = null;
        } else {
          _result.mBlock = _cursor.getString(_cursorIndexOfMBlock);
        }
        if (_cursor.isNull(_cursorIndexOfMBlockLetter)) {
          _result.mBlockLetter = null;
        } else {
          _result.mBlockLetter = _cursor.getString(_cursorIndexOfMBlockLetter);
        }
        if (_cursor.isNull(_cursorIndexOfMPlace)) {
          _result.mPlace = null;
        } else {
          _result.mPlace = _cursor.getString(_cursorIndexOfMPlace);
        }
        // Opening, closing and break times are read as doubles, and so are Latitude and Longitude
        // below. None of the numeric columns in this model is null-checked.
        _result.mOpenTime = _cursor.getDouble(_cursorIndexOfMOpenTime);
        _result.mCloseTime = _cursor.getDouble(_cursorIndexOfMCloseTime);
        _result.mBreakFrom = _cursor.getDouble(_cursorIndexOfMBreakFrom);
        _result.mBreakTo = _cursor.getDouble(_cursorIndexOfMBreakTo);
        // Network_ID, ExternalFormat_ID, CloseReason and SyncStatus are all taken as primitive
        // ints.
        _result.mNetworkId = _cursor.getInt(_cursorIndexOfMNetworkId);
        _result.mExternalFormatId = _cursor.getInt(_cursorIndexOfMExternalFormatId);
        _result.mLatitude = _cursor.getDouble(_cursorIndexOfMLatitude);
        _result.mLongitude = _cursor.getDouble(_cursorIndexOfMLongitude);
        _result.mCloseReason = _cursor.getInt(_cursorIndexOfMCloseReason);
        if (_cursor.isNull(_cursorIndexOfMComment)) {
          _result.mComment = null;
        } else {
          _result.mComment = _cursor.getString(_cursorIndexOfMComment);
        }
        _result.mSyncStatus = _cursor.getInt(_cursorIndexOfMSyncStatus);
      } else {
        // Leaving _result null here is what tells the caller that the query matched no row.
        _result = null;
      }
      return _result;
    }
  }
}
