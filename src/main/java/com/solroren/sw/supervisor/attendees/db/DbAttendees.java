/*
 * Builds and runs the SQLite statements behind attendee (decision maker) screens: the filtered
 * attendee list, a single attendee, the attendees of one event, the outlet and attendee filter
 * lists, and saving or clearing an event's attendee selection in tblEventItems. SQL is assembled
 * from string templates whose bracketed placeholders are swapped with String.replace. AttendeesCmd
 * and EventAttendeesCmd keep the built statement, so update must run before getItems; the
 * constructors always call it. Values quoted in SQL go through escapeLiteral, while search, sort
 * and filter fragments are inserted as given.
 */
package com.solroren.sw.supervisor.attendees.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeDao;
import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventAttendeesAndSessionsModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.Calendar;
import java.util.List;

public class DbAttendees
{
	//language=SQL
	private static final String SQL_DATA_FILTER = " AND julianday( strftime('%Y', [startDate])||'-'|| strftime('%m', dm.Birthday)||'-'|| strftime('%d', dm.Birthday) )"
			+ " >= julianday(date([startDate]))"
			+ " AND julianday( strftime('%Y', [endDate])||'-'|| strftime('%m', dm.Birthday)||'-'|| strftime('%d', dm.Birthday) )"
			+ " <= julianday(date([endDate])) ";
	
	/**
	 * WHERE 1=1 lets every inserted fragment begin with AND. The LEFT JOIN gives one row per
	 * outlet link so the outlet filter can test dmb.Ol_Id, and GROUP BY folds those rows back to
	 * one per decision maker.
	 */
	private static final String SQL_ATTENDEES = "SELECT"
			+ " dm.DecisionMakerId DecisionMakerId,"
			+ " dm.Name Name,"
			+ " dm.ShortName ShortName,"
			+ " ifnull(dm.WorkPhone,'') WorkPhone,"
			+ " ifnull(dm.MobilePhone,'') MobilePhone,"
			+ " ifnull(dm.Email,'') Email,"
			+ " ifnull(dm.HomeAddress,'') HomeAddress,"
			+ " ifnull(strftime('%d.%m.%Y',dm.Birthday),'') Birthday,"
			+ " dmc.Name Classification,"
			+ " ifnull(dm.WorkingDays,'') "
			+ " WorkingDays,"
			+ " stereotype.Name Stereotype,"
			+ " role.Name Role,"
			+ " spec.Name Speciality,"
			+ " cat.Name Category,"
			+ " segm.Name Segment,"
			+ " ProfessionalNeed ProfessionalNeed,"
			+ " Comments Comments,"
			+ " strftime('%H:%M',dm.WorkingTimeBegin) WorkingTimeBegin,"
			+ " strftime('%H:%M',dm.WorkingTimeEnd) WorkingTimeEnd"
			+ " FROM tblDecisionMakers dm"
			+ " LEFT JOIN tblDecisionMakerByOutlet dmb "
			+ "ON dmb.DecisionMakerId = dm.DecisionMakerId"
			+ " INNER JOIN tblDMClassification dmc ON dmc.DMClassificationId = dm.DMClassificationId"
			+ " INNER JOIN tblDMStereotypes stereotype ON stereotype.StereotypeId = dm.StereotypeId"
			+ " INNER JOIN tblDMRoles role ON role.RoleId = dm.RoleId INNER JOIN tblDMSpecialities spec"
			+ " ON spec.SpecialityId = dm.SpecialityId"
			+ " INNER JOIN tblDMCategories cat ON cat.CategoryId = dm.CategoryId"
			+ " INNER JOIN tblDMSegments segm ON segm.SegmentId = dm.SegmentId"
			+ " WHERE 1=1" //DO NOT REMOVE THIS!!!
			+ " AND dm.Status <> 9 [search]"
			+ " [$$filter$$]" //OUTLET FILTER IS HERE
			+ " GROUP BY dm.DecisionMakerId"
			+ " [sortOrder] ";//[search] AND [sortOrder] ARE HERE
	
