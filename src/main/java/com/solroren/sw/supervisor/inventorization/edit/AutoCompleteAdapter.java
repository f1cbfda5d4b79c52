/*
 * Suggests serial numbers for a text field by case-insensitive substring match, keeping one full
 * copy of the values and replacing the adapter's shown list on each filter pass.
 */
package com.solroren.sw.supervisor.inventorization.edit;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serial number suggestions: shows the values that contain the typed text anywhere (ignoring
 * case), and all of them while nothing is typed.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {
    /**
     * The full list that every filter pass searches. The adapter's own list is a separate copy,
     * and clear and addAll change only that copy.
     */
    private final List<String> mAllItems;

    public AutoCompleteAdapter(Context context, int resource, List<String> items) {
        super(context, resource, new ArrayList<>(items));
        mAllItems = new ArrayList<>(items);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> found = new ArrayList<>();
                // Null typed text becomes empty, and every value contains the empty string, so all
                // non-null values show.
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                for (String item : mAllItems) {
                    // The match is case-insensitive, so "ab" matches "XAB12". Null values are
                    // skipped.
                    if (item != null && item.toLowerCase(Locale.getDefault()).contains(text))
                        found.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                addAll((List<String>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
