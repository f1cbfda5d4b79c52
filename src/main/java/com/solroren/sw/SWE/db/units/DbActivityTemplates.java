/*
 * Reads activity and activity-template data from the main database through MainDbProvider. It
 * looks up a template name by id, an activity's id and comment by name, and the list of document
 * activities. It also builds the SQL that lists the activities available for one outlet, with an
 * Enabled flag for each. That last method only returns SQL text; running it is left to the caller.
 */
package com.solroren.sw.SWE.db.units;

import android.util.Pair;

import com.solroren.dbProviders.MainDbProvider;

import java.util.List;

public class DbActivityTemplates {
	private static final String TAG = "DbActivityTemplates";
	public static final String ACTIVITY_NAME = "ActivityName";
	private static final String ACTIVITY_ID = "Activity_ID";
	private static final String ACTIVITY_ORDER = "ActivityOrder";
	private static final String OUTLET_ID = "OL_ID";
	public static final String ENABLED = "Enabled";
	/**
	 * The leading space lets this be appended directly after a WHERE clause. Activity_ID breaks
	 * ties between equal ActivityOrder values.
	 */
	public static final String DEFAULT_SORT_ORDER = " ORDER BY ActivityOrder ASC," + ACTIVITY_ID + " ASC";

	private static final String SQL_GET_ACTIVITY_TITLE = "SELECT Activity_ID, ifnull(Comments, '') FROM tblActivities WHERE Name=?";
	/**
	 * A missing comment falls back to a generated caption, for example Activity_ID 7 gives
	 * "Activity_7".
	 */
	private static final String SQL_GET_CUSTOM_ACTIVITIES = "SELECT Name, ifnull(Comments, 'Activity_'||Activity_ID) FROM tblActivities WHERE ForDocument ORDER BY Activity_ID";
	private static final String sNameQuery = "SELECT Name FROM tblActivityTemplates WHERE AT_ID=?";

	/**
	 * Produces one row per outlet and activity in the outlet's template, where the activity also
	 * appears in a template of tblMobileModuleUser. act_Pricing is dropped unless preference 113
	 * is non-zero. Enabled is 1 for ModeOfUse 0 and for act_OutletTask. For ModeOfUse 1 it is 1
	 * only if the outlet has a card dated today with Transactions=0. For ModeOfUse 2 it is 0.
	 * Outlets with status 9 are excluded; other outlets need status 2 unless the activity has
	 * UseForAnyOutletStatus set.
	 */
	private static final String sQuery =
			"SELECT " +
					"(o." + OUTLET_ID + ")OL_ID, " +
					"(a.Activity_ID)Activity_ID, " +
					"(a.Name)" + ACTIVITY_NAME + ", " +
					"(ma." + ACTIVITY_ORDER + ")" + ACTIVITY_ORDER + ", " +
					"(ma.ModeOfUse) ModeOfUse, " +
					"(CASE WHEN ma.ModeOfUse=0 then 1 " +
					"WHEN a.Name LIKE 'act_OutletTask' then 1 " +
					"WHEN ma.ModeOfUse=1 then ifnull((SELECT 1 FROM tblOutletCardH c WHERE c.OL_ID = o.OL_ID AND date(OLCardDate) = date('now', 'localtime') AND Transactions=0), 0) " +
					"WHEN ma.ModeOfUse=2 then 0 " +
					"END ) " + ENABLED + ",(o.Status) OlStatus,(a.UseForAnyOutletStatus) UseForAnyOutletStatus " +
					"FROM tblActivityTemplates at " +
					"INNER JOIN vwActivityTemplateDetailMM atd ON at.AT_ID=atd.AT_ID " +
					"INNER JOIN tblActivities a ON atd.Activity_ID=a.Activity_ID  " +
					"INNER JOIN tblOutlets o ON at.AT_ID=o.AT_ID " +
					"INNER JOIN ( " +
					"SELECT (a.Activity_ID)Activity_ID,(a.Name)ActivityName, " +
					"(atd." + ACTIVITY_ORDER + ")" + ACTIVITY_ORDER + ", " +
					"atd.ModeOfUse " +
					"FROM tblActivityTemplates at " +
					"INNER JOIN vwActivityTemplateDetailMM atd ON at.AT_ID=atd.AT_ID " +
					"INNER JOIN tblActivities a ON atd.Activity_ID=a.Activity_ID AND (a.Name NOT LIKE 'act_Pricing' OR 0<>(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=113))" +
					"INNER JOIN tblMobileModuleUser ss ON at.AT_ID=ss.AT_ID " +
					") ma ON a.Activity_ID=ma.Activity_ID " +
					"WHERE OlStatus<>9 " +
					"AND (OlStatus=2 " +
					"OR UseForAnyOutletStatus<>0)";

	public static String getTemplateName(int pTemplateId) {
		String name = MainDbProvider.queryForString(sNameQuery, pTemplateId);
		// A missing template yields "" instead of null.
		return name != null ? name : "";
	}

	/**
	 * Получить id активности и её комментарий по имени
	 */

	public static Pair<Integer, String> getActivityInfo(String pActivityName) {
		// Column 0 is read as the activity id, column 1 as the comment, which is '' when the
		// database value is null.
		return MainDbProvider.queryFor(cursor -> new Pair<>(cursor.getInt(0), cursor.getString(1)),
				SQL_GET_ACTIVITY_TITLE, pActivityName);
	}

	public static List<Pair<String, String>> getCustomActivities() {
		// Each pair is the activity name and its caption. Only rows with ForDocument set are
		// included, ordered by Activity_ID.
		return MainDbProvider.queryForList(cursor -> new Pair<>(cursor.getString(0), cursor.getString(1)),
				SQL_GET_CUSTOM_ACTIVITIES);
	}

	/**
	 * @return sql for the main DB selecting the given columns of the outlet's available activities
	 */

	public static String getAvailableActivitiesSql(long pOutletID, String pColumns) {
		// pColumns is inserted verbatim and must name columns of sQuery. For example, outlet 15
		// with "ActivityName, Enabled" gives SELECT ActivityName, Enabled FROM (...) WHERE
		// OL_ID=15 ORDER BY ActivityOrder ASC,Activity_ID ASC.
		return "SELECT " + pColumns + " "
				+ "FROM (" + sQuery + ") "
				+ "WHERE " + OUTLET_ID + "=" + pOutletID + " "
				+ DEFAULT_SORT_ORDER;
	}
}
