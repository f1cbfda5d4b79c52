/*
 * Keeps one row per supervisor session in tblSessionSneak with the counted start and end times,
 * their hashes and the time zone at each point. createSneakTable must have run before the first
 * write. The start insert creates the row, and the finish update only fills its end columns.
 */
package com.solroren.sw.SWE.time_keeper;

import com.solroren.dbProviders.MainDbProvider;

import java.util.TimeZone;

/**
 * <p>
 * Start and end of a supervisor's session as the time keeper counts them (tblSessionSneak)
 * </p>
 */
public class DbTimeSneakSession {

	private DbTimeSneakSession() {
	}

	static void createSneakTable() {
		MainDbProvider.execSQL("create table if not exists tblSessionSneak(SessionId guidchar, EventId guidchar, StartTime bigint, "
				+ "StartDetails nvarchar(255), StartTimeZoneName varchar(255), StartTimeZoneOffset bigint, EndTime bigint, "
				+ "EndDetails nvarchar(255), EndTimeZoneName varchar(255), EndTimeZoneOffset bigint, primary key(SessionId))");
	}

	/**
	 * Insert or replace on SessionId, so starting the same session again overwrites the whole row
	 * and clears any end already stored.
	 */
	static void addStartSneak(String sessionId, String eventId, long time, String hash, TimeZone timeZone) {
		MainDbProvider.execSQL("insert or replace into tblSessionSneak(SessionId, EventId, StartTime, StartDetails, "
				+ "StartTimeZoneName, StartTimeZoneOffset) values(?, ?, ?, ?, ?, ?)",
				sessionId, eventId, time, hash, timeZone.getID(), (long) timeZone.getOffset(time));
	}

	/**
	 * Changes nothing when the session was never started or was cancelled. The offset is the
	 * zone's offset in milliseconds at that time, daylight saving included.
	 */
	static void setFinishSneak(String sessionId, long time, String hash, TimeZone timeZone) {
		MainDbProvider.execSQL("update tblSessionSneak set EndTime = ?, EndDetails = ?, EndTimeZoneName = ?, "
				+ "EndTimeZoneOffset = ? where SessionId = ?",
				time, hash, timeZone.getID(), (long) timeZone.getOffset(time), sessionId);
	}

	/**
	 * Removes the whole row, start and end together.
	 */
	public static void cancelSessionSneak(String sessionId) {
		MainDbProvider.execSQL("delete from tblSessionSneak where SessionId = ?", sessionId);
	}
}
