package com.solroren.sw.module.questionnaire.components.rule_expr_holders;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Basic class for rule holder containing logic of getting boolean value from database by specified sql rule
 */
public class BooleanRuleHolder {

    protected String mSqlRule;
    /**
     * Defaults to true, so a holder without a rule, or whose query returns no rows, reports valid.
     */
    protected boolean mIsValid = true;

    public BooleanRuleHolder(String sqlRule) {
        mSqlRule = sqlRule;
    }

    /**
     * Executes query for getting boolean value
     */
    public BooleanRuleHolder proceed() {
        if (defined()) {
            // The [key] placeholder is always filled with the literal 'all' here.
            final String query = mSqlRule.replace("[key]", "'all'");
            try (Cursor cursor = MainDbProvider.query(query)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first column of the first row is read, and any non-zero integer
                    // counts as true.
                    mIsValid = cursor.getInt(0) != 0;
                }
            }
        }
        return this;
    }

    /**
     * Checks last fetched value for its truth
     *
     * @return true if it is, false otherwise
     */
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Checks whether holder deals with exact sql rule or not
     *
     * @return false - if doesn't have sql rule, true otherwise
     */
    public boolean defined() {
        return !TextUtils.isEmpty(mSqlRule);
    }
}
