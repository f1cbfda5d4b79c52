/*
 * Loads id and label pairs from an SQL query into a spinner adapter. setQuery runs the query
 * through MainDbProvider.queryForList, maps each row into a SpinnerSimpleEntry, replaces the list
 * and refreshes the widget. getCount, getItem and getItemValue read that list. getItemId turns the
 * id text into a number and falls back to the position when it cannot.
 */
package com.solroren.sw.general.adapters;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.widgets.adapters.SpinnerWidgetAdapterAbs;

import java.util.ArrayList;
import java.util.List;

public class SpinnerSimpleCursorAdapter extends SpinnerWidgetAdapterAbs {

	public static class SpinnerSimpleEntry {
		private Object mId;
		private String mValue;

		/**
		 * Column 0 is read as the id and column 1 as the display text, both as strings, so the
		 * query must select them in that order.
		 */
		SpinnerSimpleEntry(Cursor p_Cursor) {
			mId = p_Cursor.getString(0);
			mValue = p_Cursor.getString(1);
		}

		public final long getId() {
			// Long.valueOf throws NumberFormatException when the id text is null or not a whole
			// number.
			return Long.valueOf((String) mId);
		}

		public final Object getIdAsObj() {
			return mId;
		}

		public final String getValue() {
			return mValue;
		}
	}

	private List<SpinnerSimpleEntry> mList = new ArrayList<>();

	public SpinnerSimpleCursorAdapter(Context context, int param) {
		super(context, param);
	}

	public void setQuery(String p_Query)
	{
        mList = MainDbProvider.queryForList(SpinnerSimpleEntry::new, p_Query) ;
		notifyDataSetChanged();
	}

	@Override
	public String getItemValue(int m_ParamIncomingFilter_Pos) {
        // The position must lie in 0..getCount()-1, because getItem returns null outside that
        // range.
        SpinnerSimpleEntry spinnerSimpleEntry = getItem(m_ParamIncomingFilter_Pos);
        return spinnerSimpleEntry.getValue();
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SpinnerSimpleEntry getItem(int position) {
		return (position >= 0 && position < mList.size()) ? mList.get(position) : null;
	}

	@Override
    public long getItemId(int position) {
        // Every path overwrites this starting value. A null item or non-numeric id lands in the
        // catch and returns the position, so id text "abc" at position 2 gives 2.
        long idPos = Long.MIN_VALUE;
        try {
            SpinnerSimpleEntry spinnerSimpleEntry = getItem(position);
            Object idAsObj = spinnerSimpleEntry.getId();
            idPos = (Long) idAsObj;
        } catch (Exception e) {
            // missing item or non-numeric id: fall back to the position
            idPos = position;
        }
        return idPos;
    }

	@Override
	public String getItemLabel(int param) {
		return null;
	}
}
