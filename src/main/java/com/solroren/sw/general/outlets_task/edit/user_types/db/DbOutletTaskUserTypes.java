package com.solroren.sw.general.outlets_task.edit.user_types.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesDao;
import com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesModel;

import java.util.List;

/**
 * The user types that execute and confirm the task template being edited. Edits go to
 * tblOutletTaskTemplateUserTypes_EE; save moves them to the main table or to the event's _E
 * table, in the same way as DbSubjects.
 */
public class DbOutletTaskUserTypes {

    private static final String TEMPLATE_ID = "(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)";

    private static final String SQL_START_EDIT =
            "REPLACE INTO tblOutletTaskTemplateUserTypes_EE (TaskTemplateId, UserType_id, Execution, Confirmation, Status)" +
            " SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status FROM vwOutletTaskTemplateUserTypes" +
            " WHERE TaskTemplateId=? AND Status!=9";

    private static final String SQL_SET_USER_TYPE =
            "REPLACE INTO tblOutletTaskTemplateUserTypes_EE (TaskTemplateId, UserType_id, Execution, Confirmation, Status)" +
            " VALUES (?, ?, ?, ?, 2)";

    private static final String SQL_REMOVE_USER_TYPE =
            "DELETE FROM tblOutletTaskTemplateUserTypes_EE WHERE TaskTemplateId=? AND UserType_id=?";

    /**
     * The template's flags follow the rows: a template with no executing (confirming) user type is
     * executed (confirmed) by anyone.
     */
    private static final String SQL_UPDATE_TEMPLATE_FLAGS =
            "UPDATE tblOutletTaskTemplates_EE SET" +
            " UseUserTypeForExecution=EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes_EE WHERE Execution!=0)," +
            " UseUserTypeForConfirmation=EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes_EE WHERE Confirmation!=0)";

    private static final String[] SQL_SAVE_TO_MAIN_TABLE = {
            SQL_UPDATE_TEMPLATE_FLAGS,
            "DELETE FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId=" + TEMPLATE_ID,
            "REPLACE INTO tblOutletTaskTemplateUserTypes (TaskTemplateId, UserType_id, Execution, Confirmation, Status)" +
                    " SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status FROM tblOutletTaskTemplateUserTypes_EE",
            "DELETE FROM tblOutletTaskTemplateUserTypes_EE"
    };

    private static final String[] SQL_SAVE_TO_TEMP_TABLE = {
            SQL_UPDATE_TEMPLATE_FLAGS,
            "DELETE FROM tblOutletTaskTemplateUserTypes_E WHERE TaskTemplateId=" + TEMPLATE_ID,
            "REPLACE INTO tblOutletTaskTemplateUserTypes_E (TaskTemplateId, UserType_id, Execution, Confirmation, Status)" +
                    " SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status FROM tblOutletTaskTemplateUserTypes_EE",
            "DELETE FROM tblOutletTaskTemplateUserTypes_EE"
    };

    public static void startEdit(String taskTemplateId) {
        MainDbProvider.execSQL("DELETE FROM tblOutletTaskTemplateUserTypes_EE");
        MainDbProvider.execSQL(SQL_START_EDIT, taskTemplateId);
    }

    /**
     * Every user type with its rights on the template, as stored before this edit.
     */
    public static List<UserTypesModel> getUserTypes(String taskTemplateId) {
        return UserTypesDao.get().getUserTypesList(taskTemplateId);
    }

    /**
     * A user type with neither right is removed from the template.
     */
    public static void setUserType(String taskTemplateId, int userTypeId, boolean execution, boolean confirmation) {
        if (execution || confirmation)
            MainDbProvider.execSQL(SQL_SET_USER_TYPE, taskTemplateId, userTypeId, execution ? 1 : 0, confirmation ? 1 : 0);
        else
            MainDbProvider.execSQL(SQL_REMOVE_USER_TYPE, taskTemplateId, userTypeId);
    }

    public static void save(boolean saveIntoMainTable) {
        MainDbProvider.execBlock(saveIntoMainTable ? SQL_SAVE_TO_MAIN_TABLE : SQL_SAVE_TO_TEMP_TABLE);
    }

    public static void cancel() {
        MainDbProvider.execSQL("DELETE FROM tblOutletTaskTemplateUserTypes_EE");
    }
}
