package com.solroren.sw.general.outlets_task.activity_types.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets_task.activity_types.ActivityTypesDao;
import com.solroren.dbProviders.mainDb.outlets_task.activity_types.ActivityTypesModel;

import java.util.List;

/**
 * The activity types a task template applies to, kept as subjects of type 8 in
 * tblOutletTaskTemplateBySubject_EE beside the other subjects (DbSubjects saves and cancels them
 * with the rest).
 */
public class DbOutletTaskActivityTypes {

    public static final int SUBJECT_TYPE_ACTIVITY_TYPES = 8;

    private static final String SQL_INIT_LINKS =
            "REPLACE INTO tblOutletTaskTemplateBySubject_EE (TaskTemplateId, SubjectTypeId, SubjectId, Status)" +
            " SELECT ?, " + SUBJECT_TYPE_ACTIVITY_TYPES + ", ActivityType, 2 FROM tblActivityTypes";

    private static final String SQL_ADD_LINK =
            "REPLACE INTO tblOutletTaskTemplateBySubject_EE (TaskTemplateId, SubjectTypeId, SubjectId, Status)" +
            " SELECT TaskTemplateId, " + SUBJECT_TYPE_ACTIVITY_TYPES + ", ?, 2 FROM tblOutletTaskTemplates_EE LIMIT 1";

    private static final String SQL_REMOVE_LINK =
            "DELETE FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + SUBJECT_TYPE_ACTIVITY_TYPES
                    + " AND SubjectId=?";

    /**
     * A new template applies to every activity type until the user takes some off.
     */
    public static void initActTypeLinks(String taskTemplateId) {
        MainDbProvider.execSQL(SQL_INIT_LINKS, taskTemplateId);
    }

    public static List<ActivityTypesModel> getActivityTypes() {
        return ActivityTypesDao.get().getActivityTypesList();
    }

    public static void setActivityType(int activityTypeId, boolean checked) {
        if (checked)
            MainDbProvider.execSQL(SQL_ADD_LINK, String.valueOf(activityTypeId));
        else
            MainDbProvider.execSQL(SQL_REMOVE_LINK, String.valueOf(activityTypeId));
    }
}
