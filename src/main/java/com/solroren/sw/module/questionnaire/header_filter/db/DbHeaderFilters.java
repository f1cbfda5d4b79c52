/*
 * Builds the filter choices shown for each column header of a table questionnaire section, each
 * choice carrying an SQL condition fragment. getItemsForHeader takes the column items either from
 * the section's data source or, failing that, from tblDocumentItems through a two-step query, and
 * both paths feed getItemsForHeaderFilter. That method turns a control type and optional list
 * values into numbered FilterItemModel entries whose fragments refer to a response table alias
 * r<index>. The index given to each column must therefore match the alias used by whatever query
 * later appends the fragment.
 */
package com.solroren.sw.module.questionnaire.header_filter.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.utils.CollectionUtils;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.SectionItemFactory;
import com.solroren.sw.module.questionnaire.header_filter.TableQuestionnaireHeaderAdapter.FilterItemModel;
import com.solroren.sw.module.questionnaire.header_filter.TableQuestionnaireHeaderAdapter.FilterModel;
import com.solroren.sw.module.questionnaire.table_quest.QTDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DbHeaderFilters {

    /**
     * Token swapped for the section id by plain text replacement, inside the quotes already
     * written in the query.
     */
    private static final String SQL_PARAMETER_SECTION_ID = "[section_id]";

    // Builds a UNION ALL query that returns name, type, itemId and the '$$$'-joined list values of each header item
    private static final String SQL_GET_HEADERS_ITEMS = "SELECT " +
            "group_concat( 'SELECT '''||replace(di.DisplayValue, '''', '''''')||''' name, '||di.ControlType||' type, '''||di.Item_Id||''' itemId, group_concat(substr(v, 3), ''$$$'') value " +
            "FROM ('||ifnull(di.ListRuleExpr, 'SELECT NULL v')||')', ' UNION ALL ' ) " +
            "FROM ( " +
            "SELECT " +
            "DisplayValue, ControlType, Item_Id, ListRuleExpr " +
            "FROM tblDocumentItems " +
            "WHERE ControlType IN (0, 1, 2, 3, 4, 6) AND Section_Id = '[section_id]' " +
            "ORDER BY SortOrder " +
            ") di " +
            "";

    private DbHeaderFilters() {
    }

    /**
     * Returns an empty list for non-table sections. Uses the data source only when it has more
     * than headerIndex entries: with count 3 and headerIndex 2 it is used, with count 2 it falls
     * back to the database, where headerIndex is ignored and every matching item of the section
     * becomes a column.
     */
    public static List<FilterModel> getItemsForHeader(Section section, int headerIndex) {
        QTDataSource dataSource = section.getDataSource();

        if (!section.isTable()) {
            return new ArrayList<>();
        }

        if (dataSource != null && dataSource.getCount() > headerIndex) {
            return getHeaderItemsFromDataSource(dataSource, headerIndex);
        }

        String sectionId = section.getId();
        return loadHeaderItems(sectionId);
    }

    private static List<FilterModel> loadHeaderItems(String sectionId) {
        List<FilterModel> headersFilterItems = new ArrayList<>();
        // Runs the generator query first; its single text result is itself the SQL to run next. A
        // section with no matching items gives a NULL result from group_concat, so the list stays
        // empty.
        try (Cursor cursor = MainDbProvider.query(SQL_GET_HEADERS_ITEMS.replace(SQL_PARAMETER_SECTION_ID, sectionId ))) {
            if (cursor.moveToFirst()) {
                String query = cursor.getString(0);
                if (query != null) {
                    try (Cursor headerItemsCursor = MainDbProvider.query(query
                    )) {
                        // Counts rows in result order to give each item its r<index> alias in the
                        // filter SQL.
                        int headerIndex = 0;
                        while (headerItemsCursor.moveToNext()) {
                            // Columns follow the generated SELECT: 0 name, 1 type, 2 itemId, 3
                            // value list joined by '$$$'.
                            String values = headerItemsCursor.getString(3);
                            String itemId = headerItemsCursor.getString(2);
                            // A NULL value list, as from the SELECT NULL v fallback, gives no
                            // value choices.
                            String[] itemsArray = values == null ? null : values.split("\\$\\$\\$");
                            List<FilterItemModel> headerFilterItems = getItemsForHeaderFilter(
                                    headerItemsCursor.getInt(1),
                                    itemId,
                                    headerIndex,
                                    itemsArray);
                            headersFilterItems.add(new FilterModel(itemId, headerItemsCursor.getString(0), headerFilterItems));
                            headerIndex++;
                        }
                    }
                }
            }
        }
        return headersFilterItems;
    }

    private static List<FilterModel> getHeaderItemsFromDataSource(QTDataSource dataSource, int headerIndex) {
        // Position i in this array becomes the r<i> alias for that item's filter SQL.
        SectionItem[] sectionItems = dataSource.getAllItemsSection(headerIndex);
        List<FilterModel> headersFilterItems = new ArrayList<>(sectionItems.length);
        for (int i = 0; i < sectionItems.length; i++) {
            SectionItem sectionItem = sectionItems[i];
            String[] itemsArray = getItemsForItem(sectionItem);

            List<FilterItemModel> headerFilterItems = getItemsForHeaderFilter(
                    sectionItem.getControlType(),
                    sectionItem.getItemId(),
                    i,
                    itemsArray);
            // Items whose control type has no filters get null and are skipped, but i still
            // advances, so aliases follow position in the array rather than in this list.
            if (headerFilterItems != null) {
                headersFilterItems.add(new FilterModel(sectionItem.getItemId(), sectionItem.getCaption(), headerFilterItems));
            }
        }

        return headersFilterItems;
    }

    /**
     * Only spinner and multiple-choice items have value choices, taken from each option's
     * ruleValue; every other control type yields null.
     */
    private static String[] getItemsForItem(SectionItem sectionItem) {
        String[] itemsArray = null;
        switch (sectionItem.getControlType()) {
            case SectionItemFactory.CTRL_TYPE_SPINNER:
                itemsArray = CollectionUtils.map(sectionItem.getTableSpinnerContent(),
                                model -> model.ruleValue)
                        .toArray(new String[0]);
                break;
            case SectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE:
                itemsArray = CollectionUtils.map(sectionItem.getTableMultipleChoiceContent(),
                                model -> model.ruleValue)
                        .toArray(new String[0]);
        }
        return itemsArray;
    }

    /**
     * Every list starts with an 'everything' choice with id 0 and no SQL. Each further fragment is
     * ANDed and has the form (ifnull(rN.Item_Id, itemId) <> itemId OR test): a row passes when its
     * joined response belongs to another item, and a missing Item_Id becomes itemId so the test
     * must hold. Control types not listed return null.
     */
    private static List<FilterItemModel> getItemsForHeaderFilter(int controlType, String itemId, int headerIndex, String[] itemsArray) {
        // Example: headerIndex 2 and itemId 'X' give r2.ResponseValue and ifnull(r2.Item_Id, 'X').
        String responseValueTableRow = String.format("r%d.ResponseValue", headerIndex);
        String itemIdTable = String.format("ifnull(r%d.Item_Id, '%s')", headerIndex, itemId);

        List<FilterItemModel> headerFilterItems = new ArrayList<>();
        // Counter for choice ids; for a checkbox the ids run 0 everything, 1 yes, 2 no, 3 not
        // selected, then list values from 4.
        final AtomicInteger itemId_ = new AtomicInteger(0);
        headerFilterItems.add(new FilterItemModel(itemId_.get(), R.string.questionnaire_table_header_filter_everything));
        switch (controlType) {
            case SectionItemFactory.CTRL_TYPE_EDIT:
            case SectionItemFactory.CTRL_TYPE_DATETIME:
            case SectionItemFactory.CTRL_TYPE_TARGET:
                headerFilterItems.add(new FilterItemModel(itemId_.incrementAndGet(), R.string.questionnaire_table_header_filter_filled, String.format(" AND (%s <> '%s' OR %s IS NOT NULL) ", itemIdTable, itemId, responseValueTableRow)));
                headerFilterItems.add(new FilterItemModel(itemId_.incrementAndGet(), R.string.questionnaire_table_header_filter_empty, String.format(" AND (%s <> '%s' OR %s IS NULL) ", itemIdTable, itemId, responseValueTableRow)));
                break;
            case SectionItemFactory.CTRL_TYPE_SPINNER:
            case SectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE:
                headerFilterItems.add(new FilterItemModel(itemId_.incrementAndGet(), R.string.questionnaire_table_header_filter_not_selected, String.format(" AND (%s <> '%s' OR %s IS NULL) ", itemIdTable, itemId, responseValueTableRow)));
                break;
            case SectionItemFactory.CTRL_TYPE_CHECKBOX:
                // Upper-casing lets any letter case of B_TRUE or B_FALSE match.
                headerFilterItems.add(new FilterItemModel(itemId_.incrementAndGet(), R.string.questionnaire_table_header_filter_yes, String.format(" AND (%s <> '%s' OR UPPER(%s) = 'B_TRUE') ", itemIdTable, itemId, responseValueTableRow)));
                headerFilterItems.add(new FilterItemModel(itemId_.incrementAndGet(), R.string.questionnaire_table_header_filter_no, String.format(" AND (%s <> '%s' OR UPPER(%s) = 'B_FALSE') ", itemIdTable, itemId, responseValueTableRow)));
                headerFilterItems.add(new FilterItemModel(itemId_.incrementAndGet(), R.string.questionnaire_table_header_filter_not_selected, String.format(" AND (%s <> '%s' OR %s IS NULL) ", itemIdTable, itemId, responseValueTableRow)));
                break;
            default:
                return null;
        }

        // Matches a value as one whole entry of the semicolon-separated answer after its first two
        // characters: a payload 'a;b' becomes ';a;b;', which matches '%;b;%' but not '%;ab;%'. The
        // %% yields a literal % in format, and quotes in the value are doubled for the SQL string.
        if (itemsArray != null) {
            for (String s : itemsArray) {
                headerFilterItems.add(new FilterItemModel(itemId_.incrementAndGet(), s, String.format(" AND (%s <> '%s' OR ';'||substr(%s, 3)||';' like '%%;%s;%%') ", itemIdTable, itemId, responseValueTableRow, s.replace("'", "''"))));
            }
        }

        return headerFilterItems;
    }

}
