/*
 * Records and checks one user's working day in tblMobileModuleUserTimeTrack, keyed by the local
 * calendar day. Each write method runs a REPLACE INTO that rebuilds today's row from the stored
 * row, joined with LEFT JOIN, plus the new values. So start time, end time, start location and end
 * location can be saved in any order without erasing one another, and each write sets SyncStatus
 * to 1. The boolean methods test today's row or a start-page setting for a match, and getDay maps
 * today's row to a DayModel. Every user-bound statement takes the user from the first row of
 * tblMobileModuleUser and the date from SQLite julianday in local time.
 */
package com.solroren.sw.plugin.tracking.impl.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.collection.Column;

public class DbTimeLocation {

    /**
     * Today's row must have a start time. Work is allowed while now lies strictly between
     * StartTime and EndTime, or after StartTime when no end is set. Times are fractional Julian
     * days, so with a start at 08:00 and an end at 17:00, a check at 12:00 matches and one at
     * 17:30 does not.
     */
    private static final String IS_WORK_PERMITTED = "SELECT 1 " +
            "FROM tblMobileModuleUserTimeTrack mu " +
            "WHERE mu.Date=julianday('now','localtime','start of day')" +
            " AND mu.MobileModuleUserID=(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1)" +
            " AND mu.StartTime IS NOT NULL" +
            " AND (" +
            " (mu.StartTime<julianday('now','localtime') AND mu.EndTime>julianday('now','localtime'))" +
            " OR (julianday('now','localtime')>mu.StartTime AND mu.EndTime IS NULL)" +
            ")";

    /**
     * Matches once a start time has been saved for today, whether or not the day has ended.
     */
    private static final String CHECK_EXISTING_START_TIME = "SELECT 1 " +
            "FROM tblMobileModuleUserTimeTrack mu " +
            "WHERE mu.Date=julianday('now','localtime','start of day')" +
            " AND mu.MobileModuleUserID=(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1)" +
            " AND mu.StartTime IS NOT NULL";

    /**
     * Matches once an end time has been saved for today; it does not require a start time.
     */
    private static final String CHECK_EXISTING_END_TIME  = "SELECT 1 " +
            "FROM tblMobileModuleUserTimeTrack mu " +
            "WHERE mu.Date=julianday('now','localtime','start of day')" +
            " AND mu.MobileModuleUserID=(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1)" +
            " AND mu.EndTime IS NOT NULL";

    /**
     * Looks only at the WorkingDay start-page detail and matches when such a row has a nonzero
     * Value; it is tied to neither a user nor a date.
     */
    private static final String DISPLAY_WORKING_DAY = "SELECT 1" +
            " FROM tblMobileModuleUserProfilesScreenDetails d" +
            " WHERE d.Group1Name = 'StartPage'" +
            " AND d.Group2Name = 'Content'" +
            " AND d.Group3Name = 'General'" +
            " AND d.DetailName = 'WorkingDay'" +
            " AND d.Value <> 0 ";

    /**
     * The ss subquery always yields one row holding the user, today's date and the current moment.
     * The LEFT JOIN adds today's stored row if there is one; otherwise its columns are NULL. Only
     * EndTime comes from ss, and every other column is copied back. REPLACE removes a row that
     * conflicts on a unique constraint before inserting, so which row gets replaced depends on the
     * table's keys.
     */
    private static final String SAVE_DAY_ENDING_TIME =
            "REPLACE INTO tblMobileModuleUserTimeTrack" +
                    " (MobileModuleUserID, Date, StartTime, StartLatitude, StartLongitude, EndTime, EndLatitude, EndLongitude, SyncStatus )" +
                    " SELECT ss.MobileModuleUserID, ss.Date, mu.StartTime, mu.StartLatitude, mu.StartLongitude, ss.EndTime, mu.EndLatitude, mu.EndLongitude," +
                    " 1" +
                    " FROM (SELECT (SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) MobileModuleUserID," +
                    " julianday('now','localtime','start of day') Date," +
                    " julianday('now', 'localtime') EndTime) ss" +
                    " LEFT JOIN tblMobileModuleUserTimeTrack mu" +
                    " ON mu.MobileModuleUserID = ss.MobileModuleUserID AND mu.Date = ss.Date";

    /**
     * Same shape as the end-time statement, but only StartTime takes the current moment, so
     * calling it again overwrites an earlier start.
     */
    private static final String SAVE_DAY_STARTING_TIME =
            "REPLACE INTO tblMobileModuleUserTimeTrack" +
                    " (MobileModuleUserID, Date, StartTime, StartLatitude, StartLongitude, EndTime, EndLatitude, EndLongitude, SyncStatus )" +
                    " SELECT ss.MobileModuleUserID, ss.Date, ss.StartTime, mu.StartLatitude, mu.StartLongitude, mu.EndTime, mu.EndLatitude, mu.EndLongitude," +
                    "1" +
                    " FROM (SELECT (SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) MobileModuleUserID," +
                    " julianday('now','localtime','start of day') Date," +
                    " julianday('now', 'localtime') StartTime) ss" +
                    " LEFT JOIN tblMobileModuleUserTimeTrack mu" +
                    " ON mu.MobileModuleUserID = ss.MobileModuleUserID AND mu.Date = ss.Date";

