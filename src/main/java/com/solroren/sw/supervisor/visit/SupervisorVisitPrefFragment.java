package com.solroren.sw.supervisor.visit;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The visit preferences shown before a supervisor's event visit starts at an outlet (hosted by
 * SupervisorVisitPrefActivity). Keeps the event, session and item it was opened for.
 */
public class SupervisorVisitPrefFragment extends Fragment {
    public static final String ARG_EVENT_ID = "ARG_EVENT_ID";
    public static final String ARG_SESSION = "ARG_SESSION";
    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";
    public static final String ARG_ITEM_TYPE = "ARG_ITEM_TYPE";

    public static SupervisorVisitPrefFragment getInstance(String eventId, String session, String itemId, int itemType) {
        SupervisorVisitPrefFragment fragment = new SupervisorVisitPrefFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EVENT_ID, eventId);
        args.putString(ARG_SESSION, session);
        args.putString(ARG_ITEM_ID, itemId);
        args.putInt(ARG_ITEM_TYPE, itemType);
        fragment.setArguments(args);
        return fragment;
    }
}
