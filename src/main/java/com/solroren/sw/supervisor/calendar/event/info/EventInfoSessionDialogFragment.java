/*
 * Lets the user pick one session of an event at an outlet and then opens EventExecuteActivity for
 * it. The session list and event details come in through the arguments; the list and the selected
 * row are also kept in saved state. SessionAdapter draws one row per session with a radio button,
 * the begin time and, when GPS is used, a coordinates icon with the outlet-to-session distance.
 * The selected position lives both in the fragment and in the adapter, and both are updated
 * together on every row click. The OK button stays disabled until a row is chosen, then either
 * launches execution through a fragment found by tag or shows GPSDisabledAlert.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Session;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.services.gps.visit_cord.GPSDisabledAlert;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;

import java.util.ArrayList;

public class EventInfoSessionDialogFragment extends DialogFragment {
    private static final String BUNDLE_SESSION_LIST = "BUNDLE_SESSION_LIST";
    private static final String BUNDLE_SELECTED_POSITION = "BUNDLE_SELECTED_POSITION";
    private static final String BUNDLE_EVENT_ID = "BUNDLE_EVENT_ID";
    private static final String BUNDLE_EVENT_NAME = "BUNDLE_EVENT_NAME";
    private static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    private static final String BUNDLE_OUTLET_LATITUDE = "BUNDLE_OUTLET_LATITUDE";
    private static final String BUNDLE_OUTLET_LONGITUDE = "BUNDLE_OUTLET_LONGITUDE";
    /**
     * Together with TEN_KILOMETERS this sets the row label format: distances below 10,000 are
     * shown whole with the meters symbol, larger ones divided by 1,000 with one decimal.
     */
    private static final int METERS_PER_ONE_KILOMETER = 1_000;
    private static final int TEN_KILOMETERS = 10_000;

    private String mEventId;
    private String mEventName;
    private long mOutletId;

    private double mOutletLatitude;
    private double mOutletLongitude;

    private ArrayList<Session> mOutletSessionList;
    private SessionAdapter mAdapter;
    /**
     * -1 means nothing is selected; the OK button is disabled while it holds that value.
     */
    private int mSelectedPosition = -1;

    /**
     * Every field onCreateDialog reads is stored here, including the outlet coordinates used for
     * row distances.
     */
    public static EventInfoSessionDialogFragment newInstance(ArrayList<Session> sessionList, String eventId, String eventName, double outletLatitude,
                                                             double outletLongitude, long outletId) {
        EventInfoSessionDialogFragment dialog = new EventInfoSessionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_SESSION_LIST, sessionList);
        args.putString(BUNDLE_EVENT_ID, eventId);
        args.putString(BUNDLE_EVENT_NAME, eventName);
        args.putLong(BUNDLE_OUTLET_ID, outletId);
        args.putDouble(BUNDLE_OUTLET_LATITUDE, outletLatitude);
        args.putDouble(BUNDLE_OUTLET_LONGITUDE, outletLongitude);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * @param sessionList - session list
     * @param eventId - event id
     * @param eventName - event name
     */
    public static EventInfoSessionDialogFragment newInstance(ArrayList<Session> sessionList, String eventId, String eventName) {
        // Outlet id and coordinates are not stored, so onCreateDialog reads them as the Bundle
        // defaults 0 and 0.0.
        EventInfoSessionDialogFragment dialog = new EventInfoSessionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_SESSION_LIST, sessionList);
        args.putString(BUNDLE_EVENT_ID, eventId);
        args.putString(BUNDLE_EVENT_NAME, eventName);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        // The list must hold at least one session, since the dialog title reads the first entry's
        // mItemName.
        mOutletSessionList = savedInstanceState == null ? (ArrayList<Session>) getArguments().getSerializable(BUNDLE_SESSION_LIST) :
                (ArrayList<Session>) savedInstanceState.getSerializable(BUNDLE_SESSION_LIST);
        // The selection is restored from state only; on first creation it stays -1.
        mSelectedPosition = savedInstanceState == null ? mSelectedPosition : savedInstanceState.getInt(BUNDLE_SELECTED_POSITION);
        // Event and outlet values always come from the arguments, because onSaveInstanceState does
        // not store them.
        mEventId = getArguments().getString(BUNDLE_EVENT_ID);
        mOutletId = getArguments().getLong(BUNDLE_OUTLET_ID);
        mEventName = getArguments().getString(BUNDLE_EVENT_NAME);
        mOutletLatitude = getArguments().getDouble(BUNDLE_OUTLET_LATITUDE);
        mOutletLongitude = getArguments().getDouble(BUNDLE_OUTLET_LONGITUDE);

        // Resource 0 is passed because getView inflates its own row layout and never uses it.
        mAdapter = new SessionAdapter(getContext(), 0, mOutletSessionList);
        listView.setAdapter(mAdapter);
        // The adapter keeps its own copy of the selection, which getView uses to check the radio
        // button.
        mAdapter.setSelectedPosition(mSelectedPosition);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getResources().getString(R.string.svm_event_info_session_edit) + " " + mOutletSessionList.get(0).mItemName)
                .setView(listView)
                .setPositiveButton(R.string.button_ok, (dialogInterface, which) -> {
                    // mSelectedPosition is never -1 here, because the button is enabled only after
                    // a row click or a restored selection.
                    Session session = mAdapter.getItem(mSelectedPosition);
                    // sessions of type 4 skip the GPS check
                    if(session.itemType == DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID || validateGpsStatus()){
                        Logger.log(Event.EventInfoExecution, Activity.Click);
                        Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
                        intent.putExtra("EXTRA_OUTLET_ID", mOutletId);
                        intent.putExtra("EXTRA_EVENT_ID", mEventId);
                        intent.putExtra("EXTRA_EVENT_TITLE", mEventName);
                        intent.putExtra("EXTRAS_SESSION_ID", session.mSessionId);
                        // The activity is started from the fragment found under this tag, so its
                        // result for request 1003 goes to that fragment; if no fragment has the
                        // tag, nothing is launched.
                        Fragment fragment = getFragmentManager().findFragmentByTag("EventInfoActivity.EVENT_INFO_FRAGMENT_TAG");
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, EventInfoFragment.REQUEST_CODE_EVENT);
                        }
                    }else{
                        // Shown only when validateGpsStatus returns false for a session whose
                        // itemType is not 4.
                        GPSDisabledAlert alert = new GPSDisabledAlert();
                        alert.show(getFragmentManager(), null);
                    }

                })
                .setNegativeButton(R.string.label_cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // Re-applies the selection rule each time the dialog shows, so a restored selection keeps
        // OK enabled.
        dialog.setOnShowListener(dialogInterface -> {
            AlertDialog alertDialog = (AlertDialog) dialogInterface;
            alertDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(mSelectedPosition != -1);
        });
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Rows for inaccessible or non-editable sessions are disabled in getView, so clicks on
            // them change nothing.
            if (view.isEnabled()) {
                mSelectedPosition = i;
                mAdapter.setSelectedPosition(i);
                mAdapter.notifyDataSetChanged();
                dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The selected position is saved as an index into this same list, so the two must stay in
        // step.
        outState.putSerializable(BUNDLE_SESSION_LIST, mOutletSessionList);
        outState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fills recycled rows, so every branch below sets visibility and text and no stale values
     * carry over from an earlier session.
     */
    private class SessionAdapter extends ArrayAdapter<Session> {

        /**
         * Separate from the fragment's field of the same name; it is set only through
         * setSelectedPosition.
         */
        private int mSelectedPosition = -1;

        public SessionAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Session> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Session session = getItem(position);
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.svm_event_info_outlet_session_row_with_selector, parent, false);
            }
            TextView tvDateSession = view.findViewById(R.id.svm_event_info_outlet_session_date);
            TextView tvDateLabel = view.findViewById(R.id.svm_event_info_outlet_session_date_label);
            RadioButton ratioButton = view.findViewById(R.id.svm_event_info_outlet_session_selector);

            double distance = 0;

            // The distance stays 0 unless both the outlet and the session have GPS data, and a 0
            // hides the distance label below.
            if (session.hasEventGpsData && session.hasOutletGpsData) {
                // Rounded with Round.roundPositive to 0 digits before display.
                distance = Round.roundPositive(Location.distanceBetween(mOutletLatitude, mOutletLongitude, session.mSessionLatitude, session.mSessionLongitude), 0);
            }

            // Sessions of itemType 4, or any session when USE_GPS is off, get no GPS icon or
            // distance.
            if (UserPrefs.getObj().USE_GPS.get() && (session.itemType != DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID)) {
                view.findViewById(R.id.svm_event_info_session_row_gps_holder).setVisibility(View.VISIBLE);
                Drawable drawable;
                // Icon choice: both coordinate sets give the green coordinates icon, outlet only
                // the undefined icon, session only the coordinates icon, neither the undefined
                // icon; all but the first are tinted in the brand color.
                if (session.hasOutletGpsData && session.hasEventGpsData) {
                    drawable = getResources().getDrawable(R.drawable._ic_coordinates);
                    // mutate gives this drawable its own state, so the tint does not spread to
                    // other uses of the same resource.
                    drawable.mutate().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
                    ((TextView) view.findViewById(R.id.svm_event_info_session_row_gps_dist)).setText(String.valueOf(distance));
                } else if (session.hasOutletGpsData && !session.hasEventGpsData) {
                    drawable = getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                    drawable.mutate().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                } else if (!session.hasOutletGpsData && session.hasEventGpsData) {
                    drawable = getResources().getDrawable(R.drawable._ic_coordinates);
                    drawable.mutate().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                } else {
                    drawable = getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                    drawable.mutate().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                }

                // A rounded distance of 0 hides the label even when both coordinate sets exist.
                if (distance == 0) {
                    view.findViewById(R.id.svm_event_info_session_row_gps_dist).setVisibility(View.GONE);
                } else if (session.hasOutletGpsData && session.hasEventGpsData) {
                    // Example: 850 shows as "850" plus the meters symbol; 12,345 is at least
                    // 10,000, so it shows as 12,345 / 1,000 with one decimal plus the kilometers
                    // symbol, giving "12.3".
                    view.findViewById(R.id.svm_event_info_session_row_gps_dist).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.svm_event_info_session_row_gps_dist)).setText(distance < TEN_KILOMETERS ?
                            String.format("%d %s", (long) distance, getString(R.string.symbol_meters)) :
                            String.format("%.1f %s", distance / METERS_PER_ONE_KILOMETER, getString(R.string.symbol_kilometers)));
                } else {
                    view.findViewById(R.id.svm_event_info_session_row_gps_dist).setVisibility(View.GONE);
                }
                ImageView image = view.findViewById(R.id.svm_event_info_session_row_gps_image);
                image.setImageDrawable(drawable);
            } else {
                view.findViewById(R.id.svm_event_info_session_row_gps_holder).setVisibility(View.GONE);
            }


            ratioButton.setChecked(mSelectedPosition == position);
            tvDateSession.setText(session.mBeginDateTime);
            // A row is selectable only if mInaccessible is 0 and mCanEditSession is true; the
            // click listener reads this view's enabled state.
            view.setEnabled((session.mInaccessible == 0 && session.mCanEditSession));
            tvDateSession.setEnabled((session.mInaccessible == 0 && session.mCanEditSession));
            tvDateLabel.setEnabled((session.mInaccessible == 0 && session.mCanEditSession));
            ratioButton.setEnabled((session.mInaccessible == 0 && session.mCanEditSession));
            return view;
        }

        /**
         * Does not redraw; the caller runs notifyDataSetChanged after changing the selection.
         */
        private void setSelectedPosition(int position) {
            mSelectedPosition = position;
        }
    }

    /**
     * Returns false only when GPS is used, working without GPS is denied, no provider is enabled
     * and the visit-start GPS timeout is above 0.
     */
    private boolean validateGpsStatus() {
        return !UserPrefs.getObj().USE_GPS.get()
                || !Preferences.getObj().B_DENY_WORK_WITHOUT_GPS.get()
                || CoordinatesUtils.isProviderEnabled()
                || UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() <= 0;
    }
}
