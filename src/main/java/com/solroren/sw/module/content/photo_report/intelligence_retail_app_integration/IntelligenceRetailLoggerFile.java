/*
 * Implements the logger by mapping the action to a logging Event and the status string to an
 * outcome, then writing the message to the Android debug log and to the core Logger. Visit and
 * summary-report actions get their own events; any other action, including the broadcast action,
 * is recorded as a received broadcast.
 */
package com.solroren.sw.module.content.photo_report.intelligence_retail_app_integration;

import android.util.Log;

import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;

public class IntelligenceRetailLoggerFile implements IIntelligenceRetailLogger {

	@Override
	public void log(String brodcastAction, String status, String message) {
		Event event;
		switch (brodcastAction){
			case IntelligenceRetailAppHelper.IR_ACTION_VISIT:
				event = Event.IntelligenceRetailAppMethodVisit;
				break;
			case IntelligenceRetailAppHelper.IR_SUMMARY_REPORT:
				event = Event.IntelligenceRetailAppMethodSummaryReport;
				break;
			default:
				event = Event.IntelligenceRetailAppBroadcastReceived;
				break;
		}

		Log.d(TAG, message);
		// Null or unknown statuses fall back to ERROR and log as Failed, e.g. a result whose
		// status key is missing; the four result statuses log as Result and START as Start.
		switch (IIntelligenceRetailLogger.Status.lookup(status, Status.ERROR)) {
			case RESULT_EMPTY:
			case RESULT_INPROGRESS:
			case RESULT_INPROGRESS_OFFLINE:
			case RESULT_OK:
				Logger.log(event, Activity.Result, message);
				break;
			case ERROR_BUSY:
			case ERROR_TOKEN:
			case ERROR_STORE_ID_INCORRECT:
			case ERROR_VISIT_ID_INCORRECT:
			case ERROR_NOVISIT:
			case ERROR_STORES_EMPTY:
			case ERROR_INCORRECT_INPUT_PARAMS:
			case ERROR_INCORRECT_METHOD:
			case ERROR_AUTH:
			case ERROR_NO_INET:
			case APPLICATION_IS_NOT_INSTALLED:
			case ERROR:
			default:
				Logger.log(event, Activity.Failed, message);
				break;
			case START:
				Logger.log(event, Activity.Start, message);
				break;
		}
	}
}
