/*
 * Defines the logging contract for exchanges with the external recognition app, together with the
 * Status codes that pass as plain strings between that app, the helper and the logger. Each Status
 * carries a string resource for its user-visible label, and lookup turns a raw status string back
 * into a constant without throwing.
 */
package com.solroren.sw.module.content.photo_report.intelligence_retail_app_integration;

import android.content.Context;

import com.solroren.sw.module.content.R;

public interface IIntelligenceRetailLogger {
	String TAG = "IntelligenceRetail";

	void log(String brodcastAction, String status, String message);

	enum Status {
			  RESULT_OK(R.string.label_irapp_status_result_ok)
			, ERROR_BUSY(R.string.label_irapp_status_error_busy)
			, RESULT_EMPTY(R.string.label_irapp_status_result_empty)
			, RESULT_INPROGRESS(R.string.label_irapp_status_result_inprogress)
			, RESULT_INPROGRESS_OFFLINE(R.string.label_irapp_status_result_inprogress_offline)
			, ERROR(R.string.label_irapp_status_result_error)
			, ERROR_TOKEN(R.string.label_irapp_status_result_error_token)
			, ERROR_STORE_ID_INCORRECT(R.string.label_irapp_status_result_error_store_id_incorrect)
			, ERROR_VISIT_ID_INCORRECT(R.string.label_irapp_status_result_error_visit_id_incorrect)
			, ERROR_NOVISIT(R.string.label_irapp_status_result_error_novisit)
			, ERROR_STORES_EMPTY(R.string.label_irapp_status_result_error_stores_empty)
			, ERROR_INCORRECT_INPUT_PARAMS(R.string.label_irapp_status_result_error_incorrect_input_params)
			, ERROR_INCORRECT_METHOD(R.string.label_irapp_status_result_error_incorrect_method)
			, ERROR_AUTH(R.string.label_irapp_status_result_error_auth)
			, ERROR_NO_INET(R.string.label_irapp_status_result_error_no_inet)
			, START(R.string.label_irapp_status_result_start)
			, APPLICATION_IS_NOT_INSTALLED(R.string.label_irapp_status_result_application_is_not_installed);
		;

		/**
		 * String resource id, resolved against a Context only when getMessage is called.
		 */
		private final int message;

		Status(int message) {
			this.message = message;
		}

		public String getMessage(Context context) {
			return context.getString(message);
		}

		/**
		 * Matches by exact, case-sensitive constant name, so "RESULT_OK" resolves but "result_ok",
		 * any unknown name and null all yield defValue instead of the IllegalArgumentException
		 * that valueOf would throw.
		 */
		public static Status lookup(String status, Status defValue) {
			if (status == null)
				return defValue;

			try {
				return valueOf(status);
			} catch (IllegalArgumentException e) {
				return defValue;
			}
		}
	}
}