	/**
	 * ItemTypeId=1 marks attendee rows in tblEventItems, as in every tblEventItems statement here.
	 * [group_by] is filled only when no filter is set.
	 */
	private static final String SQL_EVENT_ATTENDEES = "SELECT"
			+ " ei.ItemId DecisionMakerId,"
			+ " dm.Name,"
			+ " strftime('%d.%m.%Y', dm.Birthday) Birthday,"
			+ " dmb.Ol_Id Ol_Id"
			+ " FROM tblEventItems ei"
			+ " INNER JOIN tblDecisionMakers dm ON ei.ItemId = dm.DecisionMakerId"
			+ " LEFT JOIN tblDecisionMakerByOutlet dmb ON dmb.DecisionMakerId = dm.DecisionMakerId"
			+ " WHERE ei.EventId = '[event_id]'"
			+ " AND ei.ItemTypeId=1"
			+ " AND ei.Status <> 9"
			+ " [search]"
			+ " [$$filter$$]"
			+ " [group_by]"
			+ " [sortOrder] "; // [search] AND [sortOrder] ARE HERE
	
	//language=SQL
	private static final String SAVE_ATTENDEES_SELECTION = " SELECT "
			+ "'[itemId]' itemId, "
			+ "2 status ";
	
	//language=SQL
	private static final String SAVE_ATTENDEES = "INSERT OR REPLACE INTO tblEventItems"
			+ " (EventId, ItemTypeId, ItemId, Status) SELECT '[EventId]', 1, ItemId, Status"
			+ " FROM ( [itemIds] )";
	//language=SQL
	private static final String DELETE_ALL_ATTENDEES = "DELETE FROM tblEventItems"
			+ " WHERE EventId='[EventId]' AND ItemTypeId=1 AND Status=2";
	//language=SQL
	private static final String CANCEL_ALL_ATTENDEES = "UPDATE tblEventItems"
			+ " SET Status=9"
			+ " WHERE EventId='[EventId]' AND ItemTypeId=1 AND Status=2";

    //language=SQL
    private static final String SQL_FILTER_OUTLET_LIST = "SELECT"
            + " 0 FilterIntId, OLName FilterValue,OL_Id FilterStringId"
            + " FROM"
            + " ("
            + " SELECT o.OL_Id OL_Id,"
            + " CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END OLName"
            + " FROM tblDecisionMakerByOutlet dmo "
            + " INNER JOIN tblOutlets o ON o.OL_Id = dmo.Ol_Id"
            + " LEFT JOIN"
            + " (SELECT sum(pref_id=-15 and prefValue='1') useRealName"
            + " FROM tblPreferences"
            + " WHERE Pref_Id IN(-15,-16)"
            + " ) x "
            +" GROUP BY o.OL_Id"
            +" ORDER BY o.OLName COLLATE LOCALIZED"
            + " )";

    /**
     * Has no Status condition, so every decision maker is offered in the filter, with rowid as the
     * numeric id.
     */
    private static final String GET_ATTENDEES_FOR_FILTER =
            "SELECT rowid FilterIntId, "
                    + "(ShortName) FilterValue,(DecisionMakerId) FilterStringId "
                    + "FROM tblDecisionMakers "
                    + "ORDER BY ShortName COLLATE LOCALIZED ASC";

    //language=SQL
    private static final String GET_ATTENDEES = "SELECT"
			+ " dm.DecisionMakerId DecisionMakerId,"
			+ " dm.Name Name,"
			+ " dm.ShortName ShortName,"
			+ " ifnull(dm.WorkPhone,'') WorkPhone,"
			+ " ifnull(dm.MobilePhone,'') MobilePhone,"
			+ " ifnull(dm.Email,'') Email,"
			+ " ifnull(dm.HomeAddress,'') HomeAddress,"
			+ " ifnull(strftime('%d.%m.%Y',dm.Birthday),'') Birthday,"
			+ " dmc.Name Classification,"
			+ " ifnull(dm.WorkingDays,'') WorkingDays,"
			+ " stereotype.Name Stereotype,"
			+ " role.Name Role,"
			+ " spec.Name Speciality,"
			+ " cat.Name Category,"
			+ " segm.Name Segment,"
			+ " ProfessionalNeed ProfessionalNeed,"
			+ " Comments Comments,"
			+ " strftime('%H:%M',dm.WorkingTimeBegin) WorkingTimeBegin,"
			+ " strftime('%H:%M',dm.WorkingTimeEnd) WorkingTimeEnd"
			+ " FROM tblDecisionMakers dm"
			+ " INNER JOIN tblDMClassification dmc ON dmc.DMClassificationId = dm.DMClassificationId"
			+ " INNER JOIN tblDMStereotypes stereotype ON stereotype.StereotypeId = dm.StereotypeId"
			+ " INNER JOIN tblDMRoles role ON role.RoleId = dm.RoleId INNER JOIN tblDMSpecialities spec"
			+ " ON spec.SpecialityId = dm.SpecialityId"
			+ " INNER JOIN tblDMCategories cat ON cat.CategoryId = dm.CategoryId"
			+ " INNER JOIN tblDMSegments segm ON segm.SegmentId = dm.SegmentId"
			+ " INNER JOIN (SELECT ItemId FROM tblEventItems WHERE EventId='[EventId]'"
			+ " AND ItemTypeId=1 AND Status="
			+ "2 ) s ON dm.DecisionMakerId=s.ItemId"
			+ " WHERE dm.Status <> 9 ";

