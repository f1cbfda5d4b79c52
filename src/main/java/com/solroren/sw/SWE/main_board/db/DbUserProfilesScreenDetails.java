/*
 * Reads start-page settings and today's time tracking from the local database through
 * MainDbProvider, using fixed SQL and no parameters. The two boolean checks compare a single long
 * from the query with zero. The two list methods read column 0 of each row as a String. The rows
 * come from the enabled, non-zero entries of the screen-details table, with names upper-cased.
 */
package com.solroren.sw.SWE.main_board.db;

import com.solroren.dbProviders.MainDbProvider;

import java.util.List;

public class DbUserProfilesScreenDetails {

    /**
     * Selects the WorkingDay entry under StartPage/Content/General, and only when its Value is
     * non-zero.
     */
    private static final String SQL_HAS_WORK_DAY =
            "SELECT d.DetailID " +
            "  FROM tblMobileModuleUserProfilesScreenDetails d " +
            " WHERE d.Group1Name = 'StartPage' " +
            "   AND d.Group2Name = 'Content' " +
            "   AND d.Group3Name = 'General' " +
            "   AND d.Value <> 0 " +
            "   AND d.DetailName = 'WorkingDay'";

    /**
     * Matches a time-track row dated at the start of today in local time that already has a start
     * time.
     */
    private static final String SQL_IS_ENABLED =
                    "SELECT 1 FROM tblMobileModuleUserTimeTrack " +
                    " WHERE date = julianday('now','localtime','start of day')  " +
                    "   AND StartTime IS NOT NULL";

    /**
     * UNION merges the enabled General detail names, leaving out WorkingDay, with the literal
     * group name DIRECTORIES. It also removes duplicates, so DIRECTORIES appears at most once,
     * however many directory entries are enabled.
     */
    private static final String SQL_GET_DETAILS =
            "SELECT upper(d.DetailName) DetailName " +
            "  FROM tblMobileModuleUserProfilesScreenDetails d " +
            " WHERE d.Group1Name = 'StartPage' " +
            "   AND d.Group2Name = 'Content' " +
            "   AND d.Group3Name = 'General' " +
            "   AND d.Value <> 0 " +
            "   AND d.DetailName <> 'WorkingDay' " +
            " UNION " +
            "SELECT UPPER(d.Group3Name) DetailName " +
            "  FROM tblMobileModuleUserProfilesScreenDetails d " +
            " WHERE d.Group1Name = 'StartPage' " +
            "   AND d.Group2Name = 'Content' " +
            "   AND d.Group3Name = 'Directories' " +
            "   AND d.Value <> 0";

    /**
     * Unlike the other queries, this one does not filter on Group1Name or Group2Name. Any enabled
     * Directories entry counts, sorted by DetailOrder.
     */
    private static final String SQL_GET_DIRECTORIES =
            "SELECT upper(d.DetailName) DetailName " +
            "  FROM tblMobileModuleUserProfilesScreenDetails d " +
            " WHERE d.Value <> 0 " +
            "   AND d.Group3Name = 'Directories'" +
            "ORDER BY d.DetailOrder";

    /**
     * True only when the long returned for the WorkingDay query is positive.
     */
    public static boolean hasWorkDay() {
        return MainDbProvider.queryForLong(SQL_HAS_WORK_DAY) > 0;
    }

    public static boolean isEnabled() {
        return MainDbProvider.queryForLong(SQL_IS_ENABLED) > 0;
    }

    public static List<String> getProfilesDetailsList() {
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), SQL_GET_DETAILS);
    }

    public static List<String> getDirectoriesList() {
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), SQL_GET_DIRECTORIES);
    }
}
