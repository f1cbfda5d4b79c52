/*
 * Keeps the outlet-filter selections in a temporary SQLite table, outletFilterSubjects, and builds
 * the SQL that reads and changes them. recreateFilterTable has to run first, since every query
 * here targets that table. Type lists and item lists are read through SyncDao with queries filled
 * in by string replacement. updateSubject and updateMapSubject rewrite the checked state inside
 * one transaction and set isChanged on the rows they touch. Subclasses implement sendRequest,
 * report progress through the IRequestListener stored by setOnRequestListener, and can use the
 * protected save and change-tracking SQL.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.synchronization.SubjectModel;
import com.solroren.dbProviders.mainDb.synchronization.SubjectTypeModel;
import com.solroren.dbProviders.mainDb.synchronization.SyncDao;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.synchronization.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The static helpers work on the shared table directly and need no instance; only sendRequest and
 * the listener belong to an object.
 */
public abstract class OLDataProxy {

    /**
     * Subject type ids for geography and org structure; SQL_GET_SUBJECT_TYPES lists both with
     * ShowCount 0, while every other type gets 1.
     */
    public static final int KEY_GEOGRAPHY = 15;
    public static final int KEY_ORG_STRUCTURE = 17;
    /**
     * Subject types of map-filter rows; updateMapSubject unchecks all three before adding one, so
     * one map shape is checked at a time.
     */
    public static final String RECT_FILTER_SUBJECT_TYPE = "1002";
    public static final String LINE_FILTER_SUBJECT_TYPE = "1003";
    public static final String CIRCLE_FILTER_SUBJECT_TYPE = "1001";

    /**
     * Rows of one subject type for a list screen, with [subjectType] and [SEARCH] filled by
     * DbSubjectsListCmd.update; the '<empty_list_marker>' row is skipped so it never shows as an
     * item.
     */
    private static final String SQL_GET_SUBJECT_ITEMS =
            "SELECT cast(subjId AS int) Id, subjName Name, isChecked IsChecked " +
                    "FROM outletFilterSubjects " +
                    "WHERE subjType=[subjectType] AND subjId!='<empty_list_marker>' [SEARCH] " +
                    "ORDER BY Name COLLATE LOCALIZED";
    /**
     * Builds a fixed set of type ids and labels, then adds IsLoaded (any row of that type exists)
     * and SelectedCount (checked rows of that type). A type holding a '<empty_list_marker>' row is
     * left out entirely. [loaded] keeps either loaded or not-yet-loaded types, so a type with only
     * normal rows is listed when it is 1, and a type with no rows when it is 0.
     */
    private static final String SQL_GET_SUBJECT_TYPES =
            "SELECT TypeId, TypeName, EXISTS(SELECT 1 FROM outletFilterSubjects WHERE TypeId=subjType) IsLoaded," +
                    "(SELECT count(*) FROM outletFilterSubjects WHERE TypeId=subjType AND isChecked) SelectedCount," +
                    " ShowCount " +
                    "FROM ( " +
                    "SELECT 0 TypeId, '[LABEL_GROUPS]' TypeName, 1 ShowCount " +
                    "UNION ALL " +
                    "SELECT 1 TypeId, '[LABEL_TYPES]' TypeName, 1 ShowCount " +
                    " UNION ALL SELECT 2 TypeId, '[LABEL_SUBTYPES]' TypeName, 1 ShowCount " +
                    "UNION ALL " +
                    "SELECT 3 TypeId, '[LABEL_PROXIMITY]' TypeName, 1 ShowCount " +
                    "UNION ALL " +
                    "SELECT 4 TypeId, '[LABEL_ALT_CLASSIFICATION]' TypeName, 1 ShowCount " +
                    "UNION ALL " +
                    "SELECT 8 TypeId, '[LABEL_ACTIVITY_TYPES]' TypeName, 1 ShowCount " +
                    "UNION ALL " +
                    "SELECT 9 TypeId, '[LABEL_NETWORKS]' TypeName, 1 ShowCount " +
                    "UNION ALL " +
                    "SELECT 10 TypeId, '[LABEL_FORMATS]' TypeName, 1 ShowCount " +
                    "UNION ALL " +
                    "SELECT "+ KEY_GEOGRAPHY+" TypeId, '[LABEL_GEOGRAPHY]' TypeName, 0 ShowCount " +
                    "UNION ALL " +
                    "SELECT "+ KEY_ORG_STRUCTURE+" TypeId, '[LABEL_ORG_STRUCTURE]' TypeName, 0 ShowCount " +
                    ") " +
                    "WHERE NOT EXISTS(SELECT 1 FROM outletFilterSubjects WHERE TypeId=subjType AND subjId='<empty_list_marker>') " +
                    "AND IsLoaded=[loaded] ORDER BY TypeName COLLATE LOCALIZED";