	public static String[] getSearchProjection()
	{
		// Names the column that search conditions passed to these queries are expected to target.
		return new String[] { "dm.Name" };
	}
	private static String escapeLiteral(String value)
	{
		// Doubles single quotes so the value can sit inside a '...' literal, e.g. O'Neil becomes
		// O''Neil. A null value throws NullPointerException.
		return value.replace("'", "''");
	}

	public static List<AttendeeModel> getAttendeesCollection(String eventId)
	{
		return AttendeeDao.get()
				.getAttendeeModels(GET_ATTENDEES.replace("[EventId]", escapeLiteral(eventId)));
	}
	public static AttendeeModel getAttendee(String itemId)
	{
		// The single-id command uses the list template with an extra DecisionMakerId condition and
		// reads only one model.
		return new AttendeesCmd(itemId).getItem();
	}
	
	public static AttendeesCmd getAttendeesList(String searchCondition, String sortOrder,
			long selectedOutletId, Calendar[] selectedDate)
	{
		return new AttendeesCmd(searchCondition, sortOrder, selectedOutletId, selectedDate);
	}
	
	public static class AttendeesCmd
	{
		private String mSqlCmd;
		private StringBuilder mSqlFilterExpression;
		
		private AttendeesCmd(String attendeeId)
		{
			// -1L means no outlet filter, and every other argument is empty, leaving only the id
			// condition.
			update(null, null, -1L, null, null, null, attendeeId);
		}
		
		private AttendeesCmd(String searchCondition, String sortOrder,
				long selectedOutletId, Calendar[] selectedDate)
		{
			update(searchCondition, sortOrder, selectedOutletId, selectedDate, null, null);
		}
		
		/**
		 * Runs the statement built by the last update.
		 */
		public List<AttendeeModel> getItems()
		{
			return AttendeeDao.get().getAttendeeModels(mSqlCmd);
		}

		public AttendeeModel getItem()
		{
			return AttendeeDao.get().getAttendeeModel(mSqlCmd);
		}

		/**
		 * Delegates a syntax check of the built statement to MainDbProvider.
		 */
		public boolean validateSql()
		{
			return MainDbProvider.validateSql(mSqlCmd);
		}

		public void update(String searchCondition,
			String sortOrder,
			long selectedOutletId,
			Calendar[] selectedDate,
			String filterCondition1,
			String filterCondition2)
		{
			// Passes a null attendeeId, so calling this on a single-attendee command drops its id
			// condition.
			update(searchCondition, sortOrder, selectedOutletId, selectedDate, filterCondition1, filterCondition2, null);
		}
		