    /**
     * [StartLatitude] and [StartLongitude] are text placeholders, not SQL parameters.
     * saveDayStartingLocation substitutes the numbers before execution, so this template is never
     * run as it stands.
     */
    private static final String SAVE_DAY_STARTING_LOCATION =
            "REPLACE INTO tblMobileModuleUserTimeTrack" +
                    " (MobileModuleUserID, Date, StartTime, StartLatitude, StartLongitude, EndTime, EndLatitude, EndLongitude, SyncStatus )" +
                    " SELECT ss.MobileModuleUserID, ss.Date, mu.StartTime, ss.StartLatitude, ss.StartLongitude, mu.EndTime, mu.EndLatitude, mu.EndLongitude," +
                    " 1" +
                    " FROM (SELECT (SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) MobileModuleUserID," +
                    " julianday('now','localtime','start of day') Date," +
                    " [StartLatitude] StartLatitude," +
                    " [StartLongitude] StartLongitude) ss" +
                    " LEFT JOIN tblMobileModuleUserTimeTrack mu" +
                    " ON mu.MobileModuleUserID = ss.MobileModuleUserID AND mu.Date = ss.Date";

    /**
     * Mirror of the starting-location template for the end coordinates; both times and the start
     * coordinates are carried over from today's row.
     */
    private static final String SAVE_DAY_ENDING_LOCATION =
            "REPLACE INTO tblMobileModuleUserTimeTrack" +
                    " (MobileModuleUserID, Date, StartTime, StartLatitude, StartLongitude, EndTime, EndLatitude, EndLongitude, SyncStatus )" +
                    " SELECT ss.MobileModuleUserID, ss.Date, mu.StartTime, mu.StartLatitude, mu.StartLongitude, mu.EndTime, ss.EndLatitude, ss.EndLongitude," +
                    " 1" +
                    " FROM (SELECT (SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) MobileModuleUserID," +
                    " julianday('now','localtime','start of day') Date," +
                    " [EndLatitude] EndLatitude," +
                    " [EndLongitude] EndLongitude) ss" +
                    " LEFT JOIN tblMobileModuleUserTimeTrack mu" +
                    " ON mu.MobileModuleUserID = ss.MobileModuleUserID AND mu.Date = ss.Date";

    public static void saveDayStartingTime() {
        MainDbProvider.execSQL(SAVE_DAY_STARTING_TIME);
    }

    public static void saveDayEndingTime() {
        MainDbProvider.execSQL(SAVE_DAY_ENDING_TIME);
    }

    public static void saveDayStartingLocation(double starting_latitude, double starting_longitude) {
        // String.valueOf renders the double in Java's format, for example 41.0082 becomes the text
        // 41.0082, and that literal lands directly in the ss select list.
        String saveDayStartingLocation = SAVE_DAY_STARTING_LOCATION.replace("[StartLatitude]", String.valueOf(starting_latitude)).replace("[StartLongitude]", String.valueOf(starting_longitude));
        MainDbProvider.execSQL(saveDayStartingLocation);
    }

    public static void saveDayEndingLocation(double ending_latitude, double ending_longitude) {
        String saveDayEndingLocation = SAVE_DAY_ENDING_LOCATION.replace("[EndLatitude]", String.valueOf(ending_latitude)).replace("[EndLongitude]", String.valueOf(ending_longitude));
        MainDbProvider.execSQL(saveDayEndingLocation);
    }

    public static boolean isWorkPermitted() {
        // Hands the query to MainDbProvider.hasRows; SELECT 1 only signals that a row exists, and
        // no column value is read.
        return MainDbProvider.hasRows(IS_WORK_PERMITTED);
    }

    public static boolean isStartTimeExisting() {
        return MainDbProvider.hasRows(CHECK_EXISTING_START_TIME);
    }

    public static boolean isEndTimeExisting() {
        return MainDbProvider.hasRows(CHECK_EXISTING_END_TIME);
    }

    public static boolean displayWorkingDay() {
        return MainDbProvider.hasRows(DISPLAY_WORKING_DAY);
    }

    /**
     * Selects today's row for the first user, with exactly the six column names that DayModel
     * reads.
     */
    public static final String GET_DAY = "SELECT tt.StartTime," +
            " tt.StartLatitude," +
            " tt.StartLongitude," +
            " tt.EndTime," +
            " tt.EndLatitude," +
            " tt.EndLongitude" +
            " FROM tblMobileModuleUserTimeTrack tt" +
            " WHERE tt.Date = julianday('now','localtime','start of day')" +
            " AND tt.MobileModuleUserID = (SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1)";

    public static class DayModel {
        @Column(name = "StartTime")
        public double mStartTime;
        @Column(name = "StartLatitude")
        public double mStartLatitude;
        @Column(name = "StartLongitude")
        public double mStartLongitude;
        @Column(name = "EndTime")
        public double mEndTime;
        @Column(name = "EndLatitude")
        public double mEndLatitude;
        @Column(name = "EndLongitude")
        public double mEndLongitude;

        /**
         * Reads each column by name, so GET_DAY must keep these exact names; Cursor.getColumnIndex
         * returns -1 for a name the result lacks.
         */
        public DayModel(Cursor cursor) {
            mStartTime = cursor.getDouble(cursor.getColumnIndex("StartTime"));
            mStartLatitude = cursor.getDouble(cursor.getColumnIndex("StartLatitude"));
            mStartLongitude = cursor.getDouble(cursor.getColumnIndex("StartLongitude"));
            mEndTime = cursor.getDouble(cursor.getColumnIndex("EndTime"));
            mEndLatitude = cursor.getDouble(cursor.getColumnIndex("EndLatitude"));
            mEndLongitude = cursor.getDouble(cursor.getColumnIndex("EndLongitude"));
        }
    }

    public static DayModel getDay() {
        // DayModel::new is passed to MainDbProvider.queryFor as the mapper that builds a DayModel
        // from the cursor.
        return MainDbProvider.queryFor(DayModel::new, GET_DAY);
    }

}