    /**
     * Only rows that were checked are touched, so only they get isChanged=1.
     */
    private static final String SQL_RESET_CHECKED_SUBJECT_ITEMS =
            "UPDATE outletFilterSubjects SET isChecked=0, isChanged=1 " +
                    "WHERE subjType=[SUBJECT_TYPE_ID] AND isChecked!=0";

    /**
     * Checks every level-1 row of the type whatever its current state, marking each as changed.
     */
    private static final String SQL_SET_ALL_CHECKED_SUBJECT_ITEMS =
            "UPDATE outletFilterSubjects SET isChecked=1, isChanged=1 " +
                    "WHERE subjType=[SUBJECT_TYPE_ID] AND subjLevel=1";

    /**
     * The isChecked=0 guard makes a repeated id a no-op, so duplicates in the list change nothing
     * more.
     */
    private static final String SQL_CHECK_SUBJECT_ITEM =
            "UPDATE outletFilterSubjects SET isChecked=1, isChanged=1 " +
                    "WHERE subjType=[SUBJECT_TYPE_ID] AND subjId=[SUBJECT_ID] " +
                    "AND isChecked=0";

    /**
     * Positional parameters go in the listed column order: subjType, subjId, subjLevel, realLevel,
     * parentId, isChecked, subjName. isChanged takes its default 0.
     */
    protected static final String SQL_SAVE_SUBJECT_ITEM =
            "REPLACE INTO outletFilterSubjects (subjType, subjId, subjLevel, realLevel, parentId, isChecked, subjName) " +
                    "VALUES (?,?,?,?,?,?,?)";

    /**
     * [exportValue] must supply the seven listed columns in this same order.
     */
    protected static final String SQL_SAVE_SUBJECT_QUEUE_ITEM =
            "REPLACE INTO outletFilterSubjects (subjType, subjId, subjLevel, realLevel, parentId, isChecked, subjName) " +
                    "[exportValue] ";

    private static final String SQL_RESET_CHECKED_MAP_SUBJECT_ITEMS =
            "UPDATE outletFilterSubjects SET isChecked=0, isChanged=1 " +
                    "WHERE subjType IN ("+ CIRCLE_FILTER_SUBJECT_TYPE +"," + RECT_FILTER_SUBJECT_TYPE + "," + LINE_FILTER_SUBJECT_TYPE + ")";

    /**
     * Relies on the table's declared column order: subjType, subjId, subjLevel, parentId,
     * isChecked, subjName, isChanged, realLevel. The row is therefore checked, named 'map filter'
     * and flagged changed, and [SUBJECT_ID] sits inside quotes.
     */
    private static final String SQL_CHECK_MAP_SUBJECT_ITEM =
            "INSERT INTO outletFilterSubjects VALUES ([SUBJECT_TYPE_ID], '[SUBJECT_ID]', null, null, 1, 'map filter', 1, null)";

    /**
     * getMapFilter uses only the first row returned.
     */
    private static final String SQL_CHECKED_MAP_SUBJECT_ITEM =
            "SELECT subjId FROM outletFilterSubjects WHERE subjType IN (1001,1002,1003)" +
                    "AND isChecked!=0";

    /**
     * LIMIT 1 picks a single checked map row's type.
     */
    private static final String SQL_GET_CHECKED_MAP_SUBJ_TYPE =
            "SELECT subjType FROM outletFilterSubjects WHERE subjType IN ("+ CIRCLE_FILTER_SUBJECT_TYPE +"," + RECT_FILTER_SUBJECT_TYPE + "," + LINE_FILTER_SUBJECT_TYPE + ") AND isChecked!=0 LIMIT 1";

    /**
     * Clears isChanged on every row and leaves isChecked alone, so
     * SQL_GET_CHECKED_SUBJECT_FILTER_ITEMS returns nothing until a selection changes again.
     */
    protected static final String SQL_RESET_ALL_CHECKED_SUBJECT_ITEMS =
            "UPDATE outletFilterSubjects SET isChanged=0 " +
                    "WHERE isChanged!=0";

    /**
     * Returns every checked row, ordered by type and id, but only while at least one row still has
     * isChanged set; otherwise the result is empty.
     */
    protected static final String SQL_GET_CHECKED_SUBJECT_FILTER_ITEMS =
            "SELECT subjType, subjId " +
                    "FROM outletFilterSubjects " +
                    "WHERE EXISTS(SELECT 1 FROM outletFilterSubjects WHERE isChanged) " +
                    "AND isChecked ORDER BY subjType, subjId";

    /**
     * Request kinds passed to sendRequest.
     */
    public static final int REQUEST_TYPE_INIT_FIRST_SYNC = 0;
    public static final int REQUEST_TYPE_INIT_NEXT_SYNC = 1;
    public static final int REQUEST_TYPE_SUBSEQUENT = 2;

