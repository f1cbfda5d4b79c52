/*
 * Maps SQL query results from the main database into model objects, with one method per model
 * type. Each method first rejects query text that still holds an unfilled :Name: placeholder, runs
 * the query through MainDbProvider, and resolves each needed column's position by name. It then
 * copies row values into fields, turning SQL NULL into Java null for nullable fields and integer
 * flags into booleans. Single-object methods map only the first row and return null when there is
 * none, while list methods map every row into an unmodifiable list; both close their cursor before
 * returning. getEmployeeEntitys instead returns a lazy ResultSet that keeps its cursor open and
 * reads one row per next call until the caller closes it.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class BautechnicDao_Impl extends BautechnicDao {
  /**
   * Package-private and argument-free, so instances can only be created from inside this package;
   * the object keeps no state, so each method depends only on its argument and the cursor it
   * opens.
   */
  BautechnicDao_Impl() {
  }

  /**
   * Runs the given query and turns every row into a DeliveryModel, in cursor order. An empty
   * result gives an empty list, not null. The list is an unmodifiable view, so a caller that tries
   * to add or remove items gets UnsupportedOperationException.
   */
  @Override
  public List<DeliveryModel> getDeliveryModels(final String subRequest) {
    // Rejects query text that still holds a placeholder of the form colon, letter, one or more
    // word characters, colon. For example, text ending in "WHERE ObjectID = :ObjectID:" throws
    // here before any database call, while ":a:" passes because the name needs at least two
    // characters. A null subRequest fails on this line with NullPointerException.
    if(subRequest.matches(".*:[A-Za-z]\\w+:.*")){
             throw new IllegalArgumentException("There is an unmet replacement condition");
           }
    // The cursor is opened before the try block, so if the query itself throws there is nothing to
    // close; from here on the finally block owns the cursor.
    Cursor cursor = MainDbProvider.query(subRequest);
    try {
      final List<DeliveryModel> _result = new ArrayList<DeliveryModel>();
      // Column positions are looked up once by name from the result's header, so the query may
      // list its columns in any order; the row loop below then reads by position only.
      String listCol[] = cursor.getColumnNames();
      int _cursorIndexOfCustomerID = MainDbProvider.getColumnIndex(listCol, "CustomerID");
      int _cursorIndexOfCustomerName = MainDbProvider.getColumnIndex(listCol, "CustomerName");
      int _cursorIndexOfObjectID = MainDbProvider.getColumnIndex(listCol, "ObjectID");
      int _cursorIndexOfObjectName = MainDbProvider.getColumnIndex(listCol, "ObjectName");
      int _cursorIndexOfProjectName = MainDbProvider.getColumnIndex(listCol, "ProjectName");
      int _cursorIndexOfProjectStage = MainDbProvider.getColumnIndex(listCol, "ProjectStage");
      int _cursorIndexOfBuyerID = MainDbProvider.getColumnIndex(listCol, "BuyerID");
      int _cursorIndexOfBuyerName = MainDbProvider.getColumnIndex(listCol, "BuyerName");
      int _cursorIndexOfProductID = MainDbProvider.getColumnIndex(listCol, "ProductID");
      int _cursorIndexOfProductName = MainDbProvider.getColumnIndex(listCol, "ProductName");
      // Qty, DiscountProvided and ProductPrice are read with getString further down, so numeric
      // values in these columns reach the model in text form.
      int _cursorIndexOfQty = MainDbProvider.getColumnIndex(listCol, "Qty");
      int _cursorIndexOfDiscountProvided = MainDbProvider.getColumnIndex(listCol, "DiscountProvided");
      int _cursorIndexOfProductPrice = MainDbProvider.getColumnIndex(listCol, "ProductPrice");
      int _cursorIndexOfProductPriceMonthTo = MainDbProvider.getColumnIndex(listCol, "ProductPriceMonthTo");
      int _cursorIndexOfProductPriceYearTo = MainDbProvider.getColumnIndex(listCol, "ProductPriceYearTo");
      // A freshly returned cursor sits before the first row, so the first moveToNext lands on row
      // one; the loop ends when moveToNext returns false after the last row.
      while(cursor.moveToNext()) {
        final DeliveryModel _item;
        _item = new DeliveryModel();
        // Every column follows the same pattern: an SQL NULL becomes a Java null, otherwise the
        // typed getter's value is stored, which keeps an absent value apart from an empty string
        // or zero.
        if (cursor.isNull(_cursorIndexOfCustomerID)) {
          _item.mCustomerID = null;
        } else {
          _item.mCustomerID = cursor.getString(_cursorIndexOfCustomerID);
        }
        if (cursor.isNull(_cursorIndexOfCustomerName)) {
          _item.mCustomerName = null;
        } else {
          _item.mCustomerName = cursor.getString(_cursorIndexOfCustomerName);
        }
        if (cursor.isNull(_cursorIndexOfObjectID)) {
          _item.mObjectID = null;
        } else {
          _item.mObjectID = cursor.getString(_cursorIndexOfObjectID);
        }
        if (cursor.isNull(_cursorIndexOfObjectName)) {
          _item.mObjectName = null;
        } else {
          _item.mObjectName = cursor.getString(_cursorIndexOfObjectName);
        }
        if (cursor.isNull(_cursorIndexOfProjectName)) {
          _item.mProjectName = null;
        } else {
          _item.mProjectName = cursor.getString(_cursorIndexOfProjectName);
        }
        if (cursor.isNull(_cursorIndexOfProjectStage)) {
          _item.mProjectStage = null;
        } else {
          // ProjectStage is kept as a nullable number: a stored 3 becomes 3, and NULL stays null
          // instead of turning into 0.
          _item.mProjectStage = cursor.getInt(_cursorIndexOfProjectStage);
        }
        if (cursor.isNull(_cursorIndexOfBuyerID)) {
          _item.mBuyerID = null;
        } else {
          _item.mBuyerID = cursor.getString(_cursorIndexOfBuyerID);
        }
        if (cursor.isNull(_cursorIndexOfBuyerName)) {
          _item.mBuyerName = null;
        } else {
          _item.mBuyerName = cursor.getString(_cursorIndexOfBuyerName);
        }
        if (cursor.isNull(_cursorIndexOfProductID)) {
          _item.mProductID = null;
        } else {
          _item.mProductID = cursor.getString(_cursorIndexOfProductID);
        }
        if (cursor.isNull(_cursorIndexOfProductName)) {
          _item.mProductName = null;
        } else {
          _item.mProductName = cursor.getString(_cursorIndexOfProductName);
        }
        if (cursor.isNull(_cursorIndexOfQty)) {
          _item.mQty = null;
        } else {
          _item.mQty = cursor.getString(_cursorIndexOfQty);
        }
        if (cursor.isNull(_cursorIndexOfDiscountProvided)) {
          _item.mDiscountProvided = null;
        } else {
          _item.mDiscountProvided = cursor.getString(_cursorIndexOfDiscountProvided);
        }
        if (cursor.isNull(_cursorIndexOfProductPrice)) {
          _item.mProductPrice = null;
        } else {
          _item.mProductPrice = cursor.getString(_cursorIndexOfProductPrice);
        }
        if (cursor.isNull(_cursorIndexOfProductPriceMonthTo)) {
          _item.mProductPriceMonthTo = null;
        } else {
          // The month and year bounds are read independently, so a row may carry one of them and
          // leave the other null.
          _item.mProductPriceMonthTo = cursor.getInt(_cursorIndexOfProductPriceMonthTo);
        }
        if (cursor.isNull(_cursorIndexOfProductPriceYearTo)) {
          _item.mProductPriceYearTo = null;
        } else {
          _item.mProductPriceYearTo = cursor.getInt(_cursorIndexOfProductPriceYearTo);
        }
        _result.add(_item);
      }
      // Wraps the list instead of copying it; nothing else holds the backing list, so the returned
      // view cannot change after this point.
      return Collections.unmodifiableList(_result);
    }
    finally {
      // Runs on every exit path, including an exception thrown while mapping a row, so the cursor
      // is released even when the method fails.
      if(cursor != null) {cursor.close();}
    }
  }

  /**
   * Reads at most one ProjectModel: only the first row is mapped, any further rows are ignored,
   * and a query with no rows gives null.
   */
  @Override
  public ProjectModel getProjectModel(final String subRequest) {
    if(subRequest.matches(".*:[A-Za-z]\\w+:.*")){
             throw new IllegalArgumentException("There is an unmet replacement condition");
           }
    Cursor cursor = MainDbProvider.query(subRequest);
    try {
      final ProjectModel _result;
      // moveToFirst returns false for an empty result, which sends control straight to the null
      // branch.
      if(cursor.moveToFirst()) {
        // The column lookup sits inside the row branch, so an empty result never resolves any
        // column positions.
        String listCol[] = cursor.getColumnNames();
        int _cursorIndexOfProjectID = MainDbProvider.getColumnIndex(listCol, "ProjectID");
        int _cursorIndexOfName = MainDbProvider.getColumnIndex(listCol, "Name");
        int _cursorIndexOfStage = MainDbProvider.getColumnIndex(listCol, "Stage");
        int _cursorIndexOfProjectTypeID = MainDbProvider.getColumnIndex(listCol, "ProjectTypeID");
        int _cursorIndexOfNetworkProgramID = MainDbProvider.getColumnIndex(listCol, "NetworkProgramID");
        int _cursorIndexOfInformation = MainDbProvider.getColumnIndex(listCol, "Information");
        int _cursorIndexOfURL = MainDbProvider.getColumnIndex(listCol, "URL");
        _result = new ProjectModel();
        if (cursor.isNull(_cursorIndexOfProjectID)) {
          _result.mProjectID = null;
        } else {
          _result.mProjectID = cursor.getString(_cursorIndexOfProjectID);
        }
        if (cursor.isNull(_cursorIndexOfName)) {
          _result.mName = null;
        } else {
          _result.mName = cursor.getString(_cursorIndexOfName);
        }
        // Stage is read without an isNull check, so a NULL Stage does not yield null here but
        // whatever getInt returns for a NULL column.
        _result.mStage = cursor.getInt(_cursorIndexOfStage);
        if (cursor.isNull(_cursorIndexOfProjectTypeID)) {
          _result.mProjectTypeID = null;
        } else {
          _result.mProjectTypeID = cursor.getString(_cursorIndexOfProjectTypeID);
        }
        if (cursor.isNull(_cursorIndexOfNetworkProgramID)) {
          _result.mNetworkProgramID = null;
        } else {
          _result.mNetworkProgramID = cursor.getString(_cursorIndexOfNetworkProgramID);
        }
        if (cursor.isNull(_cursorIndexOfInformation)) {
          _result.mInformation = null;
        } else {
          _result.mInformation = cursor.getString(_cursorIndexOfInformation);
        }
        if (cursor.isNull(_cursorIndexOfURL)) {
          _result.mURL = null;
        } else {
          _result.mURL = cursor.getString(_cursorIndexOfURL);
        }
      } else {
        // Null here means no row matched, which callers must handle apart from a project whose own
        // fields are null.
        _result = null;
      }
      return _result;
    }
    finally {
      if(cursor != null) {cursor.close();}
    }
  }

  /**
   * Maps the first row of the query into an OrganizationModel and returns null when the query
   * finds nothing.
   */
  @Override
  public OrganizationModel getOrganizationModel(final String subRequest) {
    if(subRequest.matches(".*:[A-Za-z]\\w+:.*")){
             throw new IllegalArgumentException("There is an unmet replacement condition");
           }
    Cursor cursor = MainDbProvider.query(subRequest);
    try {
      final OrganizationModel _result;
      if(cursor.moveToFirst()) {
        String listCol[] = cursor.getColumnNames();
        int _cursorIndexOfOrganizationID = MainDbProvider.getColumnIndex(listCol, "OrganizationID");
        int _cursorIndexOfName = MainDbProvider.getColumnIndex(listCol, "Name");
        int _cursorIndexOfOrganizationTypeID = MainDbProvider.getColumnIndex(listCol, "OrganizationTypeID");
        int _cursorIndexOfHoldingID = MainDbProvider.getColumnIndex(listCol, "HoldingID");
        int _cursorIndexOfOrganizationRoleID = MainDbProvider.getColumnIndex(listCol, "OrganizationRoleID");
        // The column named Profile feeds the field mProfileID, so the query must expose that
        // column as Profile, not ProfileID, for the lookup to match.
        int _cursorIndexOfProfileID = MainDbProvider.getColumnIndex(listCol, "Profile");
        int _cursorIndexOfURL = MainDbProvider.getColumnIndex(listCol, "URL");
        int _cursorIndexOfInformation = MainDbProvider.getColumnIndex(listCol, "Information");
        int _cursorIndexOfSyncStatus = MainDbProvider.getColumnIndex(listCol, "SyncStatus");
        _result = new OrganizationModel();
        if (cursor.isNull(_cursorIndexOfOrganizationID)) {
          _result.mOrganizationID = null;
        } else {
          _result.mOrganizationID = cursor.getString(_cursorIndexOfOrganizationID);
        }
        if (cursor.isNull(_cursorIndexOfName)) {
          _result.mName = null;
        } else {
          _result.mName = cursor.getString(_cursorIndexOfName);
        }
        if (cursor.isNull(_cursorIndexOfOrganizationTypeID)) {
          _result.mOrganizationTypeID = null;
        } else {
          _result.mOrganizationTypeID = cursor.getString(_cursorIndexOfOrganizationTypeID);
        }
        if (cursor.isNull(_cursorIndexOfHoldingID)) {
          _result.mHoldingID = null;
        } else {
          _result.mHoldingID = cursor.getString(_cursorIndexOfHoldingID);
        }
        if (cursor.isNull(_cursorIndexOfOrganizationRoleID)) {
          _result.mOrganizationRoleID = null;
        } else {
          _result.mOrganizationRoleID = cursor.getString(_cursorIndexOfOrganizationRoleID);
        }
        // mProfileID here and mSyncStatus below are plain int reads with no NULL branch, unlike
        // the text fields around them.
        _result.mProfileID = cursor.getInt(_cursorIndexOfProfileID);
        if (cursor.isNull(_cursorIndexOfURL)) {
          _result.mURL = null;
        } else {
          _result.mURL = cursor.getString(_cursorIndexOfURL);
        }
        if (cursor.isNull(_cursorIndexOfInformation)) {
          _result.mInformation = null;
        } else {
          _result.mInformation = cursor.getString(_cursorIndexOfInformation);
        }
        _result.mSyncStatus = cursor.getInt(_cursorIndexOfSyncStatus);
      } else {
        // Returning null for no rows lets callers test for existence; in that case no column
        // positions are looked up.
        _result = null;
      }
      return _result;
    }
    finally {
      if(cursor != null) {cursor.close();}
    }
  }

  /**
   * Builds a DbObjectModel from the first row or returns null; the model's mObjectID is filled
   * from the BuildingID column.
   */
  @Override
  public DbObjectModel getObjectModel(final String subRequest) {
    if(subRequest.matches(".*:[A-Za-z]\\w+:.*")){
             throw new IllegalArgumentException("There is an unmet replacement condition");
           }
    Cursor cursor = MainDbProvider.query(subRequest);
    try {
      final DbObjectModel _result;
      if(cursor.moveToFirst()) {
        String listCol[] = cursor.getColumnNames();
        // The query must name its columns BuildingID and Area_ID exactly as written here; they
        // feed mObjectID and mAreaID respectively.
        int _cursorIndexOfBuildingID = MainDbProvider.getColumnIndex(listCol, "BuildingID");
        int _cursorIndexOfProjectID = MainDbProvider.getColumnIndex(listCol, "ProjectID");
        int _cursorIndexOfName = MainDbProvider.getColumnIndex(listCol, "Name");
        int _cursorIndexOfCode = MainDbProvider.getColumnIndex(listCol, "Code");
        int _cursorIndexOfAddress = MainDbProvider.getColumnIndex(listCol, "Address");
        int _cursorIndexOfAmountBuildings = MainDbProvider.getColumnIndex(listCol, "AmountBuildings");
        int _cursorIndexOfInformation = MainDbProvider.getColumnIndex(listCol, "Information");
        int _cursorIndexOfBuildingStageID = MainDbProvider.getColumnIndex(listCol, "BuildingStageID");
        int _cursorIndexOfAreaID = MainDbProvider.getColumnIndex(listCol, "Area_ID");
        _result = new DbObjectModel();
        if (cursor.isNull(_cursorIndexOfBuildingID)) {
          _result.mObjectID = null;
        } else {
          _result.mObjectID = cursor.getString(_cursorIndexOfBuildingID);
        }
        if (cursor.isNull(_cursorIndexOfProjectID)) {
          _result.mProjectID = null;
        } else {
          _result.mProjectID = cursor.getString(_cursorIndexOfProjectID);
        }
        if (cursor.isNull(_cursorIndexOfName)) {
          _result.mName = null;
        } else {
          _result.mName = cursor.getString(_cursorIndexOfName);
        }
        if (cursor.isNull(_cursorIndexOfCode)) {
          _result.mCode = null;
        } else {
          _result.mCode = cursor.getString(_cursorIndexOfCode);
        }
        if (cursor.isNull(_cursorIndexOfAddress)) {
          _result.mAddress = null;
        } else {
          _result.mAddress = cursor.getString(_cursorIndexOfAddress);
        }
        // AmountBuildings and, further on, Area_ID are read as ints with no NULL branch, so both
        // fields always receive a number.
        _result.mAmountBuildings = cursor.getInt(_cursorIndexOfAmountBuildings);
        if (cursor.isNull(_cursorIndexOfInformation)) {
          _result.mInformation = null;
        } else {
          _result.mInformation = cursor.getString(_cursorIndexOfInformation);
        }
        if (cursor.isNull(_cursorIndexOfBuildingStageID)) {
          _result.mBuildingStageID = null;
        } else {
          _result.mBuildingStageID = cursor.getString(_cursorIndexOfBuildingStageID);
        }
        _result.mAreaID = cursor.getInt(_cursorIndexOfAreaID);
      } else {
        _result = null;
      }
      return _result;
    }
    finally {
      if(cursor != null) {cursor.close();}
    }
  }

  /**
   * Maps every row to a ConcreteBuildingStageModel; the columns Start and Finish feed mStartDate
   * and mFinishDate.
   */
  @Override
  public List<ConcreteBuildingStageModel> getConcreteBuildingStageModels(final String subRequest) {
    if(subRequest.matches(".*:[A-Za-z]\\w+:.*")){
             throw new IllegalArgumentException("There is an unmet replacement condition");
           }
    Cursor cursor = MainDbProvider.query(subRequest);
    try {
      final List<ConcreteBuildingStageModel> _result = new ArrayList<ConcreteBuildingStageModel>();
      String listCol[] = cursor.getColumnNames();
      int _cursorIndexOfName = MainDbProvider.getColumnIndex(listCol, "Name");
      // The stage identifier is looked up as BuildingStageId, with a lower-case d, and stored as
      // text in mStageId.
      int _cursorIndexOfStageId = MainDbProvider.getColumnIndex(listCol, "BuildingStageId");
      int _cursorIndexOfBuildingId = MainDbProvider.getColumnIndex(listCol, "BuildingId");
      int _cursorIndexOfStartDate = MainDbProvider.getColumnIndex(listCol, "Start");
      int _cursorIndexOfFinishDate = MainDbProvider.getColumnIndex(listCol, "Finish");
      // When the query returns no rows, the loop body never runs and an empty list comes back.
      while(cursor.moveToNext()) {
        final ConcreteBuildingStageModel _item;
        _item = new ConcreteBuildingStageModel();
        if (cursor.isNull(_cursorIndexOfName)) {
          _item.mName = null;
        } else {
          _item.mName = cursor.getString(_cursorIndexOfName);
        }
        if (cursor.isNull(_cursorIndexOfStageId)) {
          _item.mStageId = null;
        } else {
          _item.mStageId = cursor.getString(_cursorIndexOfStageId);
        }
        if (cursor.isNull(_cursorIndexOfBuildingId)) {
          _item.mBuildingId = null;
        } else {
          _item.mBuildingId = cursor.getString(_cursorIndexOfBuildingId);
        }
        // Start and Finish are read with getDouble and no NULL branch, so a NULL start or finish
        // is not kept as null the way the text fields are.
        _item.mStartDate = cursor.getDouble(_cursorIndexOfStartDate);
        _item.mFinishDate = cursor.getDouble(_cursorIndexOfFinishDate);
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
    finally {
      if(cursor != null) {cursor.close();}
    }
  }

  /**
   * Maps only the first row to a TaskDestinationModel, or returns null when the query yields none.
   */
  @Override
  public TaskDestinationModel getTaskDestinationModel(final String subRequest) {
    if(subRequest.matches(".*:[A-Za-z]\\w+:.*")){
             throw new IllegalArgumentException("There is an unmet replacement condition");
           }
    Cursor cursor = MainDbProvider.query(subRequest);
    try {
      final TaskDestinationModel _result;
      if(cursor.moveToFirst()) {
        String listCol[] = cursor.getColumnNames();
        int _cursorIndexOfDestinationID = MainDbProvider.getColumnIndex(listCol, "DestinationID");
        int _cursorIndexOfDestinationType = MainDbProvider.getColumnIndex(listCol, "DestinationType");
        int _cursorIndexOfDestinationName = MainDbProvider.getColumnIndex(listCol, "DestinationName");
        int _cursorIndexOfChecked = MainDbProvider.getColumnIndex(listCol, "Checked");
        _result = new TaskDestinationModel();
        if (cursor.isNull(_cursorIndexOfDestinationID)) {
          _result.mDestinationID = null;
        } else {
          _result.mDestinationID = cursor.getString(_cursorIndexOfDestinationID);
        }
        // DestinationType is read as a plain int with no NULL branch.
        _result.mDestinationType = cursor.getInt(_cursorIndexOfDestinationType);
        if (cursor.isNull(_cursorIndexOfDestinationName)) {
          _result.mDestinationName = null;
        } else {
          _result.mDestinationName = cursor.getString(_cursorIndexOfDestinationName);
        }
        // Checked is stored as an integer flag: 0 gives false, and any other value, such as 1 or
        // -1, gives true.
        final long _tmp;
        _tmp = cursor.getLong(_cursorIndexOfChecked);
        _result.mChecked = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    }
    finally {
      if(cursor != null) {cursor.close();}
    }
  }

  /**
   * List form of getTaskDestinationModel: the same column names and flag conversion, applied to
   * each row in turn.
   */
  @Override
  public List<TaskDestinationModel> getTaskDestinationModels(final String subRequest) {
    if(subRequest.matches(".*:[A-Za-z]\\w+:.*")){
             throw new IllegalArgumentException("There is an unmet replacement condition");
           }
    Cursor cursor = MainDbProvider.query(subRequest);
    try {
      final List<TaskDestinationModel> _result = new ArrayList<TaskDestinationModel>();
      String listCol[] = cursor.getColumnNames();
      int _cursorIndexOfDestinationID = MainDbProvider.getColumnIndex(listCol, "DestinationID");
      int _cursorIndexOfDestinationType = MainDbProvider.getColumnIndex(listCol, "DestinationType");
      int _cursorIndexOfDestinationName = MainDbProvider.getColumnIndex(listCol, "DestinationName");
      int _cursorIndexOfChecked = MainDbProvider.getColumnIndex(listCol, "Checked");
      // Rows are appended in cursor order, so any ORDER BY in the query carries through to the
      // list.
      while(cursor.moveToNext()) {
        final TaskDestinationModel _item;
        // A new model object is built per row and none is reused, so each list entry is
        // independent of the others.
        _item = new TaskDestinationModel();
        if (cursor.isNull(_cursorIndexOfDestinationID)) {
          _item.mDestinationID = null;
        } else {
          _item.mDestinationID = cursor.getString(_cursorIndexOfDestinationID);
        }
        _item.mDestinationType = cursor.getInt(_cursorIndexOfDestinationType);
        if (cursor.isNull(_cursorIndexOfDestinationName)) {
          _item.mDestinationName = null;
        } else {
          _item.mDestinationName = cursor.getString(_cursorIndexOfDestinationName);
        }
        final long _tmp;
        _tmp = cursor.getLong(_cursorIndexOfChecked);
        _item.mChecked = _tmp != 0;
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
    finally {
      if(cursor != null) {cursor.close();}
    }
  }

  /**
   * Maps the first row to a TaskModel that combines destination columns with the task's own
   * columns; returns null when there is no row.
   */
  @Override
  public TaskModel getTaskModel(final String subRequest) {
    if(subRequest.matches(".*:[A-Za-z]\\w+:.*")){
             throw new IllegalArgumentException("There is an unmet replacement condition");
           }
    Cursor cursor = MainDbProvider.query(subRequest);
    try {
      final TaskModel _result;
      if(cursor.moveToFirst()) {
        String listCol[] = cursor.getColumnNames();
        int _cursorIndexOfDestinationID = MainDbProvider.getColumnIndex(listCol, "DestinationID");
        int _cursorIndexOfDestinationType = MainDbProvider.getColumnIndex(listCol, "DestinationType");
        int _cursorIndexOfDestinationName = MainDbProvider.getColumnIndex(listCol, "DestinationName");
        int _cursorIndexOfTaskID = MainDbProvider.getColumnIndex(listCol, "TaskID");
        int _cursorIndexOfTaskName = MainDbProvider.getColumnIndex(listCol, "TaskName");
        int _cursorIndexOfComment = MainDbProvider.getColumnIndex(listCol, "Comment");
        int _cursorIndexOfStartDate = MainDbProvider.getColumnIndex(listCol, "StartDate");
        int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(listCol, "EndDate");
        int _cursorIndexOfPeriod = MainDbProvider.getColumnIndex(listCol, "Period");
        int _cursorIndexOfCompletion = MainDbProvider.getColumnIndex(listCol, "Completion");
        int _cursorIndexOfCanEdit = MainDbProvider.getColumnIndex(listCol, "CanEdit");
        int _cursorIndexOfCanCompletion = MainDbProvider.getColumnIndex(listCol, "CanCompletion");
        _result = new TaskModel();
        if (cursor.isNull(_cursorIndexOfDestinationID)) {
          _result.mDestinationID = null;
        } else {
          _result.mDestinationID = cursor.getString(_cursorIndexOfDestinationID);
        }
        _result.mDestinationType = cursor.getInt(_cursorIndexOfDestinationType);
        if (cursor.isNull(_cursorIndexOfDestinationName)) {
          _result.mDestinationName = null;
        } else {
          _result.mDestinationName = cursor.getString(_cursorIndexOfDestinationName);
        }
        if (cursor.isNull(_cursorIndexOfTaskID)) {
          _result.mTaskID = null;
        } else {
          _result.mTaskID = cursor.getString(_cursorIndexOfTaskID);
        }
        if (cursor.isNull(_cursorIndexOfTaskName)) {
          _result.mTaskName = null;
        } else {
          _result.mTaskName = cursor.getString(_cursorIndexOfTaskName);
        }
        if (cursor.isNull(_cursorIndexOfComment)) {
          _result.mComment = null;
        } else {
          _result.mComment = cursor.getString(_cursorIndexOfComment);
        }
        // StartDate and EndDate are nullable numbers here, unlike Start and Finish in the stage
        // query, so a NULL date stays null.
        if (cursor.isNull(_cursorIndexOfStartDate)) {
          _result.mStartDate = null;
        } else {
          _result.mStartDate = cursor.getDouble(_cursorIndexOfStartDate);
        }
        if (cursor.isNull(_cursorIndexOfEndDate)) {
          _result.mEndDate = null;
        } else {
          _result.mEndDate = cursor.getDouble(_cursorIndexOfEndDate);
        }
        if (cursor.isNull(_cursorIndexOfPeriod)) {
          _result.mPeriod = null;
        } else {
          _result.mPeriod = cursor.getInt(_cursorIndexOfPeriod);
        }
        // Completion has three states: NULL maps to null, 0 to false, and any non-zero value, e.g.
        // 1, to true. The boxed Long is what keeps the NULL case apart from 0.
        final Long _tmp;
        if (cursor.isNull(_cursorIndexOfCompletion)) {
          _tmp = null;
        } else {
          _tmp = cursor.getLong(_cursorIndexOfCompletion);
        }
        if (_tmp == null) {
          _result.mCompletion = null;
        } else {
          _result.mCompletion = _tmp != 0;
        }
        // CanEdit and CanCompletion are two-state flags; a NULL in either column is not kept, and
        // the field ends up true or false.
        final long _tmp_1;
        _tmp_1 = cursor.getLong(_cursorIndexOfCanEdit);
        _result.mCanEdit = _tmp_1 != 0;
        final long _tmp_2;
        _tmp_2 = cursor.getLong(_cursorIndexOfCanCompletion);
        _result.mCanCompletion = _tmp_2 != 0;
      } else {
        _result = null;
      }
      return _result;
    }
    finally {
      if(cursor != null) {cursor.close();}
    }
  }

  /**
   * Reads every row into a TaskModel, using the same column rules as getTaskModel, and returns
   * them as an unmodifiable list.
   */
  @Override
  public List<TaskModel> getTaskModels(final String subRequest) {
    if(subRequest.matches(".*:[A-Za-z]\\w+:.*")){
             throw new IllegalArgumentException("There is an unmet replacement condition");
           }
    Cursor cursor = MainDbProvider.query(subRequest);
    try {
      final List<TaskModel> _result = new ArrayList<TaskModel>();
      String listCol[] = cursor.getColumnNames();
      int _cursorIndexOfDestinationID = MainDbProvider.getColumnIndex(listCol, "DestinationID");
      int _cursorIndexOfDestinationType = MainDbProvider.getColumnIndex(listCol, "DestinationType");
      int _cursorIndexOfDestinationName = MainDbProvider.getColumnIndex(listCol, "DestinationName");
      int _cursorIndexOfTaskID = MainDbProvider.getColumnIndex(listCol, "TaskID");
      int _cursorIndexOfTaskName = MainDbProvider.getColumnIndex(listCol, "TaskName");
      int _cursorIndexOfComment = MainDbProvider.getColumnIndex(listCol, "Comment");
      int _cursorIndexOfStartDate = MainDbProvider.getColumnIndex(listCol, "StartDate");
      int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(listCol, "EndDate");
      int _cursorIndexOfPeriod = MainDbProvider.getColumnIndex(listCol, "Period");
      int _cursorIndexOfCompletion = MainDbProvider.getColumnIndex(listCol, "Completion");
      int _cursorIndexOfCanEdit = MainDbProvider.getColumnIndex(listCol, "CanEdit");
      int _cursorIndexOfCanCompletion = MainDbProvider.getColumnIndex(listCol, "CanCompletion");
      // Column positions are resolved before the loop even when there are no rows, unlike the
      // single-row method, which resolves them only after moveToFirst succeeds.
      while(cursor.moveToNext()) {
        final TaskModel _item;
        _item = new TaskModel();
        if (cursor.isNull(_cursorIndexOfDestinationID)) {
          _item.mDestinationID = null;
        } else {
          _item.mDestinationID = cursor.getString(_cursorIndexOfDestinationID);
        }
        _item.mDestinationType = cursor.getInt(_cursorIndexOfDestinationType);
        if (cursor.isNull(_cursorIndexOfDestinationName)) {
          _item.mDestinationName = null;
        } else {
          _item.mDestinationName = cursor.getString(_cursorIndexOfDestinationName);
        }
        if (cursor.isNull(_cursorIndexOfTaskID)) {
          _item.mTaskID = null;
        } else {
          _item.mTaskID = cursor.getString(_cursorIndexOfTaskID);
        }
        if (cursor.isNull(_cursorIndexOfTaskName)) {
          _item.mTaskName = null;
        } else {
          _item.mTaskName = cursor.getString(_cursorIndexOfTaskName);
        }
        if (cursor.isNull(_cursorIndexOfComment)) {
          _item.mComment = null;
        } else {
          _item.mComment = cursor.getString(_cursorIndexOfComment);
        }
        if (cursor.isNull(_cursorIndexOfStartDate)) {
          _item.mStartDate = null;
        } else {
          _item.mStartDate = cursor.getDouble(_cursorIndexOfStartDate);
        }
        if (cursor.isNull(_cursorIndexOfEndDate)) {
          _item.mEndDate = null;
        } else {
          _item.mEndDate = cursor.getDouble(_cursorIndexOfEndDate);
        }
        if (cursor.isNull(_cursorIndexOfPeriod)) {
          _item.mPeriod = null;
        } else {
          _item.mPeriod = cursor.getInt(_cursorIndexOfPeriod);
        }
        // Same three-state conversion as the single-row method: 2 gives true, 0 gives false and
        // NULL gives null.
        final Long _tmp;
        if (cursor.isNull(_cursorIndexOfCompletion)) {
          _tmp = null;
        } else {
          _tmp = cursor.getLong(_cursorIndexOfCompletion);
        }
        if (_tmp == null) {
          _item.mCompletion = null;
        } else {
          _item.mCompletion = _tmp != 0;
        }
        final long _tmp_1;
        _tmp_1 = cursor.getLong(_cursorIndexOfCanEdit);
        _item.mCanEdit = _tmp_1 != 0;
        final long _tmp_2;
        _tmp_2 = cursor.getLong(_cursorIndexOfCanCompletion);
        _item.mCanCompletion = _tmp_2 != 0;
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
    finally {
      if(cursor != null) {cursor.close();}
    }
  }

  /**
   * Unlike the other methods, returns a lazy ResultSet backed by the still-open cursor, mapping
   * one EmployeeEntity per next call. Nothing here closes the cursor; the caller owns it and must
   * call close on the returned ResultSet when done, or it stays open.
   */
  @Override
  public ResultSet<EmployeeEntity> getEmployeeEntitys(final String subRequest) {
    if(subRequest.matches(".*:[A-Za-z]\\w+:.*")){
             throw new IllegalArgumentException("There is an unmet replacement condition");
           }
    Cursor cursor = MainDbProvider.query(subRequest);
    // Puts the cursor on the first row so the iterator can work on the current row. For an empty
    // result moveToFirst leaves the cursor past the end, so hasNext reports false at once.
    cursor.moveToFirst();
    return new ResultSet<EmployeeEntity>() {
      // These field initializers run when the ResultSet is built, right after moveToFirst, so the
      // column positions are fixed once for the life of the cursor.
      String listCol[] = cursor.getColumnNames();
      int idx_mEmployeeID = MainDbProvider.getColumnIndex(listCol, "EmployeeID");
      int idx_mOrganizationID = MainDbProvider.getColumnIndex(listCol, "OrganizationID");
      // The EmployeeName column feeds mName, the same mapping getEmployeeEntity uses.
      int idx_mName = MainDbProvider.getColumnIndex(listCol, "EmployeeName");
      int idx_mPositionID = MainDbProvider.getColumnIndex(listCol, "PositionID");
      int idx_mPositionName = MainDbProvider.getColumnIndex(listCol, "PositionName");
      int idx_mDepartmentID = MainDbProvider.getColumnIndex(listCol, "DepartmentID");
      int idx_mDepartmentName = MainDbProvider.getColumnIndex(listCol, "DepartmentName");
      int idx_mCellPhone = MainDbProvider.getColumnIndex(listCol, "CellPhone");
      int idx_mWorkPhone = MainDbProvider.getColumnIndex(listCol, "WorkPhone");
      int idx_mMakeDecisions = MainDbProvider.getColumnIndex(listCol, "MakeDecisions");
      int idx_mSelected = MainDbProvider.getColumnIndex(listCol, "Selected");
      int idx_mCode = MainDbProvider.getColumnIndex(listCol, "Code");
      int idx_mBirthDate = MainDbProvider.getColumnIndex(listCol, "BirthDate");
      int idx_mAddress = MainDbProvider.getColumnIndex(listCol, "Address");
      int idx_mEmail = MainDbProvider.getColumnIndex(listCol, "Email");
      int idx_mComment = MainDbProvider.getColumnIndex(listCol, "Comment");
      int idx_mOrganizationName = MainDbProvider.getColumnIndex(listCol, "OrganizationName");

      @Override
      public Iterator<EmployeeEntity> iterator() {
        return new Iterator<EmployeeEntity>() {
          @Override
          public boolean hasNext() {
            return !cursor.isAfterLast();
          }

          @Override
          public EmployeeEntity next() {
            final EmployeeEntity _item;
            _item = new EmployeeEntity();
            if (cursor.isNull(idx_mEmployeeID)) {
              _item.mEmployeeID = null;
            } else {
              _item.mEmployeeID = cursor.getString(idx_mEmployeeID);
            }
            if (cursor.isNull(idx_mOrganizationID)) {
              _item.mOrganizationID = null;
            } else {
              _item.mOrganizationID = cursor.getString(idx_mOrganizationID);
            }
            if (cursor.isNull(idx_mName)) {
              _item.mName = null;
            } else {
              _item.mName = cursor.getString(idx_mName);
            }
            if (cursor.isNull(idx_mPositionID)) {
              _item.mPositionID = null;
            } else {
              _item.mPositionID = cursor.getString(idx_mPositionID);
            }
            if (cursor.isNull(idx_mPositionName)) {
              _item.mPositionName = null;
            } else {
              _item.mPositionName = cursor.getString(idx_mPositionName);
            }
            if (cursor.isNull(idx_mDepartmentID)) {
              _item.mDepartmentID = null;
            } else {
              _item.mDepartmentID = cursor.getString(idx_mDepartmentID);
            }
            if (cursor.isNull(idx_mDepartmentName)) {
              _item.mDepartmentName = null;
            } else {
              _item.mDepartmentName = cursor.getString(idx_mDepartmentName);
            }
            if (cursor.isNull(idx_mCellPhone)) {
              _item.mCellPhone = null;
            } else {
              _item.mCellPhone = cursor.getString(idx_mCellPhone);
            }
            if (cursor.isNull(idx_mWorkPhone)) {
              _item.mWorkPhone = null;
            } else {
              _item.mWorkPhone = cursor.getString(idx_mWorkPhone);
            }
            // MakeDecisions and Selected become booleans: 0 gives false, any non-zero value gives
            // true, and NULL is not kept as null.
            final long _tmp;
            _tmp = cursor.getLong(idx_mMakeDecisions);
            _item.mMakeDecisions = _tmp != 0;
            final long _tmp_1;
            _tmp_1 = cursor.getLong(idx_mSelected);
            _item.mSelected = _tmp_1 != 0;
            if (cursor.isNull(idx_mCode)) {
              _item.mCode = null;
            } else {
              _item.mCode = cursor.getString(idx_mCode);
            }
            if (cursor.isNull(idx_mBirthDate)) {
              _item.mBirthDate = null;
            } else {
              _item.mBirthDate = cursor.getDouble(idx_mBirthDate);
            }
            if (cursor.isNull(idx_mAddress)) {
              _item.mAddress = null;
            } else {
              _item.mAddress = cursor.getString(idx_mAddress);
            }
            if (cursor.isNull(idx_mEmail)) {
              _item.mEmail = null;
            } else {
              _item.mEmail = cursor.getString(idx_mEmail);
            }
            if (cursor.isNull(idx_mComment)) {
              _item.mComment = null;
            } else {
              _item.mComment = cursor.getString(idx_mComment);
            }
            if (cursor.isNull(idx_mOrganizationName)) {
              _item.mOrganizationName = null;
            } else {
              _item.mOrganizationName = cursor.getString(idx_mOrganizationName);
            }
            // Advancing after the read rather than before keeps hasNext in step: after the final
            // row this moves the cursor past the end, and hasNext turns false.
            cursor.moveToNext();
            return _item;
          }
        };
      }

      @Override
      public void close() {
        if (!cursor.isClosed()){cursor.close();}
      }
    };
  }

  /**
   * Single-row form of getEmployeeEntitys, with the same column names and conversions. It maps
   * only the first row, closes the cursor before returning, and returns null when the query finds
   * no rows.
   */
  @Override
  public EmployeeEntity getEmployeeEntity(final String subRequest) {
    if(subRequest.matches(".*:[A-Za-z]\\w+:.*")){
             throw new IllegalArgumentException("There is an unmet replacement condition");
           }
    Cursor cursor = MainDbProvider.query(subRequest);
    try {
      final EmployeeEntity _result;
      if(cursor.moveToFirst()) {
        String listCol[] = cursor.getColumnNames();
        int _cursorIndexOfEmployeeID = MainDbProvider.getColumnIndex(listCol, "EmployeeID");
        int _cursorIndexOfOrganizationID = MainDbProvider.getColumnIndex(listCol, "OrganizationID");
        int _cursorIndexOfEmployeeName = MainDbProvider.getColumnIndex(listCol, "EmployeeName");
        int _cursorIndexOfPositionID = MainDbProvider.getColumnIndex(listCol, "PositionID");
        int _cursorIndexOfPositionName = MainDbProvider.getColumnIndex(listCol, "PositionName");
        int _cursorIndexOfDepartmentID = MainDbProvider.getColumnIndex(listCol, "DepartmentID");
        int _cursorIndexOfDepartmentName = MainDbProvider.getColumnIndex(listCol, "DepartmentName");
        int _cursorIndexOfCellPhone = MainDbProvider.getColumnIndex(listCol, "CellPhone");
        int _cursorIndexOfWorkPhone = MainDbProvider.getColumnIndex(listCol, "WorkPhone");
        int _cursorIndexOfMakeDecisions = MainDbProvider.getColumnIndex(listCol, "MakeDecisions");
        int _cursorIndexOfSelected = MainDbProvider.getColumnIndex(listCol, "Selected");
        int _cursorIndexOfCode = MainDbProvider.getColumnIndex(listCol, "Code");
        int _cursorIndexOfBirthDate = MainDbProvider.getColumnIndex(listCol, "BirthDate");
        int _cursorIndexOfAddress = MainDbProvider.getColumnIndex(listCol, "Address");
        int _cursorIndexOfEmail = MainDbProvider.getColumnIndex(listCol, "Email");
        int _cursorIndexOfComment = MainDbProvider.getColumnIndex(listCol, "Comment");
        int _cursorIndexOfOrganizationName = MainDbProvider.getColumnIndex(listCol, "OrganizationName");
        // The model is created only when a row exists; the steps before this only resolve column
        // positions.
        _result = new EmployeeEntity();
        if (cursor.isNull(_cursorIndexOfEmployeeID)) {
          _result.mEmployeeID = null;
        } else {
          _result.mEmployeeID = cursor.getString(_cursorIndexOfEmployeeID);
        }
        if (cursor.isNull(_cursorIndexOfOrganizationID)) {
          _result.mOrganizationID = null;
        } else {
          _result.mOrganizationID = cursor.getString(_cursorIndexOfOrganizationID);
        }
        if (cursor.isNull(_cursorIndexOfEmployeeName)) {
          _result.mName = null;
        } else {
          _result.mName = cursor.getString(_cursorIndexOfEmployeeName);
        }
        if (cursor.isNull(_cursorIndexOfPositionID)) {
          _result.mPositionID = null;
        } else {
          _result.mPositionID = cursor.getString(_cursorIndexOfPositionID);
        }
        if (cursor.isNull(_cursorIndexOfPositionName)) {
          _result.mPositionName = null;
        } else {
          _result.mPositionName = cursor.getString(_cursorIndexOfPositionName);
        }
        if (cursor.isNull(_cursorIndexOfDepartmentID)) {
          _result.mDepartmentID = null;
        } else {
          _result.mDepartmentID = cursor.getString(_cursorIndexOfDepartmentID);
        }
        if (cursor.isNull(_cursorIndexOfDepartmentName)) {
          _result.mDepartmentName = null;
        } else {
          _result.mDepartmentName = cursor.getString(_cursorIndexOfDepartmentName);
        }
        if (cursor.isNull(_cursorIndexOfCellPhone)) {
          _result.mCellPhone = null;
        } else {
          _result.mCellPhone = cursor.getString(_cursorIndexOfCellPhone);
        }
        if (cursor.isNull(_cursorIndexOfWorkPhone)) {
          _result.mWorkPhone = null;
        } else {
          _result.mWorkPhone = cursor.getString(_cursorIndexOfWorkPhone);
        }
        // Same flag conversion as the ResultSet iterator: a stored 1 gives true and 0 gives false.
        final long _tmp;
        _tmp = cursor.getLong(_cursorIndexOfMakeDecisions);
        _result.mMakeDecisions = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = cursor.getLong(_cursorIndexOfSelected);
        _result.mSelected = _tmp_1 != 0;
        if (cursor.isNull(_cursorIndexOfCode)) {
          _result.mCode = null;
        } else {
          _result.mCode = cursor.getString(_cursorIndexOfCode);
        }
        if (cursor.isNull(_cursorIndexOfBirthDate)) {
          _result.mBirthDate = null;
        } else {
          _result.mBirthDate = cursor.getDouble(_cursorIndexOfBirthDate);
        }
        if (cursor.isNull(_cursorIndexOfAddress)) {
          _result.mAddress = null;
        } else {
          _result.mAddress = cursor.getString(_cursorIndexOfAddress);
        }
        if (cursor.isNull(_cursorIndexOfEmail)) {
          _result.mEmail = null;
        } else {
          _result.mEmail = cursor.getString(_cursorIndexOfEmail);
        }
        if (cursor.isNull(_cursorIndexOfComment)) {
          _result.mComment = null;
        } else {
          _result.mComment = cursor.getString(_cursorIndexOfComment);
        }
        if (cursor.isNull(_cursorIndexOfOrganizationName)) {
          _result.mOrganizationName = null;
        } else {
          _result.mOrganizationName = cursor.getString(_cursorIndexOfOrganizationName);
        }
      } else {
        _result = null;
      }
      return _result;
    }
    finally {
      // Closes the cursor whether mapping succeeded or threw. This method needs that because,
      // unlike getEmployeeEntitys, it hands back no object the caller could close later.
      if(cursor != null) {cursor.close();}
    }
  }
}
