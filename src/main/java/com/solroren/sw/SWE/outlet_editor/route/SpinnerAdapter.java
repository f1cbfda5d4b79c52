/*
 * Adapts a list of id/item pairs for an Android spinner. Each pair's first value becomes the row
 * id, and its second value is shown through toString(). The closed spinner and its drop-down rows
 * are built separately, and setItems swaps the whole list and triggers a redraw.
 */
package com.solroren.sw.SWE.outlet_editor.route;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {
    /**
     * Must be non-null, because getCount, getItem and getItemId all read it directly by position.
     */
    private List<Pair<Long, Object>> items; //key - id; value - item
    private Context mContext;

    public SpinnerAdapter(Context context, List<Pair<Long, Object>> items) {
        mContext = context;
        this.items = items;
    }

    public void setItems(List<Pair<Long, Object>> items) {
        this.items = items;
        // Tells the attached spinner to rebuild its rows from the new list.
        notifyDataSetChanged();
    }

    public List<Pair<Long, Object>> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i).second;
    }

    @Override
    public long getItemId(int i) {
        // Returns the pair's key, so a selected row's id is the caller's own id rather than its
        // position.
        return items.get(i).first;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Object item = getItem(i);

        // A new view is inflated on every call, so the view passed in for reuse is ignored here.
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_1, viewGroup, false);
        textView.setPadding(0,0,0,0);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // A null item shows as an empty row instead of the text "null".
        textView.setText(item != null ? item.toString() : "");
        return textView;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        Object item = getItem(i);
        String itemText = item != null ? item.toString() : "";

        Resources res = mContext.getResources();
        int padding_16 = (int) res.getDimension(R.dimen._base_padding_lr);

        TextView holder;
        // Only a freshly inflated row gets the text style, 64-row height and side padding. A
        // recycled row keeps the styling it got when it was first made and only has its text
        // replaced.
        if (view == null) {
            holder = (TextView) LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_list_item_single_choice, viewGroup, false);
            holder.setTextAppearance(mContext, R.style._TextAppearance_Body1);
            int rowHeight = (int) res.getDimension(R.dimen._row_height_64);
            holder.setHeight(rowHeight);
            holder.setPadding(padding_16, 0, padding_16, 0);
            holder.setText(itemText);
        } else {
            holder = (TextView) view;
            holder.setText(itemText);
        }
        return holder;
    }
}
