/*
 * Keeps the set of checked rule positions as the filter's state. The set starts from the saved
 * state, else from the filter's stored value, and is pushed to the list when the view resumes or
 * when the set is reset or replaced. A tap keeps its toggle only if performValidate accepts the
 * tapped rule's expression. The set is then rebuilt from the ListView and written to the filter,
 * or the filter is reset when nothing is checked. Positions index the rule list given to
 * getInstance, and any position outside it is ignored.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Filter panel of an event page's check rules (supervisor form of SWE's ActivityCheckRuleFilter):
 * a multiple-choice list of the rules; a rule is taken when its filter expression validates.
 */
public class ActivityCheckRuleFilterSvm extends CustomViewFilter implements AdapterView.OnItemClickListener {

    /**
     * Passed to performValidate as the id of this filter.
     */
    public static final int ACTIVITY_CHECKRULE_FILTER = 1;
    private static final String BUNDLE_CHECKED_POS_ITEMS_KEY = "BUNDLE_CHECKED_POS_ITEMS_KEY";

    private List<DbActivityCheckRule.CheckRuleModelSvm> mRuleList = new ArrayList<>();
    private HashSet<Integer> mCheckedPos = new HashSet<>();
    private ListView mListView;

    public static ActivityCheckRuleFilterSvm getInstance(List<DbActivityCheckRule.CheckRuleModelSvm> ruleList) {
        ActivityCheckRuleFilterSvm filter = new ActivityCheckRuleFilterSvm();
        filter.mRuleList = ruleList;
        return filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state takes precedence; with neither a saved state nor a filter value the set
        // stays empty.
        if (savedInstanceState != null) {
            mCheckedPos = (HashSet<Integer>) savedInstanceState.getSerializable(BUNDLE_CHECKED_POS_ITEMS_KEY);
        } else if (mFilter.getFilterValue() != null) {
            mCheckedPos = mFilter.getIntegerSetValue();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        List<String> names = new ArrayList<>();
        for (DbActivityCheckRule.CheckRuleModelSvm rule : mRuleList)
            names.add(rule.name);
        mListView = new ListView(getActivity());
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list view exists only after onCreateView, so the checks are applied here and not in
        // onCreate.
        checkPositions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_CHECKED_POS_ITEMS_KEY, mCheckedPos);
    }

    @Override
    public void setFilter(Filter filter) {
        super.setFilter(filter);
        // Replaces the set with the new filter's value; the list shows it only at the next
        // checkPositions call.
        mCheckedPos = mFilter.getIntegerSetValue();
    }

    @Override
    public void resetViewFilter() {
        mCheckedPos.clear();
        checkPositions();
    }

    /** Selects exactly these rule positions (a rule chosen outside the panel). */
    public void resetValue(Set<Integer> checkedPositions) {
        mCheckedPos = new HashSet<>(checkedPositions);
        checkPositions();
    }

    @Override
    public String getFilterTextValue() {
        StringBuilder value = new StringBuilder();
        // Names are joined with line breaks in HashSet order, which need not match the list order.
        for (Integer pos : mCheckedPos)
            if (pos >= 0 && pos < mRuleList.size())
                value.append(value.length() == 0 ? "" : "\n").append(mRuleList.get(pos).name);
        return value.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView has already toggled the row when this runs. On success the set is rebuilt
        // from all checked positions, so {0, 2} plus a tap on 1 gives {0, 1, 2}.
        if (performValidate(mRuleList.get(position).filterExpression, ACTIVITY_CHECKRULE_FILTER)) {
            mCheckedPos.clear();
            SparseBooleanArray checked = mListView.getCheckedItemPositions();
            for (int i = 0; i < checked.size(); i++)
                if (checked.valueAt(i))
                    mCheckedPos.add(checked.keyAt(i));
            if (mCheckedPos.size() != 0)
                setFilterValueFromIntegerSet(mCheckedPos);
            else
                resetFilter();
        } else {
            // A rejected tap is undone by setting the row back to whether the set held it.
            mListView.setItemChecked(position, mCheckedPos.contains(position));
        }
    }

    private void checkPositions() {
        if (mListView == null)
            return;
        // Clearing first drops checks that are not in the set; positions outside the rule list are
        // skipped.
        mListView.clearChoices();
        for (Integer pos : mCheckedPos)
            if (pos >= 0 && pos < mRuleList.size())
                mListView.setItemChecked(pos, true);
    }
}
