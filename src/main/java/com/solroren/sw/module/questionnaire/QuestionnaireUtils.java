package com.solroren.sw.module.questionnaire;

import com.solroren.sw.corelib.CoreApplication;

public class QuestionnaireUtils {

    private QuestionnaireUtils() {
    }

    /**
     * Get maximum count of questionnaire table fields, that are available to process.
     *
     * @return maximum allowed count of columns in questionnaire tables with multiple responses
     */
    public static int maxFieldCount() {
        // The limit comes from an integer resource, so it can vary by resource configuration. It
        // also requires the CoreApplication context to be available.
        return CoreApplication.getContext().getResources().getInteger(R.integer.questionnaire_table_max_field_count);
    }
}
