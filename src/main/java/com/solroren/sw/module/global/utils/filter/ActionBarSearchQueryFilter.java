/*
 * Builds an SQL condition for free-text search. setSearchProjection resets the inherited filters
 * to one item per column. getCondition then requires each space-separated word of the stored text
 * to appear somewhere in those columns joined together.
 */
package com.solroren.sw.module.global.utils.filter;

public class ActionBarSearchQueryFilter extends BaseSearchFilter {

    private String mSearchString;

    @Override
    public String getCondition() {
        if ((mSearchString == null) || (mSearchString.length() <= 0)) {
            return null;
        }

        String selectedFields = "";
        boolean isFirst = true;
        for (FilterItem item : filters) {
            String f = item.getColumnKey();
            if (f != null) {
                // Each column is made null-safe and joined to the next by a separator character,
                // so one word can't match across two adjacent values.
                selectedFields += (isFirst ? "" : " ||'" + '\u00f8' + "'|| ") + "ifnull(" + f + ",'')";
                isFirst = false;
            }
        }

        // The condition starts as the always-true 1, so with no usable columns every row matches;
        // a search for "ab c" adds one LIKE '%ab%' clause and one LIKE '%c%' clause, joined by
        // AND.
        String condition = "1";

        if (!isFirst) {
            String[] searchFor = mSearchString.split(" ");
            for (String item : searchFor) {
                if (!item.equals("")) {
                    // The backslash is escaped first so the escapes added for % and _ below aren't
                    // doubled again; quotes are doubled for the SQL literal.
                    item = item.replace("\\", "\\\\");
                    item = item.replace("%", "\\%");
                    item = item.replace("_", "\\_");
                    item = item.replace("'", "''");
                    condition += " AND " + selectedFields + " LIKE '%" + item + "%' escape '\\'";
                }
            }
        }

        return condition;
    }

    @Override
    public void setSearchProjection(String[] columns) {
        filters.clear();
        for (String s : columns) {
            filters.add(new FilterItem(s, null));
        }
    }

    @Override
    public void setSearchString(String keyword) {
        mSearchString = keyword;
    }
}