    /**
     * Runs in order: the drop comes first so the CREATE never meets an existing table, then the
     * parentId index. TEMP keeps the table on the open connection rather than in the database
     * file.
     */
    protected static final String[] SQL_RECREATE_FILTER_TABLE =
            {"DROP TABLE IF EXISTS outletFilterSubjects",
                    "CREATE TEMP TABLE outletFilterSubjects" +
                            " (subjType INT NOT NULL, subjId TEXT NOT NULL, subjLevel INT NULL, parentId TEXT NULL, " +
                            "isChecked INT NOT NULL, subjName TEXT NOT NULL, isChanged NOT NULL DEFAULT (0), realLevel INT NULL)",
                    "CREATE INDEX I_outletFilterSubjects_parentId ON outletFilterSubjects(parentId asc)"};

    protected IRequestListener onRequestListener;

    /**
     * Fills the label placeholders from string resources. With B_MARS_MODE on, the types, subtypes
     * and org-structure labels come from their _mars variants; every other label is the same in
     * both branches.
     */
    static List<SubjectTypeModel> createSubjectsTypesList(boolean loaded) {
        Context context = CoreApplication.getContext();
        String subjectTypesQuery;
        if (Preferences.getObj().B_MARS_MODE.get())
            subjectTypesQuery = SQL_GET_SUBJECT_TYPES
                    .replace("[LABEL_GROUPS]", context.getString(R.string.label_outlet_task_outlet_groups).replace("'", "''"))
                    .replace("[LABEL_TYPES]", context.getString(R.string.label_outlet_task_outlet_types_mars).replace("'", "''"))
                    .replace("[LABEL_SUBTYPES]", context.getString(R.string.label_outlet_task_outlet_subtypes_mars).replace("'", "''"))
                    .replace("[LABEL_PROXIMITY]", context.getString(R.string.label_outlet_task_proximity_factors).replace("'", "''"))
                    .replace("[LABEL_ALT_CLASSIFICATION]", context.getString(R.string.label_outlet_task_alternative_classification).replace("'", "''"))
                    .replace("[LABEL_ACTIVITY_TYPES]", context.getString(R.string.label_outlet_task_activity_types).replace("'", "''"))
                    .replace("[LABEL_NETWORKS]", context.getString(R.string.label_outlet_task_networks).replace("'", "''"))
                    .replace("[LABEL_FORMATS]", context.getString(R.string.label_outlet_task_formats).replace("'", "''"))
                    .replace("[LABEL_GEOGRAPHY]", context.getString(R.string.label_outlet_task_geography).replace("'", "''"))
                    .replace("[LABEL_ORG_STRUCTURE]", context.getString(R.string.label_outlet_task_organizational_structure_mars).replace("'", "''"))
                    .replace("[loaded]", loaded ? "1" : "0");
        else  subjectTypesQuery = SQL_GET_SUBJECT_TYPES
                .replace("[LABEL_GROUPS]", context.getString(R.string.label_outlet_task_outlet_groups).replace("'", "''"))
                .replace("[LABEL_TYPES]", context.getString(R.string.label_outlet_task_outlet_types).replace("'", "''"))
                .replace("[LABEL_SUBTYPES]", context.getString(R.string.label_outlet_task_outlet_subtypes).replace("'", "''"))
                .replace("[LABEL_PROXIMITY]", context.getString(R.string.label_outlet_task_proximity_factors).replace("'", "''"))
                .replace("[LABEL_ALT_CLASSIFICATION]", context.getString(R.string.label_outlet_task_alternative_classification).replace("'", "''"))
                .replace("[LABEL_ACTIVITY_TYPES]", context.getString(R.string.label_outlet_task_activity_types).replace("'", "''"))
                .replace("[LABEL_NETWORKS]", context.getString(R.string.label_outlet_task_networks).replace("'", "''"))
                .replace("[LABEL_FORMATS]", context.getString(R.string.label_outlet_task_formats).replace("'", "''"))
                .replace("[LABEL_GEOGRAPHY]", context.getString(R.string.label_outlet_task_geography).replace("'", "''"))
                .replace("[LABEL_ORG_STRUCTURE]", context.getString(R.string.label_outlet_task_organizational_structure).replace("'", "''"))
                .replace("[loaded]", loaded ? "1" : "0");
        return SyncDao.get().getSubjectTypeModels(subjectTypesQuery);
    }

    static DbSubjectsListCmd createSubjectsList(int subjectType) {
        return new DbSubjectsListCmd(subjectType);
    }

    /**
     * Rows are unchecked, not deleted; getMapFilter and getMapTypeFilter skip unchecked rows, so
     * the filter then reads as empty.
     */
    public static void resetMapFilter() {
        MainDbProvider.execSQL(SQL_RESET_CHECKED_MAP_SUBJECT_ITEMS);
    }

