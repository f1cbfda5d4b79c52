package com.solroren.sw.supervisor.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The steps before a supervisor's event visit at an item (an outlet, item type 0, or a warehouse,
 * type 4), hosted by SupervisorVisitPrefActivity: opens the event's execution for that item, in a
 * new session or in the given one (the session in progress goes on where it stopped). When the
 * execution ends, the host ends with its result (RESULT_OK once the visit is saved); leaving the
 * host before that cancels the session.
 */
public class SupervisorVisitPrefFragment extends Fragment {
    public static final String ARG_EVENT_ID = "ARG_EVENT_ID";
    public static final String ARG_SESSION = "ARG_SESSION";
    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";
    public static final String ARG_ITEM_TYPE = "ARG_ITEM_TYPE";

    private static final int ITEM_TYPE_WAREHOUSE = 4;
    private static final int REQUEST_CODE_EXECUTE = 1;
    private static final String BUNDLE_STARTED = "BUNDLE_STARTED";

    /** True once the execution was opened, so a recreated screen does not open it twice. */
    private boolean mStarted;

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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStarted = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_STARTED);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mStarted) {
            mStarted = true;
            startExecution();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_STARTED, mStarted);
    }

    private void startExecution() {
        Bundle args = getArguments();
        String eventId = args.getString(ARG_EVENT_ID);
        String session = args.getString(ARG_SESSION);
        String itemId = args.getString(ARG_ITEM_ID);

        Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
        intent.putExtra(EventExecuteActivity.EXTRA_EVENT_ID, eventId);
        intent.putExtra(EventExecuteActivity.EXTRA_EVENT_TITLE, DbEvent.getEventModel(eventId, 0, 0).mName);
        intent.putExtra(EventExecuteActivity.EXTRA_SESSION_ID, session);
        intent.putExtra(EventExecuteActivity.EXTRA_SESSION_STARTED, !TextUtils.isEmpty(session) && session.equals(DbSession.getCurrentSessionId()));
        intent.putExtra(EventExecuteActivity.EXTRA_KEY_EDIT_AVAILABILITY, true);
        if (args.getInt(ARG_ITEM_TYPE) == ITEM_TYPE_WAREHOUSE) {
            intent.putExtra(EventExecuteActivity.EXTRA_WAREHOUSES_ID, new ArrayList<>(Collections.singletonList(itemId)));
        } else {
            intent.putExtra(EventExecuteActivity.EXTRA_OUTLET_ID, Long.parseLong(itemId));
            intent.putExtra(EventExecuteActivity.EXTRA_OUTLETS_ID, new ArrayList<>(Collections.singletonList(Long.parseLong(itemId))));
        }
        startActivityForResult(intent, REQUEST_CODE_EXECUTE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EXECUTE) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }
}
