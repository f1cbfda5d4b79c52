package com.solroren.sw.supervisor.calendar.event.category_and_type_widget;

import android.view.View;

/**
 * Header View updating interface
 */
public interface ITreeViewHeaderUpdater {

	/** the state of the Header View is gone */
	public final static int STATE_GONE = 0;

	/** the state of the Header View is visible */
	public final static int STATE_VISIBLE_ALL = 1;

	/** the state of the Header View is showing part */
	public final static int STATE_VISIBLE_PART = 2;

	/**
	 * update the view
	 * 
	 * @param headerView
	 *            the view want to update the display data
	 * @param groupPosition
	 *            the group position which need to update now
	 * @param childPosition
	 *            the child position
	 * @param alpha
	 *            the alpha for the header view
	 */
	public void updateHeader(View headerView, int groupPosition, int childPosition, int alpha);

	/**
	 * get the state of the header when show the group (by group position)
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @return the state : {@link #STATE_GONE}, {@link #STATE_VISIBLE_ALL} or
	 *         {@link #STATE_VISIBLE_PART}
	 */
	public int getHeaderState(int groupPosition, int childPosition);

	/**
	 * handle a click on the header (by group position)
	 * 
	 * @param groupPosition
	 * @param childPosition
	 */
	public void onHeaderClick(int groupPosition, int childPosition);

	/**
	 * get the click State of header
	 * 
	 * @param groupPosition
	 * @return the click state
	 */
	public int getHeaderClickStatus(int groupPosition);

}
