/*
 * Stores coordinate requests by session in the eventCoordStack table, each with a start time Stime
 * in epoch seconds, a Timeout in seconds and optional Lat and Lng. replace writes or refreshes a
 * session's row and keeps the Stime and Timeout it already had. getReadyCoordinates reads back the
 * rows of the given sessions that already hold both coordinates. The other queries are abstract
 * here and are implemented by EventCoordStackDao_Impl, which passes the same RoomDatabase to the
 * constructor. replace compiles its statement through SettingsDb.get(), while getReadyCoordinates
 * queries the injected database.
 */
package com.solroren.dbProviders.settings.eventCoordStack;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solroren.dbProviders.SettingsDb;

import java.util.ArrayList;
import java.util.List;

public abstract class EventCoordStackDao {

    /**
     * 30 days times 86400 seconds; deleteOldRequests in the Room implementation uses the same
     * number literally in its SQL.
     */
    private static final String SEC_IN_30_DAYS = "2592000";
    private static final long MSEC_IN_SEC = 1000;
    /**
     * Matches the Atime = -1 marker that updateTimeoutInStack writes and updateStartTimeInStack
     * looks for.
     */
    private static final int A_TIME_STOP_FLAG = -1;

    /**
     * Kept protected so subclasses share this handle; getReadyCoordinates runs its query on it.
     */
    protected final RoomDatabase __db;

    protected EventCoordStackDao(RoomDatabase database) {
        __db = database;
    }

