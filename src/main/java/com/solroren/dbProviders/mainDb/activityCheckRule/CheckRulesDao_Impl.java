/*
 * Wraps a caller-supplied query in a ResultSet that reads check rule rows one at a time from a
 * single open cursor, without building a list first. Each method first checks for unreplaced
 * placeholders, then runs the query and moves the cursor to its first row. Column positions are
 * resolved by name when the anonymous ResultSet is created. Every iterator shares that cursor:
 * hasNext tests whether it has passed the last row, and next maps the current row and then
 * advances. The cursor stays open until close() is called on the ResultSet.
 */
package com.solroren.dbProviders.mainDb.activityCheckRule;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.Iterator;

final class CheckRulesDao_Impl extends CheckRulesDao {
    @Override
    public ResultSet<CheckRuleEntity> getCheckRuleEntities(String fields) {
        // Rejects text still holding a :name: token, such as ":RuleId:", where a letter and at
        // least one more word character sit between two colons; in that case the query is never
        // run.
        if (fields.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor cursor = MainDbProvider.query(fields);
        // Positions on the first row before any iterator exists, so hasNext can rely on
        // isAfterLast alone; with no rows, moveToFirst fails and the cursor already counts as past
        // the end, so iteration yields nothing.
        cursor.moveToFirst();
        return new ResultSet<CheckRuleEntity>() {
            // These positions are looked up once, when the ResultSet is built, and are reused for
            // every row that any iterator reads.
            String[] listCol = cursor.getColumnNames();
            int idx_ruleId = MainDbProvider.getColumnIndex(listCol, "RuleId");
            int idx_name = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_description = MainDbProvider.getColumnIndex(listCol, "Description");
            int idx_isObligatory = MainDbProvider.getColumnIndex(listCol, "IsObligatory");
            int idx_checkExpression = MainDbProvider.getColumnIndex(listCol, "CheckExpression");
            int idx_filterExpression = MainDbProvider.getColumnIndex(listCol, "FilterExpression");
            int idx_formFilter = MainDbProvider.getColumnIndex(listCol, "FormFilter");
            int idx_execution = MainDbProvider.getColumnIndex(listCol, "Execution");

            @Override
            public Iterator<CheckRuleEntity> iterator() {
                return new Iterator<CheckRuleEntity>() {
                    @Override
                    public boolean hasNext() {
                        // The answer comes only from the shared cursor, so a second iterator
                        // carries on from wherever the first one stopped instead of starting over.
                        return !cursor.isAfterLast();
                    }

                    @Override
                    public CheckRuleEntity next() {
                        // Reads the row the cursor is on now and advances only afterwards, so each
                        // call consumes exactly one row.
                        final CheckRuleEntity _item;
                        _item = new CheckRuleEntity();
                        if (cursor.isNull(idx_ruleId)) {
                            _item.ruleId = null;
                        } else {
                            _item.ruleId = cursor.getString(idx_ruleId);
                        }
                        if (cursor.isNull(idx_name)) {
                            _item.name = null;
                        } else {
                            _item.name = cursor.getString(idx_name);
                        }
                        if (cursor.isNull(idx_description)) {
                            _item.description = null;
                        } else {
                            _item.description = cursor.getString(idx_description);
                        }
                        // IsObligatory, FormFilter and Execution go into primitive fields with no
                        // null branch, unlike the text columns, where SQL NULL stays Java null.
                        _item.isObligatory = cursor.getInt(idx_isObligatory);
                        if (cursor.isNull(idx_checkExpression)) {
                            _item.checkExpression = null;
                        } else {
                            _item.checkExpression = cursor.getString(idx_checkExpression);
                        }
                        if (cursor.isNull(idx_filterExpression)) {
                            _item.filterExpression = null;
                        } else {
                            _item.filterExpression = cursor.getString(idx_filterExpression);
                        }
                        _item.formFilter = cursor.getInt(idx_formFilter);
                        // getShort narrows the stored integer to 16 bits to fit the short field.
                        _item.execution = cursor.getShort(idx_execution);
                        // Advancing last keeps hasNext in step: after the final row this moves
                        // past it, and isAfterLast becomes true.
                        cursor.moveToNext();
                        return _item;
                    }
                };
            }

            @Override
            public void close() {
                // The isClosed guard means close() can be called more than once, for example from
                // a finally block after an earlier close.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        };
    }

    @Override
    public ResultSet<CheckRuleEntitySvm> getCheckRuleEntitiesSvm(String fields) {
        // Same placeholder check as the plain query: a token such as ":ActivityId:" stops the call
        // before the database is touched.
        if (fields.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor cursor = MainDbProvider.query(fields);
        // Same first-row positioning, so hasNext below depends only on isAfterLast.
        cursor.moveToFirst();
        return new ResultSet<CheckRuleEntitySvm>() {
            String[] listCol = cursor.getColumnNames();
            int idx_ruleId = MainDbProvider.getColumnIndex(listCol, "RuleId");
            int idx_name = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_description = MainDbProvider.getColumnIndex(listCol, "Description");
            int idx_isObligatory = MainDbProvider.getColumnIndex(listCol, "IsObligatory");
            int idx_checkExpression = MainDbProvider.getColumnIndex(listCol, "CheckExpression");
            int idx_filterExpression = MainDbProvider.getColumnIndex(listCol, "FilterExpression");
            int idx_formFilter = MainDbProvider.getColumnIndex(listCol, "FormFilter");
            int idx_execution = MainDbProvider.getColumnIndex(listCol, "Execution");
            int idx_activityId = MainDbProvider.getColumnIndex(listCol, "ActivityId");
            // isIgnored is read from the column named Ignored.
            int idx_isIgnored = MainDbProvider.getColumnIndex(listCol, "Ignored");

            @Override
            public Iterator<CheckRuleEntitySvm> iterator() {
                return new Iterator<CheckRuleEntitySvm>() {
                    @Override
                    public boolean hasNext() {
                        return !cursor.isAfterLast();
                    }

                    @Override
                    public CheckRuleEntitySvm next() {
                        final CheckRuleEntitySvm _item;
                        _item = new CheckRuleEntitySvm();
                        if (cursor.isNull(idx_ruleId)) {
                            _item.ruleId = null;
                        } else {
                            _item.ruleId = cursor.getString(idx_ruleId);
                        }
                        if (cursor.isNull(idx_name)) {
                            _item.name = null;
                        } else {
                            _item.name = cursor.getString(idx_name);
                        }
                        if (cursor.isNull(idx_description)) {
                            _item.description = null;
                        } else {
                            _item.description = cursor.getString(idx_description);
                        }
                        _item.isObligatory = cursor.getInt(idx_isObligatory);
                        if (cursor.isNull(idx_checkExpression)) {
                            _item.checkExpression = null;
                        } else {
                            _item.checkExpression = cursor.getString(idx_checkExpression);
                        }
                        if (cursor.isNull(idx_filterExpression)) {
                            _item.filterExpression = null;
                        } else {
                            _item.filterExpression = cursor.getString(idx_filterExpression);
                        }
                        _item.formFilter = cursor.getInt(idx_formFilter);
                        _item.execution = cursor.getShort(idx_execution);
                        if (cursor.isNull(idx_activityId)) {
                            _item.activityId = null;
                        } else {
                            _item.activityId = cursor.getString(idx_activityId);
                        }
                        // Any non-zero Ignored value sets the flag, so 0 gives false and 1 or -1
                        // give true; the field is primitive, so there is no null case.
                        _item.isIgnored = cursor.getLong(idx_isIgnored) != 0;
                        cursor.moveToNext();
                        return _item;
                    }
                };
            }

            @Override
            public void close() {
                // Guarded like the other close(), so repeated calls are harmless.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        };
    }
}
