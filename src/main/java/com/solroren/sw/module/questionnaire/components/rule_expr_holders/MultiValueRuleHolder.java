package com.solroren.sw.module.questionnaire.components.rule_expr_holders;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.questionnaire.components.Value;
import com.solroren.sw.module.questionnaire.components.ValueFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Parses results of sql rule for getting set of values
 */

public class MultiValueRuleHolder {

    private String mSqlRule;
    /**
     * Keyed by value, so a value repeated in the query result keeps only the codes of its last
     * row.
     */
    private HashMap<Value<?>, Codes> mValuesMap;

    public MultiValueRuleHolder(String sqlRule) {
        mSqlRule = sqlRule;
        mValuesMap = new HashMap<>();
    }

    /**
     * Returns fetched values list
     *
     * @return all values retrieved by rule
     */
    public HashMap<Value<?>, Codes> getValuesMap() {
        return mValuesMap;
    }

    /**
     * Extract first entry from fetched values list
     *
     * @return - first value or null if values list is empty at all
     */
    @Nullable
    public Map.Entry<Value<?>, Codes> getFirstValue() {
        // "First" follows HashMap iteration order, not the row order of the query. Callers needing
        // row order have to use sortOrder in Codes.
        Iterator<Map.Entry<Value<?>, Codes>> iterator = mValuesMap.entrySet().iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /**
     * Checks whether values list is not empty
     *
     * @return true - if values list is not empty, false otherwise
     */
    public boolean hasValues() {
        return !mValuesMap.isEmpty();
    }

    /**
     * Executes query for getting values
     */
    public MultiValueRuleHolder proceed() {
        if (!TextUtils.isEmpty(mSqlRule)) {
            final String query = mSqlRule.replace("[key]", "'all'");
            try (Cursor cursor = MainDbProvider.query(query)) {
                // Each run replaces earlier results. If the query fails, the map is left empty.
                mValuesMap.clear();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Value<?> value = ValueFactory.createValue(cursor.getString(IDX_NAME_COLUMN));
                        String externalCode = cursor.getString(IDX_EXTERNAL_CODE_COLUMN);
                        String internalCode = cursor.getString(IDX_INTERNAL_CODE_COLUMN);
                        int sortOrder = cursor.getInt(IDX_SORT_ORDER_COLUMN);
                        // Null or empty codes are stored as "", so Codes fields are never null.
                        mValuesMap.put(value, new Codes(TextUtils.isEmpty(externalCode) ? "" : externalCode,
                                TextUtils.isEmpty(internalCode) ? "" : internalCode, sortOrder));
                    } while (cursor.moveToNext());
                }
            } catch (SQLException exception) {
                // A failing rule is blanked, so later proceed() calls skip the query and leave the
                // map as it is.
                mSqlRule = "";
                mValuesMap.clear();
                exception.printStackTrace();
            }
        }
        return this;
    }

    //Define the order in which the fields will be in the cursor
    public static final int IDX_NAME_COLUMN = 0;
    public static final int IDX_EXTERNAL_CODE_COLUMN = 1;
    public static final int IDX_INTERNAL_CODE_COLUMN = 2;
    public static final int IDX_SORT_ORDER_COLUMN = 3;

    /**
     * Codes read from one result row. sortOrder comes from the fourth column.
     */
    public static class Codes {
        public String externalCode;
        public String internalCode;
        public int sortOrder;

        public Codes(String externalCode, String internalCode, int sortOrder) {
            this.externalCode = externalCode;
            this.internalCode = internalCode;
            this.sortOrder = sortOrder;
        }
    }
}
