/*
 * Fills a spinner from a single SQL query whose rows become DataModel entries. The query runs
 * once, synchronously, while the adapter is being built. Closed and drop-down rows are both plain
 * TextViews showing each entry's text, inflated anew on every call.
 */
package com.solroren.sw.SWE.outlet_editor.general;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class SimpleSpinnerAdapter extends EntityListAdapter<SimpleSpinnerAdapter.DataModel> {

    public SimpleSpinnerAdapter(Context context, String query) {
        // getItems has to be static because it runs as an argument to super, before the instance
        // exists.
        super(context, getItems(query));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataModel item = getItem(position);

        // convertView is ignored, so a new view is inflated for every row.
        TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_1, parent, false);
        view.setPadding(0, 0, 0, 0);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        view.setText(item.value);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DataModel item = getItem(position);

        Resources resources = mContext.getResources();
        final int padding = (int) resources.getDimension(R.dimen._base_padding_lr);
        TextView view = (TextView) LayoutInflater.from(mContext).
                inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        view.setTextAppearance(mContext, R.style._TextAppearance_Body1);
        view.setHeight((int) resources.getDimension(R.dimen._row_height_64));
        view.setPadding(padding, 0, padding, 0);
        view.setText(item.value);
        return view;
    }

    private static List<DataModel> getItems(String query) {
        return MainDbProvider.queryForList(DataModel::new, query);
    }

    /**
     * getView and getDropDownView in this class build their rows directly and don't call bindView
     * or newView.
     */
    @Override
    protected void bindView(View view, int position) {

    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Returns the row position, not DataModel.id, so a caller that needs the key must read it
        // from the item.
        return position;
    }

    public static class DataModel {
        @Column(name = "LKey")
        public int id;

        @Column(name = "LValue")
        public String value;

        /**
         * Reads by column position, not by the annotated names, so the query must select the
         * integer key first and the text second.
         */
        public DataModel(Cursor c) {
            id = c.getInt(0);
            value = c.getString(1);
        }
    }
}
