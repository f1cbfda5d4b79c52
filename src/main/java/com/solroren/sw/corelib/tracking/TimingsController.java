/*
 * Records how long each step of an outlet-card visit takes by writing rows to tblOutletCardSteps.
 * Each row is keyed by card id, step id and an optional detail, with a Step_No sequence that the
 * SQL itself computes. The create methods insert a row with a begin time, and the matching set-end
 * methods later stamp the end time on the newest open row. Every time value comes from
 * getRealTimeDependOnAndroidVersion as a Julian day number. Queries are built by replacing
 * bracketed placeholders in fixed SQL text.
 */
package com.solroren.sw.corelib.tracking;

import android.os.Build;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.service.TrueTimeWorker;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.Date;

public class TimingsController
{
    /**
     * A visit counts as unfinished while any tblOutletCardH row has Edit = 1. Only whether such a
     * row exists matters.
     */
    private static final String SQL_GET_UNFINISHED_VISIT = "SELECT 1 FROM tblOutletCardH WHERE Edit = 1";
    /**
     * Step_No is counted per card and step id. If Step_No 1 and 2 already exist for the pair, the
     * new row gets 3; with none, IFNULL gives 0 + 1 = 1. The end time stays null until a set-end
     * method fills it.
     */
    private static final String CREATE_ACTIVITY = "INSERT INTO tblOutletCardSteps(OlCard_Id, Step_No, Step_ID, Step_Begin_DateTime) VALUES([OlCard_id],(SELECT IFNULL( MAX(Step_No),0 )+1 FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID]), [Step_ID], [Step_Begin_DateTime])";
    /**
     * Numbers rows like CREATE_ACTIVITY but fills the begin and end times in one insert.
     */
    private static final String CREATE_SAVE_OR_SAVE_EDIT_VISIT = "INSERT INTO tblOutletCardSteps(OlCard_Id, Step_No, Step_ID, Step_Begin_DateTime, Step_End_DateTime) VALUES([OlCard_id], (SELECT IFNULL( MAX(Step_No),0 )+1 FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID]), [Step_ID], [Step_Begin_DateTime], [Step_End_DateTime])";
    /**
     * Updates only the row with the highest Step_No for the card and step, and only while it is
     * still open. If that latest row is already closed, nothing changes, even when older rows are
     * open.
     */
    private static final String INSERT_END_DATE_TIME_FOR_SPECIAL_SUB_ACTIVITY = "UPDATE tblOutletCardSteps SET Step_End_DateTime = [Step_End_DateTime] WHERE Step_End_DateTime isnull AND Step_ID = [Step_ID] AND OlCard_Id = [OlCard_id] AND Step_No = (SELECT MAX(Step_No) FROM tblOutletCardSteps WHERE OlCard_Id = '[OlCard_id]' AND Step_ID = [Step_ID]) ";
    /**
     * Never touches rows whose Step_ID is 1, 11, 13 or 31, or rows that have a Step_Detail.
     * Otherwise it closes the latest open row for the card and step.
     */
    private static final String INSERT_END_DATE_TIME_FOR_ACTIVITY = "UPDATE tblOutletCardSteps SET Step_End_DateTime = [Step_End_DateTime] WHERE Step_End_DateTime isnull AND Step_ID NOT IN (1,11,13,31) AND Step_Detail isnull AND Step_No = (SELECT MAX(Step_No) FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID]) AND OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID]";
    /**
     * Numbering here is per card, step and detail, so each detail value keeps its own Step_No
     * sequence. The detail sits inside quotes, which is why callers escape it.
     */
    private static final String CREATE_ACTIVITY_FOR_SINGLE_ITEM = "INSERT INTO tblOutletCardSteps(OlCard_Id, Step_No, Step_ID, Step_Detail, Step_Begin_DateTime) VALUES([OlCard_id],(SELECT IFNULL( MAX(Step_No),0 )+1 FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID] AND Step_Detail = '[Step_Detail]'), [Step_ID], '[Step_Detail]', [Step_Begin_DateTime])";
    private static final String INSERT_END_DATE_TIME_ACTIVITY_FOR_SINGLE_ITEM = "UPDATE tblOutletCardSteps SET Step_End_DateTime = [Step_End_DateTime] WHERE Step_End_DateTime isnull AND Step_ID = [Step_ID] AND Step_Detail = '[Step_Detail]' AND OlCard_Id = [OlCard_id] AND Step_No = (SELECT MAX(Step_No) FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID] AND Step_Detail = '[Step_Detail]') ";
    /**
     * INSERT ... SELECT ... WHERE EXISTS inserts nothing unless the card already has a row with
     * Step_ID 4, 10 or 16. In that case the call silently does nothing.
     */
    private static final String CREATE_ACTIVITY_FOR_BARCODE_SCANNING = "INSERT INTO tblOutletCardSteps(OlCard_Id, Step_No, Step_ID, Step_Begin_DateTime) SELECT [OlCard_id],(SELECT IFNULL( MAX(Step_No),0 )+1 FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID]), [Step_ID], [Step_Begin_DateTime] WHERE EXISTS(SELECT OlCard_Id FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID IN (4 ,10, 16)) ";
    private static final String CREATE_ACTIVITY_FOR_DRAFT_SINGLE_QUESTION = "INSERT INTO tblOutletCardSteps(OlCard_Id, Step_No, Step_ID, Step_Detail, Step_Begin_DateTime, Step_End_DateTime) VALUES([OlCard_id],(SELECT IFNULL( MAX(Step_No),0 )+1 FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID] AND Step_Detail = '[Step_Detail]'), [Step_ID], '[Step_Detail]', [Step_Begin_DateTime], [Step_End_DateTime])";
    /**
     * Matches any open row for the card, step and detail, not only the latest one.
     */
    private static final String GET_UNFINISHED_SINGLE_QUESTION_ACTIVITY = "SELECT 1 FROM tblOutletCardSteps WHERE OLCard_Id = [OlCard_id] AND Step_ID = [Step_ID] AND Step_Detail = '[Step_Detail]' AND Step_End_DateTime ISNULL";
    /**
     * True when the card has any row with Step_ID 30, whether or not it has an end time.
     */
    private static final String CHECK_ON_EXIST_SAVE_VISIT = "SELECT 1 From tblOutletCardSteps WHERE Step_ID = '30' AND OlCard_Id = '[OlCard_id]'";
    /**
     * Uses the [OL_CARD_ID] placeholder, unlike the other queries, so callers must replace it
     * themselves. It deletes the card's rows that begin at or after the newest Step_ID 31 row. If
     * no such row exists, the subquery yields NULL and nothing matches.
     */
    public static final String DELETE_ALL_ROWS_WHEN_NOT_SAVE_EDIT_VISIT = "DELETE FROM tblOutletCardSteps WHERE OLCard_Id= [OL_CARD_ID] AND Step_Begin_DateTime >= (SELECT Step_Begin_DateTime FROM tblOutletCardSteps WHERE Step_ID =31 AND OLCard_Id= [OL_CARD_ID] ORDER BY Step_Begin_DateTime DESC LIMIT 1);";
    /**
     * Matches an open row for the card and step that has any non-null detail.
     */
    private static final String GET_UNFINISHED_ANY_SINGLE_QUESTION_ACTIVITY = "SELECT 1 FROM tblOutletCardSteps WHERE OLCard_Id = [OlCard_id] AND Step_ID = [Step_ID] AND Step_Detail IS NOT NULL AND Step_End_DateTime ISNULL";

