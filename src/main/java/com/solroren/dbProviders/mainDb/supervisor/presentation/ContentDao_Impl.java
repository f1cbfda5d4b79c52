/*
 * Four query methods turn finished SQL strings into lists of content and presentation models for
 * the supervisor screens. Each one rejects a query that still holds a :Name: placeholder, runs it
 * through MainDbProvider, and resolves its column positions once by label. It then builds one
 * model per row, mapping SQL NULL text to null and integer flags to booleans. The cursor is closed
 * in a finally block and the list is returned read-only. Each "All" method reads every column of
 * its shorter counterpart plus extra ones, and no state is shared between calls.
 */
package com.solroren.dbProviders.mainDb.supervisor.presentation;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Final and package-private, so other packages use it only through the ContentDao type.
 */
@SuppressWarnings({"unchecked", "deprecation"})
final class ContentDao_Impl extends ContentDao {
  // Maps nine columns per row into ContentModel; a query that lacks a listed label must be fixed
  // before this method can read it.
  @Override
  public List<ContentModel> getContentModels(final String query) {
    // Rejects queries that still contain unreplaced :Name: placeholders
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      // For example, "WHERE ContentFileID = :FileId:" throws here without touching the database. A
      // value like '08:15:00' passes, because a letter must follow the colon.
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    // The cursor is opened before the try, so if the query itself fails there is nothing to close.
    final Cursor _cursor = MainDbProvider.query(query);

    try {
      final List<ContentModel> _result = new ArrayList<>();

      // Column names are fetched once and reused for every index lookup below, so the cost of the
      // lookups does not grow with the row count.
      final String[] columnNames = _cursor.getColumnNames();

      final int _columnIndexOfContentFileId = MainDbProvider.getColumnIndex(columnNames, "ContentFileID");
      final int _columnIndexOfInfo = MainDbProvider.getColumnIndex(columnNames, "Info");
      final int _columnIndexOfContentFileName = MainDbProvider.getColumnIndex(columnNames, "ContentFileName");
      final int _columnIndexOfContentFileUniqueName = MainDbProvider.getColumnIndex(columnNames, "ContentFileUniqueName");
      final int _columnIndexOfLocalPath = MainDbProvider.getColumnIndex(columnNames, "LocalPath");
      final int _columnIndexOfContentType = MainDbProvider.getColumnIndex(columnNames, "ContentType");
      final int _columnIndexOfRowType = MainDbProvider.getColumnIndex(columnNames, "RowType");
      final int _columnIndexOfIsViewed = MainDbProvider.getColumnIndex(columnNames, "IsViewed");
      final int _columnIndexOfReadyToUse = MainDbProvider.getColumnIndex(columnNames, "ReadyToUse");

      // A query that returns no rows gives an empty list, not null.
      while(_cursor.moveToNext()) {
        final ContentModel _item;
        _item = new ContentModel();
        final String _tmpContentFileId;
        // Text columns test isNull so that a missing value reaches the model as null.
        if(_cursor.isNull(_columnIndexOfContentFileId)) {
          _tmpContentFileId = null;
        } else {
          _tmpContentFileId = _cursor.getString(_columnIndexOfContentFileId);
        }
        _item.contentFileId = _tmpContentFileId;
        final String _tmpInfo;
        if(_cursor.isNull(_columnIndexOfInfo)) {
          _tmpInfo = null;
        } else {
          _tmpInfo = _cursor.getString(_columnIndexOfInfo);
        }
        _item.info = _tmpInfo;
        final String _tmpContentFileName;
        if(_cursor.isNull(_columnIndexOfContentFileName)) {
          _tmpContentFileName = null;
        } else {
          _tmpContentFileName = _cursor.getString(_columnIndexOfContentFileName);
        }
        _item.contentFileName = _tmpContentFileName;
        final String _tmpContentFileUniqueName;
        if(_cursor.isNull(_columnIndexOfContentFileUniqueName)) {
          _tmpContentFileUniqueName = null;
        } else {
          _tmpContentFileUniqueName = _cursor.getString(_columnIndexOfContentFileUniqueName);
        }
        _item.contentFileUniqueName = _tmpContentFileUniqueName;
        final String _tmpLocalPath;
        if(_cursor.isNull(_columnIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_columnIndexOfLocalPath);
        }
        _item.localPath = _tmpLocalPath;
        final String _tmpContentType;
        if(_cursor.isNull(_columnIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_columnIndexOfContentType);
        }
        _item.contentType = _tmpContentType;
        final int _tmpRowType;
        // rowType is a primitive int with no isNull test, so it cannot carry null, unlike the text
        // fields around it.
        _tmpRowType = _cursor.getInt(_columnIndexOfRowType);
        _item.rowType = _tmpRowType;
        final boolean _tmpIsViewed;
        final long _tmp;
        // Flags are stored as integers: 0 becomes false and any nonzero value, for example 1,
        // becomes true.
        _tmp = _cursor.getLong(_columnIndexOfIsViewed);
        _tmpIsViewed = _tmp != 0L;
        _item.isViewed = _tmpIsViewed;
        final boolean _tmpReadyToUse;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_columnIndexOfReadyToUse);
        _tmpReadyToUse = _tmp_1 != 0L;
        _item.readyToUse = _tmpReadyToUse;
        _result.add(_item);
      }
      // Callers cannot add or remove entries, but each model object in the list stays mutable.
      return Collections.unmodifiableList(_result);
    } finally {
      // Releases the cursor on both a normal return and an exception thrown while mapping a row.
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }

  // Reads the same nine columns as getContentModels plus ContentID and DownloadDate, filling
  // AllContentModel.
  @Override
  public List<AllContentModel> getAllContentModels(final String query) {
    // Same placeholder rule as the other methods: leftover :Name: tokens throw before the database
    // is queried.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    final Cursor _cursor = MainDbProvider.query(query);

    try {
      final List<AllContentModel> _result = new ArrayList<>();

      final String[] columnNames = _cursor.getColumnNames();

      final int _columnIndexOfContentFileId = MainDbProvider.getColumnIndex(columnNames, "ContentFileID");
      // ContentID is mapped separately from ContentFileID, so a row carries both identifiers.
      final int _columnIndexOfContentId = MainDbProvider.getColumnIndex(columnNames, "ContentID");
      final int _columnIndexOfInfo = MainDbProvider.getColumnIndex(columnNames, "Info");
      final int _columnIndexOfContentFileName = MainDbProvider.getColumnIndex(columnNames, "ContentFileName");
      final int _columnIndexOfContentFileUniqueName = MainDbProvider.getColumnIndex(columnNames, "ContentFileUniqueName");
      final int _columnIndexOfLocalPath = MainDbProvider.getColumnIndex(columnNames, "LocalPath");
      final int _columnIndexOfContentType = MainDbProvider.getColumnIndex(columnNames, "ContentType");
      // DownloadDate is kept as the raw stored string; no date parsing happens here.
      final int _columnIndexOfDownloadDate = MainDbProvider.getColumnIndex(columnNames, "DownloadDate");
      final int _columnIndexOfRowType = MainDbProvider.getColumnIndex(columnNames, "RowType");
      final int _columnIndexOfIsViewed = MainDbProvider.getColumnIndex(columnNames, "IsViewed");
      final int _columnIndexOfReadyToUse = MainDbProvider.getColumnIndex(columnNames, "ReadyToUse");

      while(_cursor.moveToNext()) {
        final AllContentModel _item;
        _item = new AllContentModel();
        final String _tmpContentFileId;
        if(_cursor.isNull(_columnIndexOfContentFileId)) {
          _tmpContentFileId = null;
        } else {
          _tmpContentFileId = _cursor.getString(_columnIndexOfContentFileId);
        }
        _item.contentFileId = _tmpContentFileId;
        final String _tmpContentId;
        if(_cursor.isNull(_columnIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_columnIndexOfContentId);
        }
        _item.contentId = _tmpContentId;
        final String _tmpInfo;
        if(_cursor.isNull(_columnIndexOfInfo)) {
          _tmpInfo = null;
        } else {
          _tmpInfo = _cursor.getString(_columnIndexOfInfo);
        }
        _item.info = _tmpInfo;
        final String _tmpContentFileName;
        if(_cursor.isNull(_columnIndexOfContentFileName)) {
          _tmpContentFileName = null;
        } else {
          _tmpContentFileName = _cursor.getString(_columnIndexOfContentFileName);
        }
        _item.contentFileName = _tmpContentFileName;
        final String _tmpContentFileUniqueName;
        if(_cursor.isNull(_columnIndexOfContentFileUniqueName)) {
          _tmpContentFileUniqueName = null;
        } else {
          _tmpContentFileUniqueName = _cursor.getString(_columnIndexOfContentFileUniqueName);
        }
        _item.contentFileUniqueName = _tmpContentFileUniqueName;
        final String _tmpLocalPath;
        if(_cursor.isNull(_columnIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_columnIndexOfLocalPath);
        }
        _item.localPath = _tmpLocalPath;
        final String _tmpContentType;
        if(_cursor.isNull(_columnIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_columnIndexOfContentType);
        }
        _item.contentType = _tmpContentType;
        final String _tmpDownloadDate;
        if(_cursor.isNull(_columnIndexOfDownloadDate)) {
          _tmpDownloadDate = null;
        } else {
          _tmpDownloadDate = _cursor.getString(_columnIndexOfDownloadDate);
        }
        _item.downloadDate = _tmpDownloadDate;
        final int _tmpRowType;
        // As in getContentModels, rowType is read as a primitive int with no isNull test.
        _tmpRowType = _cursor.getInt(_columnIndexOfRowType);
        _item.rowType = _tmpRowType;
        final boolean _tmpIsViewed;
        final long _tmp;
        _tmp = _cursor.getLong(_columnIndexOfIsViewed);
        _tmpIsViewed = _tmp != 0L;
        _item.isViewed = _tmpIsViewed;
        final boolean _tmpReadyToUse;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_columnIndexOfReadyToUse);
        _tmpReadyToUse = _tmp_1 != 0L;
        _item.readyToUse = _tmpReadyToUse;
        _result.add(_item);
      }
      // The list is built fresh on each call and wrapped read-only.
      return Collections.unmodifiableList(_result);
    } finally {
      // The finally block closes the cursor even when building an AllContentModel fails partway.
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }

  // Maps four columns per row into PresentationModel: id, name, comment and the obligatory flag.
  @Override
  public List<PresentationModel> getPresentationModels(final String query) {
    // A query with an unfilled :Name: token is refused here, so the SQL must be complete before
    // the call.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    final Cursor _cursor = MainDbProvider.query(query);

    try {
      final List<PresentationModel> _result = new ArrayList<>();

      final String[] columnNames = _cursor.getColumnNames();

      // PresentationId fills id and PresentationName fills name, so the labels differ from the
      // field names.
      final int _columnIndexOfId = MainDbProvider.getColumnIndex(columnNames, "PresentationId");
      final int _columnIndexOfName = MainDbProvider.getColumnIndex(columnNames, "PresentationName");
      final int _columnIndexOfComment = MainDbProvider.getColumnIndex(columnNames, "Comment");
      final int _columnIndexOfIsObligatory = MainDbProvider.getColumnIndex(columnNames, "IsObligatory");

      while(_cursor.moveToNext()) {
        final PresentationModel _item;
        _item = new PresentationModel();
        final String _tmpId;
        if(_cursor.isNull(_columnIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_columnIndexOfId);
        }
        _item.id = _tmpId;
        final String _tmpName;
        if(_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName);
        }
        _item.name = _tmpName;
        final String _tmpComment;
        if(_cursor.isNull(_columnIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_columnIndexOfComment);
        }
        _item.comment = _tmpComment;
        final boolean _tmpIsObligatory;
        final long _tmp;
        _tmp = _cursor.getLong(_columnIndexOfIsObligatory);
        // IsObligatory is true for any nonzero stored value and false only for 0.
        _tmpIsObligatory = _tmp != 0L;
        _item.isObligatory = _tmpIsObligatory;
        _result.add(_item);
      }
      // An empty result gives an empty read-only list.
      return Collections.unmodifiableList(_result);
    } finally {
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }

  // Reads PresentationModel's columns plus dates, cycle, type, status, filter value, Dlm and
  // IsViewed into AllPresentationModel.
  @Override
  public List<AllPresentationModel> getAllPresentationModels(final String query) {
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    final Cursor _cursor = MainDbProvider.query(query);

    try {
      final List<AllPresentationModel> _result = new ArrayList<>();

      final String[] columnNames = _cursor.getColumnNames();

      final int _columnIndexOfId = MainDbProvider.getColumnIndex(columnNames, "PresentationId");
      final int _columnIndexOfName = MainDbProvider.getColumnIndex(columnNames, "PresentationName");
      final int _columnIndexOfComment = MainDbProvider.getColumnIndex(columnNames, "Comment");
      // StartDate and EndDate stay as raw strings, so comparing or formatting them is left to the
      // caller.
      final int _columnIndexOfStartDate = MainDbProvider.getColumnIndex(columnNames, "StartDate");
      final int _columnIndexOfEndDate = MainDbProvider.getColumnIndex(columnNames, "EndDate");
      final int _columnIndexOfCycle = MainDbProvider.getColumnIndex(columnNames, "Cycle");
      final int _columnIndexOfIsObligatory = MainDbProvider.getColumnIndex(columnNames, "IsObligatory");
      final int _columnIndexOfType = MainDbProvider.getColumnIndex(columnNames, "Type");
      final int _columnIndexOfStatus = MainDbProvider.getColumnIndex(columnNames, "Status");
      final int _columnIndexOfFilterValue = MainDbProvider.getColumnIndex(columnNames, "FilterValue");
      // The Dlm column fills the dateDlm field.
      final int _columnIndexOfDateDlm = MainDbProvider.getColumnIndex(columnNames, "Dlm");
      final int _columnIndexOfIsViewed = MainDbProvider.getColumnIndex(columnNames, "IsViewed");

      while(_cursor.moveToNext()) {
        final AllPresentationModel _item;
        _item = new AllPresentationModel();
        final String _tmpId;
        if(_cursor.isNull(_columnIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_columnIndexOfId);
        }
        _item.id = _tmpId;
        final String _tmpName;
        if(_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName);
        }
        _item.name = _tmpName;
        final String _tmpComment;
        if(_cursor.isNull(_columnIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_columnIndexOfComment);
        }
        _item.comment = _tmpComment;
        final String _tmpStartDate;
        if(_cursor.isNull(_columnIndexOfStartDate)) {
          _tmpStartDate = null;
        } else {
          _tmpStartDate = _cursor.getString(_columnIndexOfStartDate);
        }
        _item.startDate = _tmpStartDate;
        final String _tmpEndDate;
        if(_cursor.isNull(_columnIndexOfEndDate)) {
          _tmpEndDate = null;
        } else {
          _tmpEndDate = _cursor.getString(_columnIndexOfEndDate);
        }
        _item.endDate = _tmpEndDate;
        final int _tmpCycle;
        // cycle and status are primitive ints with no isNull test.
        _tmpCycle = _cursor.getInt(_columnIndexOfCycle);
        _item.cycle = _tmpCycle;
        final boolean _tmpIsObligatory;
        final long _tmp;
        _tmp = _cursor.getLong(_columnIndexOfIsObligatory);
        _tmpIsObligatory = _tmp != 0L;
        _item.isObligatory = _tmpIsObligatory;
        final Integer _tmpType;
        // type is a boxed Integer with an isNull test, so a NULL Type stays null. A stored 0
        // becomes Integer 0, which keeps "no type" separate from type 0.
        if(_cursor.isNull(_columnIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_columnIndexOfType);
        }
        _item.type = _tmpType;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_columnIndexOfStatus);
        _item.status = _tmpStatus;
        final String _tmpFilterValue;
        if(_cursor.isNull(_columnIndexOfFilterValue)) {
          _tmpFilterValue = null;
        } else {
          _tmpFilterValue = _cursor.getString(_columnIndexOfFilterValue);
        }
        _item.filterValue = _tmpFilterValue;
        final String _tmpDateDlm;
        if(_cursor.isNull(_columnIndexOfDateDlm)) {
          _tmpDateDlm = null;
        } else {
          _tmpDateDlm = _cursor.getString(_columnIndexOfDateDlm);
        }
        _item.dateDlm = _tmpDateDlm;
        final boolean _tmpIsViewed;
        final long _tmp_1;
        // IsViewed follows the same rule as IsObligatory: 0 gives false and any other value gives
        // true.
        _tmp_1 = _cursor.getLong(_columnIndexOfIsViewed);
        _tmpIsViewed = _tmp_1 != 0L;
        _item.isViewed = _tmpIsViewed;
        _result.add(_item);
      }
      // Wrapped read-only like the other three methods' results.
      return Collections.unmodifiableList(_result);
    } finally {
      // The cursor is closed here whether the loop finished or threw.
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }
}