    public static void recreateFilterTable() {
        MainDbProvider.execBlock(SQL_RECREATE_FILTER_TABLE);
    }

    /**
     * Parses the checked map row back into numbers: the space-separated string written by
     * updateMapSubject, for example "1.5 2.0", becomes {1.5, 2.0}. With no checked row the result
     * is an empty array.
     */
    public static double[] getMapFilter(){

        try(Cursor c = MainDbProvider.query(SQL_CHECKED_MAP_SUBJECT_ITEM)){
            double[] result = new double[0];
            if(c != null && c.moveToFirst()) {
                String[] cc = c.getString(0).split(" ");

                result = new double[cc.length];

                for(int i = 0; i < cc.length; i++)
                    result[i] = Double.parseDouble(cc[i]);

            }
            return result;
        }
    }

    /**
     * Returns the type of a checked map row as text, for example "1001", or an empty string when
     * none is checked.
     */
    public static String getMapTypeFilter(){
        try(Cursor c = MainDbProvider.query(SQL_GET_CHECKED_MAP_SUBJ_TYPE)){
            if(c != null && c.moveToFirst())

                return c.getString(0);

            return "";
        }
    }

    /**
     * Reset and insert share one transaction, so no reader sees the cleared state without the new
     * row. Each call adds a row and leaves older ones unchecked. The type goes through
     * sqlEscapeString and arrives as a quoted literal, which the INT column's affinity stores as
     * an integer. Coordinates are joined with single spaces: {1.5, 2.0} gives '1.5 2.0'.
     */
    public static void updateMapSubject(String subjectTypeId, double[] subjectId) {
        MainDbProvider.runInTransaction(() -> {
            resetMapFilter();
            MainDbProvider.execSQL(SQL_CHECK_MAP_SUBJECT_ITEM
                    .replace("[SUBJECT_TYPE_ID]", DatabaseUtils.sqlEscapeString(subjectTypeId))
                    .replace("[SUBJECT_ID]", TextUtils.join(" ", ArrayUtils.toObject(subjectId)))
            );
        });
    }

    /**
     * Replaces one type's selection: all its checks are cleared, then each listed id is checked,
     * in one transaction. An empty list leaves nothing checked, and the entry "fakeId" checks
     * every level-1 row instead of a single id. A row unchecked and checked again keeps
     * isChanged=1 even though its final state is the same.
     */
    public static void updateSubject(int subjectTypeId, ArrayList<String> list) {
        String typeId = Integer.toString(subjectTypeId);
        MainDbProvider.runInTransaction(() -> {
            MainDbProvider.execSQL(SQL_RESET_CHECKED_SUBJECT_ITEMS
                    .replace("[SUBJECT_TYPE_ID]", typeId)
            );

            String subjectIdStr;
            for (String subjectId : list) {
                if (subjectId.equals("fakeId")) {
                    MainDbProvider.execSQL(SQL_SET_ALL_CHECKED_SUBJECT_ITEMS
                            .replace("[SUBJECT_TYPE_ID]", typeId)
                    );
                } else {
                    subjectIdStr = subjectId;
                    MainDbProvider.execSQL(SQL_CHECK_SUBJECT_ITEM
                            .replace("[SUBJECT_TYPE_ID]", typeId)
                            .replace("[SUBJECT_ID]", DatabaseUtils.sqlEscapeString(subjectIdStr))
                    );
                }
            }
        });
    }

    /**
     * Stored for subclasses to call from sendRequest.
     */
    public void setOnRequestListener(IRequestListener listener) {
        onRequestListener = listener;
    }

    public abstract void sendRequest(int requestType, int[] subjectsIds);

    /**
     * Holds the item query for one subject type; update rebuilds it, and getItems runs the current
     * query afresh on each call.
     */
    public static class DbSubjectsListCmd {
        private final int mSubjectType;
        private String mSqlCmd;

        public DbSubjectsListCmd(int subjectType) {
            mSubjectType = subjectType;
            // Sets an initial query with no search text, so getItems works before any search.
            update(null);
        }

        public void update(String searchCriteria) {
            // Each call starts again from the template, so a new criterion replaces the previous
            // one rather than adding to it.
            mSqlCmd = SQL_GET_SUBJECT_ITEMS
                    .replace("[subjectType]", Integer.toString(mSubjectType))
                    .replace("[SEARCH]", Utils.genSearchStr(new String[]{"Name"}, searchCriteria));
        }

        public List<SubjectModel> getItems() {
            return SyncDao.get().getSubjectModels(mSqlCmd);
        }
    }

    public interface IRequestListener {
        void onRequestStart();

        /**
         * responseCode and repeatDelay are Integer, so an implementation can pass null for them.
         */
        void onRequestFinish(boolean isSuccessful, Integer responseCode, Integer repeatDelay, String serverResponse);
    }
}