    /**
     * Kept only in memory through the two accessors below; it starts at 0 and is not stored in the
     * database here.
     */
    private static int sLastActivityId;

    /**
     * Everything is static, so instances are not needed.
     */
    private TimingsController()
    {
    }

    /**
     * The && operators short-circuit, so the database check for an unfinished visit runs only when
     * the timing preference is on and the mode is SalesWorks.
     */
    public static boolean isVisitTimingEnabled()
    {
        return UserPrefs.getObj().TIMING_ANALYSIS.get()
                && MobileModuleMode.SalesWorks.equals(Preferences.getObj().getMMMode())
                && hasUnfinishedVisit();
    }

    public static void createActivity(String aOlCardId, int aStepId)
    {
        MainDbProvider.execSQL(CREATE_ACTIVITY.replace("[OlCard_id]", aOlCardId)
                .replace("[Step_ID]", String.valueOf(aStepId))
                .replace("[Step_Begin_DateTime]", getRealTimeDependOnAndroidVersion()));
    }

    public static void createSingleActivity(String aOlCardId, int aStepId, String aStepDetail)
    {
        MainDbProvider.execSQL(CREATE_ACTIVITY_FOR_SINGLE_ITEM.replace("[OlCard_id]", aOlCardId)
                .replace("[Step_ID]", String.valueOf(aStepId))
                .replace("[Step_Detail]", escapeSqlLiteral(aStepDetail))
                .replace("[Step_Begin_DateTime]", getRealTimeDependOnAndroidVersion()));
    }

    /**
     * The begin time is computed before execution, but the row is written only if the EXISTS
     * condition holds.
     */
    public static void createBarcodeScanningActivity(String aOlCardId, int aStepId)
    {
        MainDbProvider.execSQL(CREATE_ACTIVITY_FOR_BARCODE_SCANNING.replace("[OlCard_id]", aOlCardId)
                .replace("[Step_ID]", String.valueOf(aStepId))
                .replace("[Step_Begin_DateTime]", getRealTimeDependOnAndroidVersion()));
    }

    /**
     * The time helper is called twice, so begin and end can differ by the gap between the two
     * calls.
     */
    public static void createDraftSingleQuestionActivity(String aOlCardId, int aStepId, String aStepDetail)
    {
        MainDbProvider.execSQL(CREATE_ACTIVITY_FOR_DRAFT_SINGLE_QUESTION.replace("[OlCard_id]", aOlCardId)
                .replace("[Step_ID]", String.valueOf(aStepId))
                .replace("[Step_Detail]", escapeSqlLiteral(aStepDetail))
                .replace("[Step_Begin_DateTime]", getRealTimeDependOnAndroidVersion())
                .replace("[Step_End_DateTime]", getRealTimeDependOnAndroidVersion()));
    }