    /**
     * Adds or replaces the request of the session. Stime and Timeout of an existing row are kept.
     */
    public long replace(final OutletCoordinates coordinates) {
        //Both coordinates are stored, or neither
        if (coordinates.mLatitude == null || coordinates.mLongitude == null) {
            // Example: latitude 55.7 with longitude null stores NULL in both Lat and Lng.
            coordinates.mLatitude = null;
            coordinates.mLongitude = null;
        }

        // Each of the three [ID] placeholders becomes ?1, so the single bind below fills the
        // inserted key and both lookup subqueries. Stime falls back to the current epoch seconds
        // only when the session has no row yet, and Atime is always reset to the local Julian day.
        String request = "REPLACE INTO eventCoordStack(SessionId,Stime,Atime,Timeout,Lat,Lng, OverwriteNotSyncedCoordinates, isFake, isFinish) " +
                "VALUES ([ID],IFNULL((SELECT Stime FROM eventCoordStack e WHERE SessionId=[ID]),strftime('%s','now')),julianday('now', 'localtime'), " +
                //Timeout is kept in seconds
                "IFNULL((SELECT Timeout FROM eventCoordStack e WHERE SessionId=[ID]),[TIMEOUT])," +
                "[LATITUDE],[LONGITUDE],[OVERWRITECOORDINATES],[ISFAKE],[ISFINISH])";
        // Only the session id is bound; the other values are pasted into the SQL text. Timeout is
        // converted from milliseconds with integer division, so 90000 becomes 90 and 1500 becomes
        // 1.
        request = request
                .replace("[ID]", "?1")
                .replace("[TIMEOUT]", String.valueOf(coordinates.mTimeout / MSEC_IN_SEC))
                .replace("[LATITUDE]", (coordinates.mLatitude == null ? "null" : coordinates.mLatitude.toString()))
                .replace("[LONGITUDE]", (coordinates.mLongitude == null ? "null" : coordinates.mLongitude.toString()))
                .replace("[OVERWRITECOORDINATES]", coordinates.mOverwriteNotSyncedCoordinates ? "1" : "0")
                .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0")
                .replace("[ISFINISH]", coordinates.mIsFinish ? "1" : "0");

        // The statement is compiled on SettingsDb.get(), not on __db.
        final SupportSQLiteStatement statement = SettingsDb.get().compileStatement(request);
        try {
            statement.bindString(1, String.valueOf(coordinates.mSessionId));
            // The result is SQLite's row id for the inserted row. REPLACE rewrites every other
            // column from this call's values.
            return statement.executeInsert();
        } finally {
            // An exception from close is printed and swallowed, so it cannot hide the result or an
            // exception from executeInsert.
            try {
                statement.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns only rows whose deadline Stime + Timeout is still ahead, with Timeout as the
     * remaining milliseconds.
     */
    public abstract List<OutletCoordinates> getActualRequests();

    /**
     * Has to run before updateStartTimeInStack, which only touches the rows this call marks.
     */
    public abstract int updateTimeoutInStack();

    public abstract int updateStartTimeInStack();

    public abstract int deleteReadyCoordinate(String id);

    /**
     * Deletes rows by the age of Stime alone, whether or not they hold coordinates.
     */
    public abstract int deleteOldRequests();

    //don't delete requests if there is GPS by chance
    public abstract int deleteIrrelevantRequests();

    /**
     * The ids are pasted unquoted into the IN list, and an empty call throws
     * ArrayIndexOutOfBoundsException at sessionIds[0].
     */
    public List<OutletCoordinates> getReadyCoordinates(String... sessionIds) {
        final StringBuilder queryBuilder = StringUtil.newStringBuilder();

        queryBuilder.append("SELECT SessionId, Atime, OverwriteNotSyncedCoordinates, Lat, Lng, isFake, isFinish," +
                " Timeout FROM eventCoordStack WHERE SessionId IN (");
        queryBuilder.append(sessionIds[0]);

        for (int i = 1; i < sessionIds.length; i++) {
            queryBuilder.append(',');
            queryBuilder.append(sessionIds[i]);
        }
        queryBuilder.append(')');
        // Rows with a NULL or empty-string coordinate are left out, so every returned item has
        // both mLatitude and mLongitude set.
        queryBuilder.append(" AND ifnull(Lat,'') != '' AND ifnull(Lng,'') != ''");

        // The query has no bind arguments, so it is acquired with a count of zero.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(queryBuilder.toString(), 0);

        final Cursor cursor = __db.query(statement);
        try {
            final int columnIdIndex = cursor.getColumnIndexOrThrow("SessionId");
            final int columnATimeIndex = cursor.getColumnIndexOrThrow("Atime");
            final int columnOverwriteNotSyncedCoordinatesIndex = cursor.getColumnIndexOrThrow("OverwriteNotSyncedCoordinates");
            final int columnLatituteIndex = cursor.getColumnIndexOrThrow("Lat");
            final int columnLongitudeIndex = cursor.getColumnIndexOrThrow("Lng");
            final int columnIsFake = cursor.getColumnIndexOrThrow("isFake");
            final int columnIsFinish = cursor.getColumnIndexOrThrow("isFinish");
            final int columnTimeout = cursor.getColumnIndexOrThrow("Timeout");

            final List<OutletCoordinates> result = new ArrayList<>(cursor.getCount());
            OutletCoordinates item;
            while (cursor.moveToNext()) {
                item = new OutletCoordinates();
                item.mSessionId = cursor.getString(columnIdIndex);
                // Atime holds the Julian day that replace wrote.
                item.mATime = cursor.getDouble(columnATimeIndex);
                item.mOverwriteNotSyncedCoordinates = cursor.getInt(columnOverwriteNotSyncedCoordinatesIndex) != 0;
                if (cursor.isNull(columnLatituteIndex)) {
                    item.mLatitude = null;
                } else {
                    item.mLatitude = cursor.getDouble(columnLatituteIndex);
                }
                if (cursor.isNull(columnLongitudeIndex)) {
                    item.mLongitude = null;
                } else {
                    item.mLongitude = cursor.getDouble(columnLongitudeIndex);
                }
                item.mIsFake = cursor.getInt(columnIsFake) != 0;
                item.mIsFinish = cursor.getInt(columnIsFinish) != 0;
                // Unlike getActualRequests, this is the Timeout column as stored, in seconds, not
                // the remaining milliseconds.
                item.mTimeout = cursor.getLong(columnTimeout);

                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            // Releasing returns the query object to Room's shared pool once the cursor is closed.
            statement.release();
        }
    }
}
