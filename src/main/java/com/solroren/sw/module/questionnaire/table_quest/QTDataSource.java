/*
 * Reads the rows of a table questionnaire through a SqlCmd and keeps each row as a list of
 * strings. Each row begins with four entity columns. Next comes one value column for each section
 * item, then one validation error column for each item, in the same order. setCursor reads the
 * rows and builds a per-row copy of every SectionItem that carries that row's key, value and
 * error, then tells the connected RecyclerView adapter. requery repeats this with the stored
 * command and items, and falls back to the previous rows if the read fails.
 */
package com.solroren.sw.module.questionnaire.table_quest;

import android.database.Cursor;
import android.database.SQLException;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.ValidateRuleHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QTDataSource {


    public boolean mIsResponsesInited;
    private SqlCmd mSqlCmd;
    /**
     * Null until a read succeeds, and after a failed read inside setCursor.
     */
    private List<QTRow> mRows;
    private List<SectionItem[]> mAllItems;
    /**
     * The template items, in column order. They are set only when setCursor reads rows
     * successfully.
     */
    private SectionItem[] mItems;

    private RecyclerView.Adapter mAdapter = null;

    public static final int ENTITY_ROW_ID_COLUMN_INDEX = 0;
    public static final int ENTITY_NAME_COLUMN_INDEX = 1;
    public static final int ENTITY_PRODUCT_HAS_CONTENT = 2;
    public static final int ENTITY_ADDITIONAL_FIELDS_COLUMN_INDEX = 3;

    public int getValueStartIndex() {
        // Item values begin at column 4, right after the four entity columns.
        return ENTITY_ADDITIONAL_FIELDS_COLUMN_INDEX + 1;
    }

    public int getErrorStartIndex() {
        // Error columns follow the values directly. With 3 items, values are in columns 4 to 6 and
        // errors in columns 7 to 9. mItems must already be set.
        return getValueStartIndex() + mItems.length;
    }

    public QTDataSource() {
    }

    public void setCursor(SqlCmd sqlCmd, List<SectionItem> sectionItemList) {
        mSqlCmd = sqlCmd;

        // Rows are cleared first. If the command is null or the read fails, the method returns
        // early, count becomes 0, and mItems and mAllItems keep their old contents without any
        // adapter notification.
        mRows = null;

        if (mSqlCmd == null) {
            return;
        }

        readRows();

        if (mRows == null) {
            return;
        }

        mItems = new SectionItem[sectionItemList.size()];
        sectionItemList.toArray(mItems);
        mAllItems = new ArrayList<>();
        SectionItem[] allItemSection;
        // Each row holds the item values followed by their validation errors
        for (QTRow row : mRows) {
            allItemSection = new SectionItem[sectionItemList.size()];
            int valueStartIndex = getValueStartIndex();
            int errorStartIndex = getErrorStartIndex();
            for (int columnIndex = valueStartIndex; columnIndex < errorStartIndex; columnIndex++) {
                String rowKey = row.get(0);
                String itemValue = row.get(columnIndex);
                int xItemIndex = columnIndex - valueStartIndex;
                SectionItem sectionItem = sectionItemList.get(xItemIndex);
                // Each row gets its own copy of the template item, so setting a rule and value
                // here never changes the shared template.
                SectionItem rowItem = new SectionItem(sectionItem);
                String errorValue = row.get(errorStartIndex + xItemIndex);
                // The error column with the same item offset as the value column supplies this
                // item's stored error.
                rowItem.setValidateRule(new ValidateRuleHolder(sectionItem.getValidationRuleExpr(), errorValue));
                rowItem.setRowKey(rowKey, itemValue);
                allItemSection[xItemIndex] = rowItem;
            }
            mAllItems.add(allItemSection);
        }
        notifyDataChanged();
    }

    private void readRows() {
        try {
            // Each result row becomes a QTRow built from the cursor row. If an SQLException is
            // thrown, mRows keeps its previous value and a short toast is shown.
            mRows = MainDbProvider.queryForList(QTRow::new, mSqlCmd.getSqlCommand());
        } catch (SQLException e) {
            Toast.makeText(CoreApplication.getContext(), "Something wrong with db", Toast.LENGTH_SHORT).show();
        }
    }


    public int getCount() {
        return mRows == null ? 0 : mRows.size();
    }

    public final int getColumnsCount() {
        // The column count comes from the first row only, and is 0 when there are no rows.
        return mRows == null || mRows.size() == 0 ? 0 : mRows.get(0).getFieldsCount();
    }

    public QTRow getItem(int index) {
        // Returns null instead of throwing for any index outside the loaded rows.
        return mRows == null || mRows.size() <= index || index < 0 ? null : mRows.get(index);
    }




    public SectionItem getItemSection(int columnIndex) {
        // There is no bounds check. An index outside the item range throws, and so does any call
        // made before items are set.
        return mItems[columnIndex];
    }

    /**
     * Built only by setCursor; requery rebuilds these per-row items through setCursor.
     */
    public SectionItem[] getAllItemsSection(int rowIndex) {
        return mAllItems.get(rowIndex);
    }


    public boolean isEmpty() {
        // True until setCursor has built at least one row of items.
        return mAllItems == null || mAllItems.isEmpty();
    }



    public void connectAdapter(RecyclerView.Adapter adapter) {
        // Connecting does not notify the adapter. Only later setCursor or requery calls trigger
        // notifyDataSetChanged.
        mAdapter = adapter;
    }

    public final void destroy() {
    }

    public void requery() {
        if (mSqlCmd != null) {
            // Once items are known, the per-row items are rebuilt through setCursor. Without
            // items, only the raw rows are read again.
            if (mItems != null) {
                List<QTRow> previousRows = mRows;
                setCursor(mSqlCmd, Arrays.asList(mItems));
                // setCursor has already notified the adapter on success, so the method returns
                // here.
                if (mRows != null) {
                    return;
                }
                // The read failed and setCursor left mRows null. The earlier rows are restored,
                // which still match the unchanged mAllItems, and then the adapter is notified.
                mRows = previousRows;
            } else {
                readRows();
            }
            notifyDataChanged();
        }
    }

    public boolean isNotValid() {
        // True when responses are marked as initialized but no command has been set.
        return mIsResponsesInited && mSqlCmd == null;
    }

    private void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }


    public static class QTRow {
        private final String[] mFields;

        /**
         * Copies every column of the cursor's current row as a string. SQL NULL values are kept as
         * null.
         */
        QTRow(Cursor cursor) {
            mFields = new String[cursor.getColumnCount()];
            for (int i = 0; i < mFields.length; i++) {
                mFields[i] = cursor.getString(i);
            }
        }

        public String get(int columnIndex) {
            return mFields[columnIndex];
        }

        public int getFieldsCount() {
            return mFields.length;
        }
    }

}
