/*
 * Keeps a private copy of the choices' marks, so the dialog can be edited and then either kept or
 * dropped. The constructor seeds the copy from the models. Row taps change only the copy until
 * applyChanges writes it back.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Rows of the table multiple-choice dialog. Taps only mark the rows; applyChanges writes the marks
 * into the choices' isChecked (OK), discardChanges forgets them (Cancel).
 */
public class TableMultipleChoiceDialogListAdapter extends ArrayAdapter<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> {

    /**
     * Indexed like the adapter's items. Its size is fixed by the item count at construction.
     */
    private final boolean[] mChecked;

    public TableMultipleChoiceDialogListAdapter(Context context, int resource,
                                                ArrayList<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> items) {
        super(context, resource, items);
        mChecked = new boolean[items.size()];
        // Seeds the marks from each model's current isChecked, so the dialog opens showing the
        // saved state.
        discardChanges();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        final CheckedTextView checkedTextView = view.findViewById(android.R.id.text1);
        checkedTextView.setText(getItem(position).ruleValue);
        checkedTextView.setChecked(mChecked[position]);
        // The captured position and the recycled row's listener are replaced on every bind, so a
        // tap always flips the row now shown.
        view.setOnClickListener(v -> {
            mChecked[position] = !mChecked[position];
            checkedTextView.setChecked(mChecked[position]);
        });
        return view;
    }

    public void applyChanges() {
        // Copies each mark into its model, e.g. marks {true,false} set item 0 to checked and item
        // 1 to unchecked.
        for (int i = 0; i < mChecked.length; i++) {
            getItem(i).isChecked = mChecked[i];
        }
    }

    public void discardChanges() {
        for (int i = 0; i < mChecked.length; i++) {
            mChecked[i] = getItem(i).isChecked;
        }
    }
}
