/*
 * Binds each MultipleChoiceModel to a stock checkable row. The row's check mark and the model's
 * isChecked are kept equal. There is no undo, so the caller sees the flips in its own models as
 * soon as they are tapped.
 */
package com.solroren.sw.module.questionnaire.widgets.multiple_choice_input_widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Rows of the multiple-choice dialog: one checkable row per choice; a tap flips the choice's
 * isChecked at once.
 */
public class MultipleChoiceDialogListAdapter extends ArrayAdapter<MultipleChoiceInputWidget.MultipleChoiceModel> {

    public MultipleChoiceDialogListAdapter(Context context, int resource,
                                           ArrayList<MultipleChoiceInputWidget.MultipleChoiceModel> items) {
        super(context, resource, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is, and a new one is inflated only when the list has none
        // to give.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        final MultipleChoiceInputWidget.MultipleChoiceModel item = getItem(position);
        final CheckedTextView checkedTextView = view.findViewById(android.R.id.text1);
        checkedTextView.setText(item.ruleValue);
        checkedTextView.setChecked(item.isChecked);
        // The listener is set again on each bind, because a recycled row would otherwise keep
        // flipping the item it showed before. The view is updated by hand because isChecked
        // changes without notifyDataSetChanged.
        view.setOnClickListener(v -> {
            item.isChecked = !item.isChecked;
            checkedTextView.setChecked(item.isChecked);
        });
        return view;
    }
}
