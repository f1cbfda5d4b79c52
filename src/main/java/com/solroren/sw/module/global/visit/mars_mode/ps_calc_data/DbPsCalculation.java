/*
 * Holds the SQL that stores KPI calculation results. saveCalcResults parses a script's JSON array
 * and writes each entry either into the staging table tblPSKPIExecutionFact_E or, for supervisors,
 * into the supervisor fact table. getSqlToSave and getSqlToCancel return statements for callers to
 * run later, while cancelCalcResultsSV executes its delete at once.
 */
package com.solroren.sw.module.global.visit.mars_mode.ps_calc_data;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbPsCalculation {

    /**
     * These run in order: clear the facts of the card being edited, copy staged rows in with
     * status 2, then empty the staging table; the copy must come before the final delete.
     */
    private static final String[] SQL_SAVE_CALC_RESULTS = {
            "DELETE FROM tblPSKPIExecutionFact WHERE OlCard_id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1)",
            "REPLACE INTO tblPSKPIExecutionFact(KpiId, VersionId, OlCard_id, Date, OL_ID, OrgStructureID, Fact, Status) SELECT KpiId, VersionId, OlCard_id, Date, OL_ID, OrgStructureID, Fact, 2 FROM tblPSKPIExecutionFact_E",
            "DELETE FROM tblPSKPIExecutionFact_E"
    };
    private static final String SQL_CANCEL_CALC_RESULTS = "DELETE FROM tblPSKPIExecutionFact_E";
    private static final String SQL_SAVE_CALC_RESULTS_SV = "REPLACE INTO tblPSKPIExecutionSupervisorFact(KpiId, VersionId, SessionId, Date, OL_ID, OrgStructureID, Fact) " +
            "SELECT ?, ?, esh.SessionId, julianday('now', 'localtime'), cast(esd.ItemId as int), OrgStructureID, ? " +
            "FROM tblEventExecutionSessionH_E esh " +
            "LEFT JOIN tblEventExecutionSessionD_E esd ON esd.SessionId = esh.SessionId " +
            "WHERE esd.ItemTypeId = 0";
    private static final String SQL_CANCEL_CALC_RESULTS_SV = "DELETE FROM tblPSKPIExecutionSupervisorFact WHERE SessionId = (SELECT SessionId FROM tblEventExecutionSessionH_E)";
    /**
     * Writes one row per outlet card with Edit != 0, every row carrying the same KPI, version and
     * fact.
     */
    private static final String SQL_SAVE_TEMP_RESULTS = "REPLACE INTO tblPSKPIExecutionFact_E(KpiId, VersionId, OlCard_id, Date, OL_ID, OrgStructureID, Fact) " +
            "SELECT ?, ?, OlCard_id, julianday('now', 'localtime'), OL_ID, OrgStructureID, ? FROM tblOutletCardH WHERE Edit != 0";

    public static List<String> getSqlToSave() {
        List<String> scripts = new ArrayList<>();
        for (String sql : SQL_SAVE_CALC_RESULTS) {
            scripts.add(sql);
        }
        return scripts;
    }

    public static void cancelCalcResultsSV() {
        MainDbProvider.execSQL(SQL_CANCEL_CALC_RESULTS_SV);
    }

    /**
     * Expects a String holding an array such as [{"kpiID":"7","versionID":"1","fact":0.5}], which
     * becomes one REPLACE with those three bound values. Null input, non-String input and text
     * that isn't a JSON array (such as "") write nothing.
     */
    public static void saveCalcResults(Object result, boolean isSupervisor) {
        if (result == null || !(result instanceof String)) {
            return;
        }
        // Opens its own transaction only if none is active; when nested, the commit is left to the
        // caller's transaction.
        final boolean isInTransaction = MainDbProvider.inTransaction();
        try {
            if (!isInTransaction) {
                MainDbProvider.beginTransaction();
            }
            final JSONArray json = new JSONArray((String) result);
            for (int i = 0; i < json.length(); i++) {
                JSONObject object = json.getJSONObject(i);
                MainDbProvider.execSQL(isSupervisor ? SQL_SAVE_CALC_RESULTS_SV : SQL_SAVE_TEMP_RESULTS,
                        object.getString("kpiID"),
                        object.getString("versionID"),
                        object.getDouble("fact"));
            }
            if (!isInTransaction) {
                MainDbProvider.setTransactionSuccessful();
            }
        } catch (JSONException e) {
            // On bad JSON the success flag is skipped, so an owned transaction rolls back any rows
            // this call already wrote.
            e.printStackTrace();
        } finally {
            if (!isInTransaction) {
                MainDbProvider.endTransaction();
            }
        }
    }

    public static String getSqlToCancel() {
        return SQL_CANCEL_CALC_RESULTS;
    }
}