		public void update(String searchCondition,
				String sortOrder,
				long selectedOutletId,
				Calendar[] selectedDate,
				String filterCondition1,
				String filterCondition2,
				String attendeeId)
		{
			// Null inputs become empty strings so the placeholders vanish instead of printing
			// "null".
			String search  = (searchCondition == null) ? "" : searchCondition;
			String filter1 = (filterCondition1 == null) ? "" : filterCondition1;
			String filter2 = (filterCondition2 == null) ? "" : filterCondition2;
			String sort    = sortOrder == null ? "" : " ORDER BY " + sortOrder;
			// -1L is the "any outlet" value, and any other id is compared as a numeric literal.
			String outlet  = (selectedOutletId == -1L) ? "" : "AND dmb.Ol_Id =  " + Long.toString(selectedOutletId);
			String id      = attendeeId == null ? "" : " AND dm.DecisionMakerId = '[id]' ".replace("[id]", escapeLiteral(attendeeId));

			String brDate = "";
			// A date filter is applied only when exactly two bounds are given; any other length or
			// null skips it.
			if (selectedDate != null && selectedDate.length == 2)
			{
				double jdFrom = JulianDay.dateToJulianDay(selectedDate[0]);
				double jdTo   = JulianDay.dateToJulianDay(selectedDate[1]);
				brDate = SQL_DATA_FILTER.replace("[startDate]", Double.toString(jdFrom)).replace("[endDate]", Double.toString(jdTo));
			}

			// Each fragment is either empty or starts with AND, so extra filter conditions must
			// also start with AND to follow the WHERE clause. Empty parts just leave spaces.
			mSqlFilterExpression = new StringBuilder();
			mSqlFilterExpression
				.append(outlet).append(" ")
				.append(brDate).append(" ")
				.append(id).append(" ")
				.append(filter1).append(" ")
				.append(filter2);
			
			// The combined filter passes through FilterHelper.setupGps before it replaces
			// [$$filter$$].
			mSqlCmd = SQL_ATTENDEES.replace("[search]", search)
					.replace("[sortOrder]", sort)
					.replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()));
		}
		
		public String getFilter()
		{
			// Returns the filter fragment of the last update, before FilterHelper processing. It
			// is never null after construction.
			return mSqlFilterExpression.toString();
		}
	}

	//region Event Items
	public static EventAttendeesCmd getEventAttendeesList(String searchCondition,
	                                                      String sortOrder,
	                                                      String eventId,
	                                                      long selectedOutletId,
	                                                      Calendar[] selectedDate,
	                                                      String filterCondition1,
	                                                      String filterCondition2)
	{
		return new EventAttendeesCmd(searchCondition, sortOrder, eventId, selectedOutletId, selectedDate, filterCondition1, filterCondition2);
	}

	/**
	 * Works like AttendeesCmd but over the items of one event, with no single-attendee lookup.
	 */
	public static class EventAttendeesCmd
	{
		private String mSqlCmd;
		private StringBuilder mSqlFilterExpression;

		private EventAttendeesCmd(String searchCondition, String sortOrder, String eventId,
		                          long selectedOutletId, Calendar[] selectedDate,
		                          String filterCondition1, String filterCondition2)
		{
			update(searchCondition, sortOrder, eventId, selectedOutletId, selectedDate, filterCondition1, filterCondition2);
		}

		public List<EventAttendeesAndSessionsModel> getItems()
		{
			// Rows are read through EventDao as EventAttendeesAndSessionsModel.
			return EventDao.get().getEventAttendeesAndSessionsModels(mSqlCmd);
		}

		public void update(String searchCondition, String sortOrder, String eventId,
		                   long selectedOutletId, Calendar[] selectedDate,
		                   String filterCondition1, String filterCondition2)
		{
			String sqlFilterCondition1 = (filterCondition1 == null) ? "" : filterCondition1;
			String sqlFilterCondition2 = (filterCondition2 == null) ? "" : filterCondition2;
			String sqlSearchCondition  = (searchCondition == null) ? "" : searchCondition;
			String sqlSortOrderClause  = (sortOrder == null) ? "" : " ORDER BY " + sortOrder;
			// The same -1L "any outlet" value as in AttendeesCmd.
			String dmOutletClause      = (selectedOutletId == -1L) ? "" : "AND dmb.Ol_Id =  " + Long.toString(selectedOutletId);

			String sqlFilterDataPeriod = "";
			// Date bounds need exactly two entries, otherwise no period filter is added.
			if (selectedDate != null && selectedDate.length == 2)
			{
				double jdFrom = JulianDay.dateToJulianDay(selectedDate[0]);
				double jdTo   = JulianDay.dateToJulianDay(selectedDate[1]);
				sqlFilterDataPeriod = SQL_DATA_FILTER.replace("[startDate]", Double.toString(jdFrom)).replace("[endDate]", Double.toString(jdTo));
			}

			mSqlFilterExpression = new StringBuilder();
			mSqlFilterExpression
					.append(dmOutletClause)
					.append(" ").append(sqlFilterDataPeriod)
					.append(" ").append(sqlFilterCondition1)
					.append(" ").append(sqlFilterCondition2);

			// Group by item only when no filter conditions are set
			String groupByClause = TextUtils.isEmpty(dmOutletClause + sqlFilterDataPeriod + sqlFilterCondition1 + sqlFilterCondition2) ? "GROUP BY ei.ItemId" : "";

			// With a filter present no GROUP BY is added, so each matching outlet link of an
			// attendee yields its own row. The search condition does not count as a filter here.
			// The event id is escaped because the template quotes it.
			mSqlCmd = SQL_EVENT_ATTENDEES.replace("[search]", sqlSearchCondition)
			                             .replace("[sortOrder]", sqlSortOrderClause)
			                             .replace("[event_id]", escapeLiteral(eventId))
			                             .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
			                             .replace("[group_by]", groupByClause);
		}
	}
	//endregion

	private static List<ListItemValueModel> getListItemValueModelList(String sql)
	{
		// Both filter queries return FilterIntId, FilterValue and FilterStringId columns, which
		// FiltersDao maps to ListItemValueModel through its constructor.
		return FiltersDao.get()
				.getListItemValueModels(sql)
				.asList(ListItemValueModel::new);
	}
	
	public static List<ListItemValueModel> getFilterOutletList()
	{
		return getListItemValueModelList(SQL_FILTER_OUTLET_LIST);
	}
	
	public static List<ListItemValueModel> getAttendeesForFilter()
	{
		return getListItemValueModelList(GET_ATTENDEES_FOR_FILTER);
	}
	
    public static boolean validateProductListQuery(String search)
    {
	    // Builds an attendee command carrying only the search condition and reports whether the
	    // resulting SQL is valid.
	    return new AttendeesCmd(search, null, -1L, null).validateSql();
    }
	
	/**
	 * Save Items of concrete event
	 */
	public static void saveAttendees(EventModel event)
	{
		// The selected attendee ids are the keys of the event's attendee map.
		String[] itemIds = event.getAttendees().keySet().toArray(
				new String[event.getAttendees().size()]);
		StringBuilder itemIdsSql = new StringBuilder();

		// Existing selections are cleared before reinserting, so the same ids can be saved again
		// without piling up. A new event's rows are deleted; otherwise they are marked 9.
		// Reversing the order would wipe the rows just written.
		MainDbProvider.execSQL(
			(SyncStatusFlag.isNew(event.mSyncStatus) ?
				DELETE_ALL_ATTENDEES : CANCEL_ALL_ATTENDEES).replace("[EventId]",
				escapeLiteral(event.mEventId)));
		
		// With an empty selection only the clearing statement runs.
		if (itemIds.length > 0)
		{
			// A separator follows every id but the last. For ids A and B this gives "SELECT 'A'
			// itemId, 2 status UNION ALL SELECT 'B' itemId, 2 status".
			int i = 0, l = itemIds.length;
			for (String id : itemIds)
			{
				itemIdsSql.append(SAVE_ATTENDEES_SELECTION.replace("[itemId]", escapeLiteral(id)));
				if (i++ != l - 1)
					itemIdsSql.append(" UNION ALL ");
            }
            // All selected ids are written in one INSERT OR REPLACE with ItemTypeId 1.
            String itemIdsSqlStatement = SAVE_ATTENDEES.replace("[EventId]", escapeLiteral(event.mEventId))
                    .replace("[itemIds]", itemIdsSql.toString());
            MainDbProvider.execSQL(itemIdsSqlStatement);
        }

    }
	/**
	 * delete all selection
	 */
	public static void cancelAllAttendees(EventModel event)
	{
		// Rows are deleted only when mSyncStatus is non-zero and DbSession reports the event as
		// not executed. In every other case they are kept and marked 9. This test differs from the
		// SyncStatusFlag.isNew test in saveAttendees.
		MainDbProvider.execSQL(
				(event.mSyncStatus != 0 && !DbSession.isEventExecuted(event.mEventId)
				? DELETE_ALL_ATTENDEES
				: CANCEL_ALL_ATTENDEES).replace("[EventId]", escapeLiteral(event.mEventId)));
	}
	
}
