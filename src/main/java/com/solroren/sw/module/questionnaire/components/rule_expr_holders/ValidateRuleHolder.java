/*
 * Runs a validation SQL rule and keeps the first column of its first row as the error text, where
 * a null or empty text means the input is valid. Before running, the rule gets the quoted key and
 * a localized unanswered-question message substituted in, and proceed returns the holder so calls
 * can be chained.
 */
package com.solroren.sw.module.questionnaire.components.rule_expr_holders;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.questionnaire.R;

/**
 * Fetches error message from validating table's script
 */
public class ValidateRuleHolder {

    private String mSqlRule;
    private String mErrorText;

    public ValidateRuleHolder(String sqlRule) {
        mSqlRule = sqlRule;
    }

    public ValidateRuleHolder(String sqlRule, String errorText) {
        mSqlRule = sqlRule;
        mErrorText = errorText;
    }

    public String getErrorText() {
        return mErrorText;
    }

    public boolean isValid() {
        return TextUtils.isEmpty(mErrorText);
    }

    /**
     * Only runs when a rule is set; otherwise any error text from the constructor is kept
     * unchanged.
     */
    public ValidateRuleHolder proceed(String key) {
        if (!TextUtils.isEmpty(mSqlRule)) {
            if (key == null) {
                key = "all";
            } else {
                // A non-null key must be at least two characters long, because its first two are
                // dropped: "ab123" becomes "123" and the rule gets '123'.
                key = key.substring(2);
            }
            final String query = mSqlRule.replace("[key]", "'" + key + "'")
                                         .replace("$BAD$", CoreApplication.getContext().getString(R.string.msg_questionnaire_pager_unanswered));
            try (Cursor cursor = MainDbProvider.query(query)) {
                // Cleared before reading so that a query returning no rows means valid, which
                // replaces any earlier or constructor-given error text.
                mErrorText = null;
                if (cursor != null && cursor.moveToFirst()) {
                    mErrorText = cursor.getString(0);
                }
            }
        }
        return this;
    }

    public String getSqlRule() {
        return mSqlRule;
    }
}
