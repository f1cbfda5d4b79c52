/*
 * Loads the executor string and the supervisor names of an event from DbEvent, or restores them
 * from the saved state. When built with a container, it writes them into that container as one
 * TextView per line. The Context constructor makes a data-only helper whose initInfoPanel loads
 * the data but draws nothing. getLinkButtonVisibility queries DbEvent on each call and does not
 * use the loaded fields.
 */
package com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.EventModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Links of an event to other supervisors' copies (tblEventLinks): who executes the event, which
 * supervisors joined it, and whether the current user may join it.
 */
public class EventJoinsHelper {

    private static final String BUNDLE_EXECUTOR = "EventJoinsHelper.BUNDLE_EXECUTOR";
    private static final String BUNDLE_SUPERVISORS = "EventJoinsHelper.BUNDLE_SUPERVISORS";

    private final Context mContext;
    private final ViewGroup mContainer;
    private final EventModel mEventModel;
    /** Executor as DbEvent.getEventExecutor gives it: live-link flag then name and level. */
    private String mExecutor;
    private ArrayList<String> mSupervisors = new ArrayList<>();

    public EventJoinsHelper(ViewGroup container, EventModel eventModel) {
        mContext = container.getContext();
        mContainer = container;
        mEventModel = eventModel;
    }

    public EventJoinsHelper(Context context, EventModel eventModel) {
        mContext = context;
        mContainer = null;
        mEventModel = eventModel;
    }

    public void initInfoPanel(Bundle savedInstanceState) {
        // The saved state is recognized by the supervisors key, which onSaveInstanceState always
        // writes, so a restored screen does not query again even when the list was empty.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_SUPERVISORS)) {
            mExecutor = savedInstanceState.getString(BUNDLE_EXECUTOR);
            mSupervisors = savedInstanceState.getStringArrayList(BUNDLE_SUPERVISORS);
        } else if (mEventModel != null && !TextUtils.isEmpty(mEventModel.mEventId)) {
            mExecutor = DbEvent.getEventExecutor(mEventModel.mEventId);
            List<String> supervisors = DbEvent.getEventSupervisors(mEventModel.mEventId);
            mSupervisors = new ArrayList<>();
            // Null names from the query are dropped so neither the joined text nor the lines show
            // "null".
            for (String supervisor : supervisors)
                if (supervisor != null)
                    mSupervisors.add(supervisor);
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
            // The executor line is drawn only when its flag is 1, and it comes before the
            // supervisors.
            if (hasExecutors())
                addLine(getExecutor());
            for (String supervisor : mSupervisors)
                addLine(supervisor);
        }
    }

    private void addLine(String text) {
        TextView line = new TextView(mContext);
        line.setText(text);
        mContainer.addView(line);
    }

    public boolean hasExecutors() {
        // The first character is the live-link flag, so "1Name" counts while "0Name" or null does
        // not.
        return mExecutor != null && mExecutor.startsWith("1");
    }

    public boolean hasSupervisors() {
        return !mSupervisors.isEmpty();
    }

    public String getExecutor() {
        // Drops the flag character, so "1Name" gives "Name"; a null executor gives an empty
        // string.
        return mExecutor == null ? "" : mExecutor.substring(1);
    }

    public String getSupervisors() {
        return TextUtils.join("\n", mSupervisors);
    }

    /**
     * 2: no link action (the user's own event or a new one), 1: shown disabled (the user already
     * joined it), 0: the user may join it.
     */
    public int getLinkButtonVisibility() {
        if (mEventModel == null || TextUtils.isEmpty(mEventModel.mOrgStructureID)
                || DbEvent.isEventOurs(mEventModel.mOrgStructureID))
            return 2;
        return DbEvent.isUserAlreadyConnectedToEvent(mEventModel) ? 1 : 0;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_EXECUTOR, mExecutor);
        outState.putStringArrayList(BUNDLE_SUPERVISORS, mSupervisors);
    }
}
