/*
 * Turns rows from the main database into content model objects. Six methods take a caller-built
 * SQL string, refuse it if a :name: placeholder is still in it, run it through
 * MainDbProvider.query and copy each row's named columns into a new model. Two methods run fixed
 * SQL with bound arguments instead. Column positions are looked up by name from the cursor's
 * getColumnNames, so a caller's query may order its columns freely but relies on exposing the
 * names read here. Every cursor is closed in a finally block, list methods return unmodifiable
 * lists, and single-row methods return null when the query yields no row.
 */
package com.solroren.dbProviders.mainDb.content;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the ContentDao queries by hand against MainDbProvider. It holds no fields, so each
 * call works only with the cursor it opens itself and calls do not share state.
 */
final class ContentDao_Impl extends ContentDao {
  /**
   * Maps every row of a caller-supplied query to a ContentManagerModel, in the order the cursor
   * returns them; an empty result gives an empty list, not null.
   */
  @Override
  public List<ContentManagerModel> getContentManagerModels(String query) {
    // The whole query must match, so it throws when it still holds a colon, a letter, at least one
    // more word character and a closing colon. For example "... WHERE FileID = :fileId:" throws
    // before anything reaches the database, while ":a:" passes because the letter must be followed
    // by at least one word character.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The query string is passed through as-is with no bound arguments, so any values must already
    // be written into it by the caller.
    final Cursor _cursor = MainDbProvider.query(query);
    // Everything that reads the cursor sits inside this try, so the finally below closes it even
    // if a lookup or a read throws part way through.
    try {
      final List<ContentManagerModel> _result = new ArrayList<ContentManagerModel>();
      // Column indices are resolved once, before the loop, and reused for every row instead of
      // searching the names per row.
      final String[] _columnNames = _cursor.getColumnNames();
      final int _columnIndexOfFileId = MainDbProvider.getColumnIndex(_columnNames, "FileID");
      final int _columnIndexOfContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
      final int _columnIndexOfFileName = MainDbProvider.getColumnIndex(_columnNames, "FileName");
      final int _columnIndexOfFileUniqueName = MainDbProvider.getColumnIndex(_columnNames, "FileUniqueName");
      final int _columnIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
      final int _columnIndexOfState = MainDbProvider.getColumnIndex(_columnNames, "State");
      final int _columnIndexOfLocalPath = MainDbProvider.getColumnIndex(_columnNames, "LocalPath");
      final int _columnIndexOfHash = MainDbProvider.getColumnIndex(_columnNames, "Hash");
      final int _columnIndexOfEntityTypeId = MainDbProvider.getColumnIndex(_columnNames, "EntityTypeId");
      // A fresh cursor sits before the first row, so moveToNext visits row one first and returns
      // false at the end; with zero rows the loop body never runs.
      while (_cursor.moveToNext()) {
        final ContentManagerModel _item;
        final String _tmpFileId;
        // Text columns are checked with isNull first so that a SQL NULL arrives in the model as
        // Java null rather than as whatever getString would produce.
        if (_cursor.isNull(_columnIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getString(_columnIndexOfFileId);
        }
        final String _tmpContentId;
        if (_cursor.isNull(_columnIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_columnIndexOfContentId);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_columnIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_columnIndexOfFileName);
        }
        final String _tmpFileUniqueName;
        if (_cursor.isNull(_columnIndexOfFileUniqueName)) {
          _tmpFileUniqueName = null;
        } else {
          _tmpFileUniqueName = _cursor.getString(_columnIndexOfFileUniqueName);
        }
        final boolean _tmpReadyToUse;
        // The flag is read as a number and any nonzero value counts as true, so a stored 1 or 2
        // both give true and only 0 gives false.
        _tmpReadyToUse = _cursor.getLong(_columnIndexOfReadyToUse) != 0;
        final int _tmpState;
        // Integer columns have no isNull check; they are read straight into primitive fields,
        // which cannot hold null.
        _tmpState = _cursor.getInt(_columnIndexOfState);
        final String _tmpLocalPath;
        if (_cursor.isNull(_columnIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_columnIndexOfLocalPath);
        }
        final String _tmpHash;
        if (_cursor.isNull(_columnIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_columnIndexOfHash);
        }
        final int _tmpEntityTypeId;
        _tmpEntityTypeId = _cursor.getInt(_columnIndexOfEntityTypeId);
        // The model is built only after all columns of the row are read, then filled field by
        // field; its State field keeps the capitalised name it is declared with.
        _item = new ContentManagerModel();
        _item.fileId = _tmpFileId;
        _item.contentId = _tmpContentId;
        _item.fileName = _tmpFileName;
        _item.fileUniqueName = _tmpFileUniqueName;
        _item.readyToUse = _tmpReadyToUse;
        _item.State = _tmpState;
        _item.localPath = _tmpLocalPath;
        _item.hash = _tmpHash;
        _item.entityTypeId = _tmpEntityTypeId;
        _result.add(_item);
      }
      // Wrapping the list makes any add or remove by the caller throw, so the mapped rows cannot
      // be changed through the returned list.
      return Collections.unmodifiableList(_result);
    } finally {
      // Closing here runs on the normal return and on any exception from the mapping above.
      _cursor.close();
    }
  }

