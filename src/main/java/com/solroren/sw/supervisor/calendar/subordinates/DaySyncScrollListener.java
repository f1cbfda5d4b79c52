/*
 * Callback that passes a touch event along with the position of the row it came from.
 */
package com.solroren.sw.supervisor.calendar.subordinates;

import android.view.MotionEvent;

public interface DaySyncScrollListener {
	void onViewSyncTouch(MotionEvent event, int position);
}
