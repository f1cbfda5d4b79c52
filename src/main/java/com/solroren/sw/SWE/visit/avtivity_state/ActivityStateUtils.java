/*
 * Tracks, per outlet, a save state for each visit activity (0 unsaved, 1 temporary, 2 final) and
 * maps it to a red, yellow or green icon. All states live in one JSON string in the
 * S_ACTIVITY_STATES preference. Key outletId holds committed states and key outletId+"E" holds the
 * copy being edited. prepareActivityState copies committed into the editing slot, doTemporarySave
 * and doFinalSave update the editing slot, saveActivityState promotes it back to the committed
 * key, and clearActivityState drops both. Some activities are judged live from database checks
 * instead of the JSON, and a JSON parse error leaves the preference untouched.
 */
package com.solroren.sw.SWE.visit.avtivity_state;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizOutlet;
import com.solroren.sw.SWE.visit.navigation.daily_report.db.DbDailyReport;
import com.solroren.sw.SWE.visit.navigation.presentation.DbPresentation;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;
import com.solroren.sw.general.outlets.db.DbOutletInfo;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStateUtils {

    private static String TAG = "ActivityStateUtils";

    public static final int NON_SAVE = 0;
    public static final int TEMPORARY_SAVE_PROP = 1;
    public static final int FINAL_SAVE_PROP = 2;

    public static void doTemporarySave(long outletId, String activity) {
        doSessionSave(outletId, activity, TEMPORARY_SAVE_PROP);
    }

    public static void doFinalSave(long outletId, String activity) {
        doSessionSave(outletId, activity, FINAL_SAVE_PROP);
    }

    /**
     * Read-modify-write of the whole editing map. For example, {"act_A":1} plus a final save of
     * act_B stores {"act_A":1,"act_B":2}.
     */
    private static void doSessionSave(long outletId, String activity, int state) {
        HashMap<String, Integer> activityHashMap = getSessionState(outletId);
        activityHashMap.put(activity, state);
        setState(outletId, activityHashMap, true);

    }

    public static int getActivityIcon(long outletId, String activity) {
        int state = getSessionActivityState(outletId, activity);
        // Any value outside 0–2 falls back to the red icon.
        switch (state) {
            case NON_SAVE:
                return R.drawable.icon_activity_red;
            case TEMPORARY_SAVE_PROP:
                return R.drawable.icon_activity_yellow;
            case FINAL_SAVE_PROP:
                return R.drawable.icon_activity_green;
            default:
                return R.drawable.icon_activity_red;
        }
    }

    /**
     * The activities named below, matched by exact name, get their state from database checks. All
     * others come from the editing slot only.
     */
    private static int getSessionActivityState(long outletId, String activity) {
        if (activity.equals("act_Debts")) {
            return !DbOutletInfo.currentOutletHasDebts() ? FINAL_SAVE_PROP : NON_SAVE;
        }
        if (activity.equals("act_AltClassification")) {
            return DbAltClassification.getActivityStatus();
        }
        if (activity.equals("act_Presentation")) {
            return !DbPresentation.hasUnvisitedPresentation() ? FINAL_SAVE_PROP : NON_SAVE;
        }
        if (activity.equals("act_OutletTask")) {
            int status;
            // A true result from the first check means unsaved. Otherwise the second check picks
            // temporary when true and final when false, for example false then true gives 1.
            status = DbOutletTasks.checkStatusTasks(true) ?
                    NON_SAVE : FINAL_SAVE_PROP;
            if (status != NON_SAVE)
                status = DbOutletTasks.checkStatusTasks(false) ?
                        TEMPORARY_SAVE_PROP : FINAL_SAVE_PROP;
            return status;
        }
        if (activity.equals("act_Questionnaire")) {
            int status;
            // Same two-step scheme as tasks: true on the first call means unsaved, otherwise the
            // second call chooses temporary or final.
            status = DbQuestionnaireList.getQuestionnaireStatus(true) ?
                    NON_SAVE : FINAL_SAVE_PROP;
            if (status == FINAL_SAVE_PROP)
                status = DbQuestionnaireList.getQuestionnaireStatus(false) ?
                        TEMPORARY_SAVE_PROP : FINAL_SAVE_PROP;
            return status;
        }
        if (activity.equals("act_DailyReporting")) {
            // Uses the first tblOutletCardH row with Edit=1, and returns unsaved when there is
            // none.
            try (Cursor cursor = MainDbProvider.query("SELECT OLCard_Id, OL_Id, Cust_Id FROM tblOutletCardH WHERE Edit=1")) {
                if (cursor.moveToFirst()) {
                    return (DbDailyReport.getReportStatus(cursor.getLong(0), cursor.getLong(1),
                            cursor.getInt(2)));
                }
                return NON_SAVE;
            }
        }

        HashMap<String, Integer> activityHashMap = getSessionState(outletId);
        // An activity missing from the editing map counts as unsaved.
        return activityHashMap.containsKey(activity) ?
                activityHashMap.get(activity) : NON_SAVE;
    }

    public static void saveActivityState(long outletId) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(Preferences.getObj().S_ACTIVITY_STATES.get());
            // Promotion replaces the committed entry with the editing copy and removes the copy.
            // With no editing copy, the JSON is stored back unchanged.
            JSONObject jsonOutletObj = (JSONObject) jsonObject.opt(String.valueOf(outletId) + "E");

            if (jsonOutletObj != null) {
                jsonObject.put(String.valueOf(outletId), jsonOutletObj);
                jsonObject.remove(String.valueOf(outletId) + "E");
            }

            Preferences.getObj().S_ACTIVITY_STATES.set(jsonObject.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Every visible activity of the outlet is marked final. Both slots are cleared, then the map
     * is written to the committed key only, so the editing slot stays empty.
     */
    public static void markActivityAsSaved(long outletId) {
        ArrayList<BizOutlet.Activity> activityList = BizOutlet.getActivities(outletId);
        HashMap<String, Integer> activityHashMap = new HashMap<>();

        for (BizOutlet.Activity item : activityList) {
            if (item.visibility)
                activityHashMap.put(item.name, FINAL_SAVE_PROP);
        }
        clearActivityState(outletId);
        setState(outletId, activityHashMap, false);
    }

    public static void clearActivityState(long outletId) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(Preferences.getObj().S_ACTIVITY_STATES.get());
            jsonObject.remove(String.valueOf(outletId));
            jsonObject.remove(String.valueOf(outletId) + "E");
            Preferences.getObj().S_ACTIVITY_STATES.set(jsonObject.toString());
        } catch (JSONException e) {
        }
    }


    public static void prepareActivityState(long outletId) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(Preferences.getObj().S_ACTIVITY_STATES.get());
            JSONObject jsonOutletObj = (JSONObject) jsonObject.opt(String.valueOf(outletId));

            // When no committed entry exists, any existing editing slot is left as it is.
            if (jsonOutletObj != null)
                jsonObject.put(String.valueOf(outletId) + "E", jsonOutletObj);

            Preferences.getObj().S_ACTIVITY_STATES.set(jsonObject.toString());
        } catch (JSONException e) {
        }
    }

    private static void setState(long outletId, HashMap<String, Integer> activityHashMap, boolean isEditing) {
        JSONObject jsonObject;
        try {
            // Unlike the other writers, this one starts from an empty object when the stored
            // string is empty.
            if (TextUtils.isEmpty(Preferences.getObj().S_ACTIVITY_STATES.get()))
                jsonObject = new JSONObject();
            else
                jsonObject = new JSONObject(Preferences.getObj().S_ACTIVITY_STATES.get());

            // For example, outlet 15 while editing gives key "15E", and the committed key is "15".
            String outletKey = String.format("%d%s", outletId, isEditing ? "E" : "");

            if (jsonObject.opt(outletKey) != null)
                jsonObject.remove(outletKey);

            // The new map replaces the whole entry for the key, so activities not in the map are
            // dropped.
            JSONObject activityJson = new JSONObject();
            for (Map.Entry<String, Integer> entry : activityHashMap.entrySet())
                activityJson.put(entry.getKey(), entry.getValue());

            jsonObject.put(outletKey, activityJson);
            Preferences.getObj().S_ACTIVITY_STATES.set(jsonObject.toString());
        } catch (JSONException e) {
        }
    }

    private static HashMap<String, Integer> getSessionState(long outletId) {
        HashMap<String, Integer> activityHashMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(Preferences.getObj().S_ACTIVITY_STATES.get());
            // Only the editing slot is read. A missing slot or a parse failure yields an empty
            // map, and a value that is not an int stops the loop and returns what was collected so
            // far.
            JSONObject jsonOutletObj = (JSONObject) jsonObject.opt(String.valueOf(outletId) + "E");

            if (jsonOutletObj != null) {
                Iterator<String> keys = jsonOutletObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    activityHashMap.put(key, jsonOutletObj.getInt(key));
                }
            }
        } catch (JSONException e) {
        }
        return activityHashMap;
    }

}