  /**
   * Reads only the first row of the query into a ContentManagerModel; any further rows are
   * ignored, and no row at all gives null.
   */
  @Override
  public ContentManagerModel getContentManagerModel(String query) {
    // Same placeholder guard as the list method: a leftover :name: token throws before the query
    // runs.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(query);
    try {
      // moveToFirst both positions the cursor and reports whether there is any row; false sends
      // control to the null return below.
      if(_cursor.moveToFirst()) {
        final String _tmpFileId;
        final String _tmpContentId;
        final String _tmpFileName;
        final String _tmpFileUniqueName;
        final boolean _tmpReadyToUse;
        final int _tmpState;
        final String _tmpLocalPath;
        final String _tmpHash;
        final int _tmpEntityTypeId;
        // Column names are resolved only once a row is known to exist, so an empty result skips
        // every lookup.
        final String[] _columnNames = _cursor.getColumnNames();
        final int _columnIndexOfFileId = MainDbProvider.getColumnIndex(_columnNames, "FileID");
        final int _columnIndexOfContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
        final int _columnIndexOfFileName = MainDbProvider.getColumnIndex(_columnNames, "FileName");
        final int _columnIndexOfFileUniqueName = MainDbProvider.getColumnIndex(_columnNames, "FileUniqueName");
        final int _columnIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
        final int _columnIndexOfState = MainDbProvider.getColumnIndex(_columnNames, "State");
        final int _columnIndexOfLocalPath = MainDbProvider.getColumnIndex(_columnNames, "LocalPath");
        final int _columnIndexOfHash = MainDbProvider.getColumnIndex(_columnNames, "Hash");
        final int _columnIndexOfEntityTypeId = MainDbProvider.getColumnIndex(_columnNames, "EntityTypeId");
        if (_cursor.isNull(_columnIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getString(_columnIndexOfFileId);
        }
        if (_cursor.isNull(_columnIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_columnIndexOfContentId);
        }
        if (_cursor.isNull(_columnIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_columnIndexOfFileName);
        }
        if (_cursor.isNull(_columnIndexOfFileUniqueName)) {
          _tmpFileUniqueName = null;
        } else {
          _tmpFileUniqueName = _cursor.getString(_columnIndexOfFileUniqueName);
        }
        // Nonzero means true, exactly as in the list version, so both paths build identical models
        // from the same row.
        _tmpReadyToUse = _cursor.getLong(_columnIndexOfReadyToUse) != 0;
        _tmpState = _cursor.getInt(_columnIndexOfState);
        if (_cursor.isNull(_columnIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_columnIndexOfLocalPath);
        }
        if (_cursor.isNull(_columnIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_columnIndexOfHash);
        }
        _tmpEntityTypeId = _cursor.getInt(_columnIndexOfEntityTypeId);
        final ContentManagerModel _result;
        _result = new ContentManagerModel();
        _result.fileId = _tmpFileId;
        _result.contentId = _tmpContentId;
        _result.fileName = _tmpFileName;
        _result.fileUniqueName = _tmpFileUniqueName;
        _result.readyToUse = _tmpReadyToUse;
        _result.State = _tmpState;
        _result.localPath = _tmpLocalPath;
        _result.hash = _tmpHash;
        _result.entityTypeId = _tmpEntityTypeId;
        return _result;
      } else {
        // Callers must handle null here; the cursor is still closed by the finally block.
        return null;
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Maps every row of a caller-supplied query to a ContentModel, whose fields use the m prefix,
   * and returns them unmodifiable in cursor order.
   */
  @Override
  public List<ContentModel> getContentModels(String query) {
    // Rejects a query that still contains a :name: placeholder, as in the other query methods.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(query);
    try {
      final List<ContentModel> _result = new ArrayList<ContentModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      final int _columnIndexOfContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
      final int _columnIndexOfContentName = MainDbProvider.getColumnIndex(_columnNames, "ContentName");
      final int _columnIndexOfDescription = MainDbProvider.getColumnIndex(_columnNames, "Description");
      final int _columnIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
      final int _columnIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
      final int _columnIndexOfSyncStatus = MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
      final int _columnIndexOfEntityId = MainDbProvider.getColumnIndex(_columnNames, "EntityId");
      final int _columnIndexOfEntityTypeId = MainDbProvider.getColumnIndex(_columnNames, "EntityTypeId");
      final int _columnIndexOfDeactivated = MainDbProvider.getColumnIndex(_columnNames, "Deactivated");
      // The column looked up is literally named "mFromTmp", so a caller's query must alias its
      // value to that exact name to fill the field.
      final int _columnIndexOfFromTmp = MainDbProvider.getColumnIndex(_columnNames, "mFromTmp");
      while (_cursor.moveToNext()) {
        final ContentModel _item;
        final String _tmpContentId;
        if (_cursor.isNull(_columnIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_columnIndexOfContentId);
        }
        final String _tmpContentName;
        if (_cursor.isNull(_columnIndexOfContentName)) {
          _tmpContentName = null;
        } else {
          _tmpContentName = _cursor.getString(_columnIndexOfContentName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_columnIndexOfDescription);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_columnIndexOfStatus);
        final int _tmpReadyToUse;
        // Unlike the other models, ReadyToUse is kept here as the raw integer rather than turned
        // into a boolean, so values other than 0 and 1 reach the model unchanged.
        _tmpReadyToUse = _cursor.getInt(_columnIndexOfReadyToUse);
        final int _tmpSyncStatus;
        _tmpSyncStatus = _cursor.getInt(_columnIndexOfSyncStatus);
        final String _tmpEntityId;
        if (_cursor.isNull(_columnIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_columnIndexOfEntityId);
        }
        final int _tmpEntityTypeId;
        _tmpEntityTypeId = _cursor.getInt(_columnIndexOfEntityTypeId);
        final boolean _tmpDeactivated;
        // Both flags in this model become true for any nonzero stored value.
        _tmpDeactivated = _cursor.getLong(_columnIndexOfDeactivated) != 0;
        final boolean _tmpFromTmp;
        _tmpFromTmp = _cursor.getLong(_columnIndexOfFromTmp) != 0;
        _item = new ContentModel();
        _item.mContentId = _tmpContentId;
        _item.mContentName = _tmpContentName;
        _item.mDescription = _tmpDescription;
        _item.mStatus = _tmpStatus;
        _item.mReadyToUse = _tmpReadyToUse;
        _item.mSyncStatus = _tmpSyncStatus;
        _item.mEntityId = _tmpEntityId;
        _item.mEntityTypeId = _tmpEntityTypeId;
        _item.mDeactivated = _tmpDeactivated;
        _item.mFromTmp = _tmpFromTmp;
        _result.add(_item);
      }
      // An empty cursor returns an empty unmodifiable list.
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }

  /**
   * Single-row form of getContentModels: the first row becomes a ContentModel, extra rows are
   * ignored and an empty result returns null.
   */
  @Override
  public ContentModel getContentModel(String query) {
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(query);
    try {
      // The column lookups below run only when this finds a row.
      if(_cursor.moveToFirst()) {
        final String _tmpContentId;
        final String _tmpContentName;
        final String _tmpDescription;
        final int _tmpStatus;
        final int _tmpReadyToUse;
        final int _tmpSyncStatus;
        final String _tmpEntityId;
        final int _tmpEntityTypeId;
        final boolean _tmpDeactivated;
        final boolean _tmpFromTmp;
        final String[] _columnNames = _cursor.getColumnNames();
        final int _columnIndexOfContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
        final int _columnIndexOfContentName = MainDbProvider.getColumnIndex(_columnNames, "ContentName");
        final int _columnIndexOfDescription = MainDbProvider.getColumnIndex(_columnNames, "Description");
        final int _columnIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
        final int _columnIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
        final int _columnIndexOfSyncStatus = MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
        final int _columnIndexOfEntityId = MainDbProvider.getColumnIndex(_columnNames, "EntityId");
        final int _columnIndexOfEntityTypeId = MainDbProvider.getColumnIndex(_columnNames, "EntityTypeId");
        final int _columnIndexOfDeactivated = MainDbProvider.getColumnIndex(_columnNames, "Deactivated");
        // Same literal "mFromTmp" column name as the list method, so both need the same alias in
        // the query.
        final int _columnIndexOfFromTmp = MainDbProvider.getColumnIndex(_columnNames, "mFromTmp");
        if (_cursor.isNull(_columnIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_columnIndexOfContentId);
        }
        if (_cursor.isNull(_columnIndexOfContentName)) {
          _tmpContentName = null;
        } else {
          _tmpContentName = _cursor.getString(_columnIndexOfContentName);
        }
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_columnIndexOfDescription);
        }
        _tmpStatus = _cursor.getInt(_columnIndexOfStatus);
        // Read as an int here too, matching the list method's field type.
        _tmpReadyToUse = _cursor.getInt(_columnIndexOfReadyToUse);
        _tmpSyncStatus = _cursor.getInt(_columnIndexOfSyncStatus);
        if (_cursor.isNull(_columnIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_columnIndexOfEntityId);
        }
        _tmpEntityTypeId = _cursor.getInt(_columnIndexOfEntityTypeId);
        _tmpDeactivated = _cursor.getLong(_columnIndexOfDeactivated) != 0;
        _tmpFromTmp = _cursor.getLong(_columnIndexOfFromTmp) != 0;
        final ContentModel _result;
        _result = new ContentModel();
        _result.mContentId = _tmpContentId;
        _result.mContentName = _tmpContentName;
        _result.mDescription = _tmpDescription;
        _result.mStatus = _tmpStatus;
        _result.mReadyToUse = _tmpReadyToUse;
        _result.mSyncStatus = _tmpSyncStatus;
        _result.mEntityId = _tmpEntityId;
        _result.mEntityTypeId = _tmpEntityTypeId;
        _result.mDeactivated = _tmpDeactivated;
        _result.mFromTmp = _tmpFromTmp;
        return _result;
      } else {
        // Null means the query produced no row at all.
        return null;
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Maps every row of a caller-supplied query to a ContentBindingModel holding a content id, an
   * entity id and type, a name, a description and a binding flag.
   */
  @Override
  public List<ContentBindingModel> getContentBindingModels(String query) {
    // Throws on a leftover :name: placeholder before the query runs.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(query);
    try {
      final List<ContentBindingModel> _result = new ArrayList<ContentBindingModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      final int _columnIndexOfContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
      final int _columnIndexOfEntityId = MainDbProvider.getColumnIndex(_columnNames, "EntityId");
      final int _columnIndexOfEntityTypeId = MainDbProvider.getColumnIndex(_columnNames, "EntityTypeId");
      final int _columnIndexOfContentName = MainDbProvider.getColumnIndex(_columnNames, "ContentName");
      final int _columnIndexOfDescription = MainDbProvider.getColumnIndex(_columnNames, "Description");
      // The flag comes from a column named "isBinding", so the query must expose that exact name.
      final int _columnIndexOfBinding = MainDbProvider.getColumnIndex(_columnNames, "isBinding");
      while (_cursor.moveToNext()) {
        final ContentBindingModel _item;
        final String _tmpContentId;
        if (_cursor.isNull(_columnIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_columnIndexOfContentId);
        }
        final String _tmpEntityId;
        if (_cursor.isNull(_columnIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_columnIndexOfEntityId);
        }
        final int _tmpEntityTypeId;
        // The entity type id has no null check and goes straight into an int field.
        _tmpEntityTypeId = _cursor.getInt(_columnIndexOfEntityTypeId);
        final String _tmpContentName;
        if (_cursor.isNull(_columnIndexOfContentName)) {
          _tmpContentName = null;
        } else {
          _tmpContentName = _cursor.getString(_columnIndexOfContentName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_columnIndexOfDescription);
        }
        final boolean _tmpIsBinding;
        // Any nonzero isBinding value sets the flag; 0 leaves it false.
        _tmpIsBinding = _cursor.getLong(_columnIndexOfBinding) != 0;
        _item = new ContentBindingModel();
        _item.mContentId = _tmpContentId;
        _item.mEntityId = _tmpEntityId;
        _item.mEntityTypeId = _tmpEntityTypeId;
        _item.mContentName = _tmpContentName;
        _item.mDescription = _tmpDescription;
        _item.isBinding = _tmpIsBinding;
        _result.add(_item);
      }
      // The returned list keeps cursor order and cannot be modified by the caller.
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }

  /**
   * Maps every row of a caller-supplied query to a ContentFileModel, the widest model here,
   * covering file names, status fields, a viewed flag and photo puzzle fields.
   */
  @Override
  public List<ContentFileModel> getContentFileModels(String query) {
    // Throws on a leftover :name: placeholder before any database work.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(query);
    try {
      final List<ContentFileModel> _result = new ArrayList<ContentFileModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      final int _columnIndexOfContentFileId = MainDbProvider.getColumnIndex(_columnNames, "ContentFileID");
      // The lookup name is lowercase "type", while the other columns here are mixed case.
      final int _columnIndexOfType = MainDbProvider.getColumnIndex(_columnNames, "type");
      final int _columnIndexOfContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
      // The model's name and uniqueName fields are filled from columns named ContentFileName and
      // ContentFileUniqueName, not from plain Name columns.
      final int _columnIndexOfName = MainDbProvider.getColumnIndex(_columnNames, "ContentFileName");
      final int _columnIndexOfUniqueName = MainDbProvider.getColumnIndex(_columnNames, "ContentFileUniqueName");
      final int _columnIndexOfHash = MainDbProvider.getColumnIndex(_columnNames, "Hash");
      final int _columnIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
      final int _columnIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
      final int _columnIndexOfContentType = MainDbProvider.getColumnIndex(_columnNames, "ContentType");
      final int _columnIndexOfLocalPath = MainDbProvider.getColumnIndex(_columnNames, "LocalPath");
      final int _columnIndexOfComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
      // isViewed is a flag: the loop turns any nonzero value into true.
      final int _columnIndexOfIsViewed = MainDbProvider.getColumnIndex(_columnNames, "isViewed");
      final int _columnIndexOfSyncStatus = MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
      final int _columnIndexOfPhotoStatus = MainDbProvider.getColumnIndex(_columnNames, "PhotoStatus");
      final int _columnIndexOfPhotoStatusReason = MainDbProvider.getColumnIndex(_columnNames, "PhotoStatusReason");
      // The three puzzle columns are plain integers read without null checks.
      final int _columnIndexOfPhotoPuzzleRow = MainDbProvider.getColumnIndex(_columnNames, "PhotoPuzzleRow");
      final int _columnIndexOfPhotoPuzzleColumn = MainDbProvider.getColumnIndex(_columnNames, "PhotoPuzzleColumn");
      final int _columnIndexOfPhotoPuzzleStitchStatus = MainDbProvider.getColumnIndex(_columnNames, "PhotoPuzzleStitchStatus");
      while (_cursor.moveToNext()) {
        final ContentFileModel _item;
        final String _tmpContentFileId;
        if (_cursor.isNull(_columnIndexOfContentFileId)) {
          _tmpContentFileId = null;
        } else {
          _tmpContentFileId = _cursor.getString(_columnIndexOfContentFileId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_columnIndexOfType);
        final String _tmpContentId;
        if (_cursor.isNull(_columnIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_columnIndexOfContentId);
        }
        final String _tmpName;
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName);
        }
        final String _tmpUniqueName;
        if (_cursor.isNull(_columnIndexOfUniqueName)) {
          _tmpUniqueName = null;
        } else {
          _tmpUniqueName = _cursor.getString(_columnIndexOfUniqueName);
        }
        final String _tmpHash;
        if (_cursor.isNull(_columnIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_columnIndexOfHash);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_columnIndexOfStatus);
        final boolean _tmpReadyToUse;
        // ReadyToUse is a boolean in this model, true for any nonzero stored value.
        _tmpReadyToUse = _cursor.getLong(_columnIndexOfReadyToUse) != 0;
        final String _tmpContentType;
        if (_cursor.isNull(_columnIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_columnIndexOfContentType);
        }
        final String _tmpLocalPath;
        if (_cursor.isNull(_columnIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_columnIndexOfLocalPath);
        }
        final String _tmpComment;
        if (_cursor.isNull(_columnIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_columnIndexOfComment);
        }
        final boolean _tmpIsViewed;
        _tmpIsViewed = _cursor.getLong(_columnIndexOfIsViewed) != 0;
        final int _tmpSyncStatus;
        _tmpSyncStatus = _cursor.getInt(_columnIndexOfSyncStatus);
        final int _tmpPhotoStatus;
        _tmpPhotoStatus = _cursor.getInt(_columnIndexOfPhotoStatus);
        final String _tmpPhotoStatusReason;
        if (_cursor.isNull(_columnIndexOfPhotoStatusReason)) {
          _tmpPhotoStatusReason = null;
        } else {
          _tmpPhotoStatusReason = _cursor.getString(_columnIndexOfPhotoStatusReason);
        }
        final int _tmpPhotoPuzzleRow;
        _tmpPhotoPuzzleRow = _cursor.getInt(_columnIndexOfPhotoPuzzleRow);
        final int _tmpPhotoPuzzleColumn;
        _tmpPhotoPuzzleColumn = _cursor.getInt(_columnIndexOfPhotoPuzzleColumn);
        final int _tmpPhotoPuzzleStitchStatus;
        _tmpPhotoPuzzleStitchStatus = _cursor.getInt(_columnIndexOfPhotoPuzzleStitchStatus);
        _item = new ContentFileModel();
        _item.contentFileId = _tmpContentFileId;
        _item.type = _tmpType;
        _item.contentId = _tmpContentId;
        _item.name = _tmpName;
        _item.uniqueName = _tmpUniqueName;
        _item.hash = _tmpHash;
        _item.status = _tmpStatus;
        _item.readyToUse = _tmpReadyToUse;
        _item.contentType = _tmpContentType;
        _item.localPath = _tmpLocalPath;
        _item.comment = _tmpComment;
        _item.isViewed = _tmpIsViewed;
        _item.syncStatus = _tmpSyncStatus;
        _item.photoStatus = _tmpPhotoStatus;
        _item.photoStatusReason = _tmpPhotoStatusReason;
        _item.photoPuzzleRow = _tmpPhotoPuzzleRow;
        _item.photoPuzzleColumn = _tmpPhotoPuzzleColumn;
        _item.photoPuzzleStitchStatus = _tmpPhotoPuzzleStitchStatus;
        _result.add(_item);
      }
      // Unmodifiable, in cursor order; empty when the query returns no rows.
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }

  /**
   * Answers whether any tblContentByEntity row links content to the given outlet or account, using
   * one EXISTS query instead of fetching the rows.
   */
  @Override
  public boolean isContentAvailable(String outlet, long account) {
    // ?1 is compared with EntityId only for EntityTypeId 5 or 6, and ?2 only for EntityTypeId 4;
    // EXISTS stops at the first match and yields a single row holding 1 or 0.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM tblContentByEntity WHERE (EntityTypeId in (5, 6) AND EntityId = ?1) OR (EntityTypeId = 4 AND EntityId = ?2))";
    // Arguments bind by position, so outlet fills ?1 and account fills ?2; swapping them would
    // test each id against the other type ids.
    final Cursor _cursor = MainDbProvider.query(_sql, outlet, account);
    try {
      final boolean _result;
      // SELECT EXISTS returns one row, but a missing row is still mapped to false rather than left
      // undefined.
      if(_cursor.moveToFirst()) {
        final long _tmp;
        _tmp = _cursor.getLong(0);
        // Converts the 1 or 0 from EXISTS into the boolean result.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      // The cursor is released on the normal return and on any exception from the reads above.
      _cursor.close();
    }
  }

  /**
   * Builds one ordered list of header rows and file rows for an outlet and an account, ready to be
   * shown as one combined list.
   */
  @Override
  public List<ContentItem> getContentListCO(String outlet, String account, String accountFilesEscaped,
      String accountLabelEscaped, int GO, int GA) {
    // Four SELECTs joined by UNION ALL, each tagged with a sort key SO. SO 0 is a header row
    // carrying ?6 as ItemType and ?3 as its name, present only if the outlet (?1) has a binding of
    // type 5 or 6. SO 1 lists those bindings' files with ItemType ?5. SO 2 is a second ?6 header
    // named ?4, present only if the account (?2) has a type 4 binding, and SO 3 lists those files.
    // The LEFT JOINs keep a binding with no content or no files as a row with null file columns,
    // and IsViewed is 1 when vwContentFilesViewed has a type 4, 5 or 6 entry for the file.
    final String _sql = "SELECT ?6 ItemType, null ContentFileId, ?3 ContentFileName, null ContentType, null LocalPath, null ReadyToUse, null IsViewed, 0 EntityTypeId, 0 SO WHERE EXISTS (SELECT 1 FROM tblContentByEntity WHERE EntityTypeId IN (5, 6) AND EntityId = ?1) UNION ALL SELECT ?5,f.ContentFileId,f.ContentFileName,f.ContentType,f.LocalPath,f.ReadyToUse,EXISTS(SELECT 1 FROM vwContentFilesViewed WHERE EntityTypeId IN (4, 5, 6) AND ContentFileID=f.ContentFileID) IsViewed,e.EntityTypeId,1 FROM tblContentByEntity e LEFT JOIN tblContent c ON c.ContentID = e.ContentID LEFT JOIN tblContentFiles f ON f.ContentID = c.ContentID WHERE e.EntityTypeId IN (5, 6) AND e.EntityId = ?1 UNION ALL SELECT ?6, null, ?4, null, null, null, null, 0, 2 WHERE EXISTS (SELECT 1 FROM tblContentByEntity WHERE EntityTypeId = 4 AND EntityId = ?2) UNION ALL SELECT ?5,f.ContentFileId,f.ContentFileName,f.ContentType,f.LocalPath,f.ReadyToUse,EXISTS(SELECT 1 FROM vwContentFilesViewed WHERE EntityTypeId IN (4, 5, 6) AND ContentFileID=f.ContentFileID) IsViewed,e.EntityTypeId,3 FROM tblContentByEntity e LEFT JOIN tblContent c ON c.ContentID = e.ContentID LEFT JOIN tblContentFiles f ON f.ContentID = c.ContentID WHERE e.EntityTypeId = 4 AND e.EntityId = ?2 ORDER BY SO, ContentFileName";
    // Argument order sets the placeholders: outlet ?1, account ?2, accountFilesEscaped ?3,
    // accountLabelEscaped ?4, GO ?5, GA ?6. So GO tags every file row and GA tags both header
    // rows.
    final Cursor _cursor = MainDbProvider.query(_sql, outlet, account, accountFilesEscaped, accountLabelEscaped, GO, GA);
    try {
      // ORDER BY SO, ContentFileName puts the whole outlet section before the account section,
      // with each header first in its section; for example header(0), files A and B(1), header(2),
      // file C(3).
      final List<ContentItem> _result = new ArrayList<ContentItem>();
      final String[] _columnNames = _cursor.getColumnNames();
      // The names looked up here are the column aliases of the first SELECT, which name the
      // columns of the whole UNION.
      final int _columnIndexOfItemType = MainDbProvider.getColumnIndex(_columnNames, "ItemType");
      final int _columnIndexOfContentFileId = MainDbProvider.getColumnIndex(_columnNames, "ContentFileId");
      final int _columnIndexOfContentFileName = MainDbProvider.getColumnIndex(_columnNames, "ContentFileName");
      final int _columnIndexOfContentType = MainDbProvider.getColumnIndex(_columnNames, "ContentType");
      final int _columnIndexOfLocalPath = MainDbProvider.getColumnIndex(_columnNames, "LocalPath");
      final int _columnIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
      final int _columnIndexOfIsViewed = MainDbProvider.getColumnIndex(_columnNames, "IsViewed");
      final int _columnIndexOfEntityTypeId = MainDbProvider.getColumnIndex(_columnNames, "EntityTypeId");
      while (_cursor.moveToNext()) {
        final ContentItem _item;
        _item = new ContentItem();
        // itemType is read without a null check; it holds GO for file rows and GA for header rows,
        // which lets a caller tell the two kinds apart.
        _item.itemType = _cursor.getInt(_columnIndexOfItemType);
        final String _tmpContentFileId;
        if (_cursor.isNull(_columnIndexOfContentFileId)) {
          _tmpContentFileId = null;
        } else {
          _tmpContentFileId = _cursor.getString(_columnIndexOfContentFileId);
        }
        // Header rows select null here, so their contentFileId stays null.
        _item.contentFileId = _tmpContentFileId;
        final String _tmpName;
        if (_cursor.isNull(_columnIndexOfContentFileName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_columnIndexOfContentFileName);
        }
        // For a header row the name is the passed-in label text (?3 or ?4); for a file row it is
        // the file's ContentFileName.
        _item.name = _tmpName;
        final String _tmpContentType;
        if (_cursor.isNull(_columnIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_columnIndexOfContentType);
        }
        _item.contentType = _tmpContentType;
        final String _tmpLocalPath;
        if (_cursor.isNull(_columnIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_columnIndexOfLocalPath);
        }
        _item.localPath = _tmpLocalPath;
        final boolean _tmpReadyToUse;
        // Header rows carry null ReadyToUse and IsViewed, and file rows take theirs from the
        // tables; each flag is true only for a nonzero value.
        _tmpReadyToUse = _cursor.getLong(_columnIndexOfReadyToUse) != 0;
        _item.readyToUse = _tmpReadyToUse;
        final boolean _tmpIsViewed;
        _tmpIsViewed = _cursor.getLong(_columnIndexOfIsViewed) != 0;
        _item.isViewed = _tmpIsViewed;
        final int _tmpEntityTypeId;
        // EntityTypeId is 0 on header rows and the binding's type id (4, 5 or 6) on file rows.
        _tmpEntityTypeId = _cursor.getInt(_columnIndexOfEntityTypeId);
        _item.entityTypeId = _tmpEntityTypeId;
        _result.add(_item);
      }
      // The combined list keeps the SQL ordering and cannot be modified by the caller.
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }
}