    /**
     * Pairs with createSingleActivity: the same card, step and detail close the row it opened.
     */
    public static void setEndDateTimeForSingleActivity(String aOlCardId, int aStepId, String aStepDetail)
    {
        MainDbProvider.execSQL(INSERT_END_DATE_TIME_ACTIVITY_FOR_SINGLE_ITEM.replace("[OlCard_id]", aOlCardId)
                .replace("[Step_ID]", String.valueOf(aStepId))
                .replace("[Step_Detail]", escapeSqlLiteral(aStepDetail))
                .replace("[Step_End_DateTime]", getRealTimeDependOnAndroidVersion()));
    }

    /**
     * Pairs with createActivity for steps without a detail.
     */
    public static void setEndDateTimeForActivity(String aOlCardId, int aStepId)
    {
        MainDbProvider.execSQL(INSERT_END_DATE_TIME_FOR_ACTIVITY.replace("[OlCard_id]", aOlCardId)
                .replace("[Step_ID]", String.valueOf(aStepId))
                .replace("[Step_End_DateTime]", getRealTimeDependOnAndroidVersion()));
    }

    /**
     * As in createDraftSingleQuestionActivity, begin and end come from two separate clock reads.
     */
    public static void createActivityWithSameBeginAndEndDateTime(String aOlCardId, int aStepId)
    {
        MainDbProvider.execSQL(CREATE_SAVE_OR_SAVE_EDIT_VISIT.replace("[OlCard_id]", aOlCardId)
                .replace("[Step_ID]", String.valueOf(aStepId))
                .replace("[Step_Begin_DateTime]", getRealTimeDependOnAndroidVersion())
                .replace("[Step_End_DateTime]", getRealTimeDependOnAndroidVersion()));
    }

    /**
     * Unlike setEndDateTimeForActivity, this has no exclusion list of step ids and no Step_Detail
     * condition.
     */
    public static void setEndDateTimeForSubActivity(String aOlCardId, int aStepId)
    {
        MainDbProvider.execSQL(INSERT_END_DATE_TIME_FOR_SPECIAL_SUB_ACTIVITY.replace("[OlCard_id]", aOlCardId)
                .replace("[Step_ID]", String.valueOf(aStepId))
                .replace("[Step_End_DateTime]", getRealTimeDependOnAndroidVersion()));
    }

    public static boolean checkOnExistSaveVisit(String aOlCardId)
    {
        return checkOnExist(aOlCardId, CHECK_ON_EXIST_SAVE_VISIT);
    }

    public static boolean hasUnfinishedVisit()
    {
        return MainDbProvider.hasRows(SQL_GET_UNFINISHED_VISIT);
    }

    /**
     * Checks one specific detail value, which is escaped because it is placed inside quotes.
     */
    public static boolean checkOnUnfinishedQuestionSingleActivity(String aOlCardId, int aStepId, String aStep_Detail)
    {
        return MainDbProvider.hasRows(GET_UNFINISHED_SINGLE_QUESTION_ACTIVITY
                .replace("[OlCard_id]", aOlCardId)
                .replace("[Step_ID]", String.valueOf(aStepId))
                .replace("[Step_Detail]", escapeSqlLiteral(aStep_Detail)));
    }

    /**
     * Checks every detail for the step at once.
     */
    public static boolean checkOnUnfinishedQuestionSingleActivity(String aOlCardId, int aStepId)
    {
        return MainDbProvider.hasRows(GET_UNFINISHED_ANY_SINGLE_QUESTION_ACTIVITY
                .replace("[OlCard_id]", aOlCardId)
                .replace("[Step_ID]", String.valueOf(aStepId)));
    }

    /**
     * Only [OlCard_id] is replaced, so aSQL must contain no other placeholders.
     */
    private static boolean checkOnExist(String aOlCardId, String aSQL)
    {
        return MainDbProvider.hasRows(aSQL.replace("[OlCard_id]", aOlCardId));
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSqlLiteral(String aValue)
    {
        // For example, O'Neil becomes O''Neil. A null value throws NullPointerException.
        return aValue.replace("'", "''");
    }

    /**
     * Uses the TrueTimeWorker time only on API 21 or later with TRUE_TIME_SERVICE enabled, and the
     * device clock otherwise. The Julian day is returned as text and inserted unquoted into the
     * SQL.
     */
    public static String getRealTimeDependOnAndroidVersion()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && UserPrefs.getObj().TRUE_TIME_SERVICE.get()
                ? String.valueOf(JulianDay.dateToJulianDay(TrueTimeWorker.getRealTimeForTimingsController()))
                : String.valueOf(JulianDay.dateToJulianDay(new Date()));
    }

    public static int getLastActivityId()
    {
        return sLastActivityId;
    }

    /**
     * Overwrites the shared value for every caller, since the field is static.
     */
    public static void setLastActivityId(int aLastActivityId)
    {
        sLastActivityId = aLastActivityId;
    }
}
