/*
 * Bridges this app and the external recognition app: it builds explicit intents carrying
 * credentials, the user's org-structure code and the visit, store and task ids, then turns the
 * JSON result that app returns into a ProcessState and VisitStats update on
 * tblImgRecognitionSessions. Activity results arrive through processResultFromIRApp and broadcasts
 * through processBroadcast; both read the JSON with readFromUri and funnel into processIrAppData.
 * A broadcast that arrives while the database is closed or the integration is off is parked in
 * shared preferences and replayed later by checkBroadcastsWhileDbClosed. Outcomes are reported
 * through the shared intRetailLogger.
 */
package com.solroren.sw.module.content.photo_report.intelligence_retail_app_integration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IntelligenceRetailAppHelper {
	private final static String IR_PACKAGE_NAME = "com.intrtl.app";
	private final static String TAG_IR = "IntelligenceRetailApp";
	public static final int ACTIVITY_RESULT_START_IR_REPORT = 1;
	public static final int ACTIVITY_RESULT_START_IR_VISIT = 2;
	public static final int ACTIVITY_RESULT_START_IR_SUMMARYREPORT = 3;
	/**
	 * Also used as the logger action for broadcast handling and for readFromUri failures, which
	 * the file logger records as a received broadcast.
	 */
	public static final String IR_BROADCAST_ACTION = "com.intrtl.app.BROADCAST_VISIT_COMPLETED";
	public static final String UPDATE_IR_SUMMARY_REPORT_DATA = "UPDATE_IR_SUMMARY_REPORT_DATA";
	public static final String IR_ACTION_VISIT = "com.intrtl.app.ACTION_VISIT";
	public static final String IR_SUMMARY_REPORT = "com.intrtl.app.ACTION_SUMMARY_REPORT";
	private final static String MARKET_APP_LINK = "market://details?id=";
	private final static String BROWSER_MARKET_LINK = "https://play.google.com/store/apps/details?id=";
	private final static String MESS_APP_IS_NOT_INSTALLED = "Application is not installed";
	/**
	 * Bracketed placeholders are filled by updateImgSessionsParams with String.replace; the values
	 * are quoted or numeric as the template expects.
	 */
	private final static String UPDATE_SESSION_PARAMS = "UPDATE tblImgRecognitionSessions SET VisitStats = '[VisitStats]', ProcessState = [ProcessState] WHERE SessionId = '[SessionId]'";
	/**
	 * Finds the session through the response of the given visit in either the permanent or the
	 * temporary response table; [Visit_Id] occurs twice and replace fills both.
	 */
	private final static String UPDATE_SESSION_PARAMS_FROM_VISIT = "UPDATE tblImgRecognitionSessions SET VisitStats = '[VisitStats]', ProcessState = [ProcessState] WHERE Response_Id = ( SELECT qr.Response_Id FROM tblQuestionnaireResponse qr WHERE qr.Visit_Id = [Visit_Id] UNION SELECT qr.Response_Id FROM tmpQuestionnaireResponse qr WHERE qr.Visit_Id = [Visit_Id] )";
	private final static String INT_RET_PARAM_LOGIN = "login";
	private final static String INT_RET_PARAM_PASSWORD = "password";
	private final static String INT_RET_PARAM_ID = "id";
	private final static String INT_RET_PARAM_VISIT_ID = "visit_id";
	private final static String INT_RET_PARAM_STORE_ID = "store_id";
	private final static String INT_RET_PARAM_TASK_ID = "task_id";
	private final static String INT_RET_PARAM_METHOD = "method";
	/**
	 * Shared by every method here; the logger derives the outcome from the status string passed
	 * in.
	 */
	private static IIntelligenceRetailLogger intRetailLogger = new IntelligenceRetailLoggerFile();




	/**
	 * Logs the not-installed status, then opens the store page through the market scheme; only if
	 * no activity handles that scheme does it fall back to the web store URL, whose own failure is
	 * not caught.
	 */
	public static void installApplication(Context context) {
		intRetailLogger.log(IR_ACTION_VISIT, IIntelligenceRetailLogger.Status.APPLICATION_IS_NOT_INSTALLED.toString(), IIntelligenceRetailLogger.Status.APPLICATION_IS_NOT_INSTALLED.toString());
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_APP_LINK + IR_PACKAGE_NAME)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BROWSER_MARKET_LINK + IR_PACKAGE_NAME)));
		}
	}

	public static Intent getIRVisitIntent(long storeId, long visitId, String taskId) {
		return getIRCameraIntent(storeId, visitId, taskId, IR_ACTION_VISIT);
	}
	public static Intent getIRSummaryReportIntent(long storeId, long visitId, String taskId) {
		return getIRCameraIntent(storeId, visitId, taskId, IR_SUMMARY_REPORT);
	}

	/**
	 * Drops curly braces and upper-cases, e.g. "{ab-12}" becomes "AB-12"; a null argument throws
	 * NullPointerException.
	 */
	private static String removeExtraSymbols(String taskId){
		return taskId.replace("{", "").replace("}", "").toUpperCase();
	}

	/**
	 * Credentials come from preferences and the org-structure code from the mobile user's row;
	 * both that code and taskId pass through removeExtraSymbols, so neither may be null.
	 */
	public static Intent getIRCameraIntent(long storeId, long visitId, String taskId, String irAction) {
		Intent intent = new Intent();
		String login = Preferences.getObj().S_IR_MOBILE_CAMERA_LOGIN.get();
		String password = Preferences.getObj().S_IR_MOBILE_CAMERA_PASSWORD.get();
		String id = MainDbProvider.queryForString("select os.OrgStructureCode from tblOrganizationalStructure os inner JOIN tblMobileModuleUser mmu ON os.OrgStructureID = mmu.OrgStructureID");

		//remove {}
		id = removeExtraSymbols(id);

		intent.setAction(irAction);
		// Setting the package makes the intent explicit, so only the external app can receive it.
		intent.setPackage(IR_PACKAGE_NAME);
		intent.setFlags(0);
		intent.putExtra(INT_RET_PARAM_LOGIN, login);
		intent.putExtra(INT_RET_PARAM_PASSWORD, password);
		intent.putExtra(INT_RET_PARAM_ID, id);
		// Ids travel as strings, e.g. visitId 42 becomes "42".
		intent.putExtra(INT_RET_PARAM_VISIT_ID, String.valueOf(visitId));
		intent.putExtra(INT_RET_PARAM_STORE_ID, String.valueOf(storeId));

		taskId = removeExtraSymbols(taskId);

		intent.putExtra(INT_RET_PARAM_TASK_ID, taskId);

		// The password is masked in the log text, while the login and ids are written as-is.
		String message = "Action = " + irAction
				+ "; Login = " + login + "; password = ***; id = " + id +
				"; visit_id = " + visitId + "; store_id = " + storeId +
				"; task_id = " + taskId;
		intRetailLogger.log(irAction, IIntelligenceRetailLogger.Status.START.toString(), message);
		Log.d(TAG_IR,message);
		return intent;
	}

	/**
	 * RESULT_OK with a data URI returns the app's status string; RESULT_OK without a URI returns
	 * an empty string and logs nothing. Any other code is logged as ERROR, but ERROR is returned
	 * only when the intent has extras, otherwise the empty string.
	 */
	public static String processResultFromIRApp(Context context, int resultCode, Intent data, String sessionIdICApk, String irAction) {
		String status = "";
		if(resultCode == Activity.RESULT_OK){
			Uri uri = data != null ? data.getData() : null;
			if(uri != null){
				String json = readFromUri(context, uri);
				// Only guards the debug line; processIrAppData still gets the possibly null json.
				String extra = json == null ? "null" : json;
				Log.d(TAG_IR,"result from IRApp "+extra);
				status = processIrAppData(sessionIdICApk, "resultCode = RESULT_OK ", json, irAction);
			}
		}else{
			String message = "resultCode = "+resultCode;
			if(data != null) {
				if (data.getExtras() != null) {
					message += " extras - " + data.getExtras().getString("error");
					status = IIntelligenceRetailLogger.Status.ERROR.toString();
				}
			}
			intRetailLogger.log(irAction, IIntelligenceRetailLogger.Status.ERROR.toString(), message);
		}

		return status;
	}

	/**
	 * Returns the raw status from the JSON, or an empty string when parsing yields null or throws
	 * JsonSyntaxException; only the four result statuses can touch the database.
	 */
	private static String processIrAppData(String sessionIdICApk, String beginMessage, String json, String irAction){
		String sts = "";
		try {
			Gson gson = new Gson();
			// Gson returns null for null or empty input, which falls into the empty-result branch
			// below.
			IRAppResult irAppResult = gson.fromJson(json, IRAppResult.class);
			if (irAppResult == null) {
				intRetailLogger.log(irAction, IIntelligenceRetailLogger.Status.ERROR.toString(), "irAppResult is empty");
				return sts;
			}
			Log.d(TAG_IR,irAppResult.toString());
			sts = irAppResult.getStatus();
			String message = beginMessage + irAppResult;
			// Error statuses skip the database and are only logged.
			if(IIntelligenceRetailLogger.Status.RESULT_OK.toString().equals(sts)
					|| IIntelligenceRetailLogger.Status.RESULT_INPROGRESS.toString().equals(sts)
					|| IIntelligenceRetailLogger.Status.RESULT_INPROGRESS_OFFLINE.toString().equals(sts)
					|| IIntelligenceRetailLogger.Status.RESULT_EMPTY.toString().equals(sts)) {
				// Cannot throw here, since sts already equals one of the four names.
				IIntelligenceRetailLogger.Status status = IIntelligenceRetailLogger.Status.valueOf(sts);
				// 1 - session stays unprocessed, other values are written to ProcessState
				int processState;
				switch (status) {
					case RESULT_OK:
						processState = DbPhotoReportContentHelper.SESSION_STATE_PROCESSED_BY_EXTERNAL_APP;
						break;
					case RESULT_INPROGRESS_OFFLINE:
					case RESULT_INPROGRESS:
						processState = DbPhotoReportContentHelper.SESSION_STATE_CLICKED_SEND_BUTTON;
						break;
					case RESULT_EMPTY:
						// An empty result with photos or scenes, e.g. 2 photos and 0 scenes, still
						// counts as sent; with 0 and 0 the session stays new and nothing is
						// written.
						if (irAppResult.getPhotosCounter() + irAppResult.getScenesCounter() > 0)
							processState = DbPhotoReportContentHelper.SESSION_STATE_CLICKED_SEND_BUTTON;
						else
							processState = DbPhotoReportContentHelper.SESSION_STATE_NEW;
						break;
					// The check above admits only the four earlier cases; this branch keeps
					// processState definitely assigned.
					case ERROR:
					default:
						processState = DbPhotoReportContentHelper.SESSION_STATE_NEW;
						break;
				}
				// A null session id makes the update locate the row through the result's visit id,
				// and only a known session id triggers the upload.
				if (processState != DbPhotoReportContentHelper.SESSION_STATE_NEW) {

					updateImgSessionsParams(sessionIdICApk, irAppResult, processState);
					if (sessionIdICApk != null)
						PhotoReportHelper.uploadICData();
				}
			}
			// Results handled under the broadcast action get no result entry here.
			if(!irAction.equals(IntelligenceRetailAppHelper.IR_BROADCAST_ACTION))
				intRetailLogger.log(irAction, sts, message);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			intRetailLogger.log(irAction, IIntelligenceRetailLogger.Status.ERROR.toString(), e.getMessage());
		}
		return sts;
	}

	/**
	 * The result extra holds a URI string; its JSON is applied at once only when the main database
	 * is open and the integration is enabled, after which UPDATE_IR_SUMMARY_REPORT_DATA is
	 * broadcast. data must not be null.
	 */
	public static void processBroadcast(Context context, Intent data) {
		Log.d(TAG_IR, "broadcast received");
		Log.d(TAG_IR,"MainDbProvider.isOpened() "+ MainDbProvider.isOpened());
		Log.d(TAG_IR,"ContentFragment.useIRIntrtlApp() "+ ContentFragment.useIRIntrtlApp());
		Bundle extras = data.getExtras();
		if(extras != null && extras.getString("result") != null) {
			Uri uri = Uri.parse(extras.getString("result"));
			String json = readFromUri(context, uri);
			String extra = json == null ? "null" : json;
			Log.d(TAG_IR, "result from Broadcast " + extra);
			if(json != null) {
				if (MainDbProvider.isOpened() && ContentFragment.useIRIntrtlApp()) {
					processIrAppData(null, "", json, IR_BROADCAST_ACTION);
					context.sendBroadcast(new Intent(UPDATE_IR_SUMMARY_REPORT_DATA));
				} else {
					// Re-serializing through IRAppResult keeps only known fields; a single
					// preference value is kept, so a later broadcast overwrites an earlier one
					// that was not yet replayed.
					try {
						Gson gson = new Gson();
						IRAppResult irAppResult = gson.fromJson(json, IRAppResult.class);
						Log.d(TAG_IR, "broadcast, db closed, irAppResult = " + (irAppResult == null ? " is null" : irAppResult.toString()));
						if(irAppResult != null) {
							json = gson.toJson(irAppResult);
							SharedPrefsHlpr.putString("INTELLIGENCE_RETAIL_APP_DATA", json);
							intRetailLogger.log(IR_BROADCAST_ACTION, irAppResult.getStatus(), json);
						}else{
							intRetailLogger.log(IR_BROADCAST_ACTION, IIntelligenceRetailLogger.Status.ERROR.toString(), "irAppResult is empty");
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						intRetailLogger.log(IR_BROADCAST_ACTION, IIntelligenceRetailLogger.Status.ERROR.toString(), e.getMessage());
					}
				}
			}else{
				intRetailLogger.log(IR_BROADCAST_ACTION, IIntelligenceRetailLogger.Status.ERROR.toString(), "result from uri is null");
			}
		}else{
			intRetailLogger.log(IR_BROADCAST_ACTION, IIntelligenceRetailLogger.Status.ERROR.toString(), "extras are empty");
		}
	}

	/**
	 * Replays the parked result once both conditions hold, then clears it to an empty string so it
	 * is applied once; if processing throws, the value stays for the next call.
	 */
	public static void checkBroadcastsWhileDbClosed() {
		if (MainDbProvider.isOpened() && ContentFragment.useIRIntrtlApp()) {
			String json =  SharedPrefsHlpr.getString("INTELLIGENCE_RETAIL_APP_DATA", "");
			if(!TextUtils.isEmpty(json)){
				processIrAppData(null, "", json, IR_BROADCAST_ACTION);
				SharedPrefsHlpr.putString("INTELLIGENCE_RETAIL_APP_DATA", "");
			}
		}
	}

	/**
	 * Joins lines without separators, so the JSON must not rely on line breaks; any failure,
	 * including a null stream, is logged under the broadcast action and yields null.
	 */
	private static String readFromUri(Context context, Uri uri){
		String json = null;
		try (InputStream is = context.getContentResolver().openInputStream(uri)) {
			try (InputStreamReader isr = new InputStreamReader(is)) {
				try (BufferedReader reader = new BufferedReader(isr)) {
					StringBuffer buffer = new StringBuffer();
					String line;
					while ((line = reader.readLine()) != null)
						buffer.append(line);
					json = buffer.toString();
				}
			}
		}catch(Exception e) {
				e.printStackTrace();
				intRetailLogger.log(IR_BROADCAST_ACTION, IIntelligenceRetailLogger.Status.ERROR.toString(), e.getMessage());
			}
		return json;
	}

	/**
	 * Builds four "label - count" lines from the stored VisitStats, e.g. photos 5 gives "<photos
	 * label> - 5" on the first line; with no stored stats only the photos line with 0 is returned.
	 */
	public static String getIrCameraStatusesText(Context context, String sessionId, int visitId, String storeId){
		String res = "";
		Gson gson = new GsonBuilder().create();
		String jsonVisitStats = DbPhotoReportContentHelper.getVisitStats(true,sessionId, visitId, storeId);
		if(!TextUtils.isEmpty(jsonVisitStats)) {
			IRAppResult irAppResult = gson.fromJson(jsonVisitStats, IRAppResult.class);
			res = context.getString(R.string.ir_status_photoes_count) + " - "+irAppResult.getPhotosCounter()+"\n";
			res+= context.getString(R.string.ir_status_scene_count)+" - "+irAppResult.getScenesCounter()+"\n";
			res+= context.getString(R.string.ir_status_photoes_count_no_data)+" - "+irAppResult.getNotDetectedPhotosCounter()+"\n";
			res+= context.getString(R.string.ir_status_scene_count_no_data)+" - "+irAppResult.getNotDetectedScenesCounter();
		}else{
			res = context.getString(R.string.ir_status_photoes_count) + " - 0";
		}
		return res;
	}

	/**
	 * Picks the template by SessionId when a session id is given, else by the result's visit id,
	 * which must parse as a long after trimming, e.g. " 42 " becomes 42.
	 */
	private static void updateImgSessionsParams(String sessionId, IRAppResult irAppResult, int processState) {
		Gson gson = new Gson();
		String visitStatsJson = gson.toJson(irAppResult);
		// Names the placeholder, [SessionId] or [Visit_Id], that the id value replaces below.
		String idField = (null != sessionId) ? "SessionId" : "Visit_Id";
		String idVal = (null != sessionId) ? escapeSqlLiteral(sessionId) : String.valueOf(Long.parseLong(irAppResult.getVisit_id().trim()));
		String query = (null != sessionId) ? UPDATE_SESSION_PARAMS : UPDATE_SESSION_PARAMS_FROM_VISIT;
		// VisitStats is substituted last, so bracketed text inside the JSON is never mistaken for
		// a placeholder.
		query = query
				.replace("[ProcessState]", String.valueOf(processState))
				.replace("[" + idField + "]", idVal)
				.replace("[VisitStats]", escapeSqlLiteral(visitStatsJson));
		MainDbProvider.execSQL(query);


	}

	/**
	 * Doubles single quotes for quoted SQL literals, e.g. it's becomes it''s; null becomes an
	 * empty string.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}
}
