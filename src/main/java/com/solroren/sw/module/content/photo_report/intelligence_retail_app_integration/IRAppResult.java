/*
 * Holds the visit result JSON that the external app returns, filled by Gson straight from field
 * names, so keys such as visit_id and photosCounter must match exactly. It offers only getters;
 * absent counters stay 0 and absent strings stay null, and the helper writes the object back to
 * JSON as the stored VisitStats.
 */
package com.solroren.sw.module.content.photo_report.intelligence_retail_app_integration;

public class IRAppResult {
	private int photosCounter;
	private int scenesCounter;
	private int notDetectedPhotosCounter;
	private int notDetectedScenesCounter;
	private String local_visit_id;
	private String visit_id;
	private String store_id;
	private String task_id;
	/**
	 * Holds a Status constant name; the helper compares it with Status names to choose the
	 * session's ProcessState.
	 */
	private String status;

	public int getPhotosCounter() {
		return photosCounter;
	}

	public int getScenesCounter() {
		return scenesCounter;
	}

	public int getNotDetectedPhotosCounter() {
		return notDetectedPhotosCounter;
	}

	public int getNotDetectedScenesCounter() {
		return notDetectedScenesCounter;
	}

	public String getLocal_visit_id() {
		return local_visit_id;
	}

	public String getVisit_id() {
		return visit_id;
	}

	public String getStore_id() {
		return store_id;
	}

	public String getTask_id() {
		return task_id;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Used in debug and file log messages; note the text starts with IRResult, not the class name.
	 */
	@Override
	public String toString() {
		return "IRResult{" +
				"photosCounter=" + photosCounter +
				", scenesCounter=" + scenesCounter +
				", notDetectedPhotosCounter=" + notDetectedPhotosCounter +
				", notDetectedScenesCounter=" + notDetectedScenesCounter +
				", local_visit_id='" + local_visit_id + '\'' +
				", visit_id='" + visit_id + '\'' +
				", store_id='" + store_id + '\'' +
				", task_id='" + task_id + '\'' +
				", status='" + status + '\'' +
				'}';
	}
}
