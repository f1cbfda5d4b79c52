/*
 * Dialog that lists the sessions of one event, loaded by DbSvmVisit.getSessionsForEvent, and lets
 * the user pick one enabled row with a radio button. OK opens EventExecuteActivity with the event
 * id, event name and chosen session id. The choice is held in mSelectedPosition, mirrored into the
 * adapter for drawing, and saved across recreation. OK stays disabled until a choice exists.
 */
package com.solroren.sw.supervisor.visit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.supervisor.visit.AnotherEventSessionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;

import java.util.List;

public class EventSessionDialog extends DialogFragment {
    public static final String BUNDLE_SELECTED_POSITION = "BUNDLE_SELECTED_POSITION";
    public static final String BUNDLE_EVENT_ID = "BUNDLE_EVENT_ID";
    public static final String BUNDLE_EVENT_NAME = "BUNDLE_EVENT_NAME";
    /**
     * Empty defaults, replaced from the arguments each time the dialog is built.
     */
    String mEventId = "";
    String mEventName = "";
    /**
     * -1 means nothing is chosen; it keeps OK disabled and no radio checked.
     */
    int mSelectedPosition = -1;
    private SessionAdapter mAdapter;
    List<AnotherEventSessionModel> mEventSessionsList;

    /**
     * Puts both values in the arguments so they survive fragment recreation.
     */
    public static EventSessionDialog newInstance(String eventId, String eventName) {
        EventSessionDialog outletDialog = new EventSessionDialog();
        Bundle args = new Bundle();
        args.putString(BUNDLE_EVENT_ID, eventId);
        args.putString(BUNDLE_EVENT_NAME, eventName);
        outletDialog.setArguments(args);

        return outletDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView mListView = new ListView(getContext());
        // On recreation, the saved choice wins; otherwise the field's current value is kept.
        mSelectedPosition = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_SELECTED_POSITION) : mSelectedPosition;
        mEventId = getArguments().getString(BUNDLE_EVENT_ID);
        mEventName = getArguments().getString(BUNDLE_EVENT_NAME);

        // Sessions are queried anew whenever the dialog is built.
        mEventSessionsList = DbSvmVisit.getSessionsForEvent(mEventId);

        mListView.setAdapter(mAdapter = new SessionAdapter(getContext(), 0, mEventSessionsList));
        mAdapter.setSelectedPosition(mSelectedPosition);

        // OK is enabled only once a choice exists, so getItem receives a chosen row index.
        DialogInterface.OnClickListener onOkClickListener = (dialogInterface, which) -> {
            AnotherEventSessionModel session = mAdapter.getItem(mSelectedPosition);

            Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
            // The event and session are passed under literal extra keys.
            intent.putExtra("EXTRA_EVENT_ID", mEventId);
            intent.putExtra("EXTRA_EVENT_TITLE", mEventName);
            intent.putExtra("EXTRAS_SESSION_ID", session.mSessionId);
            startActivity(intent);
        };
        DialogInterface.OnClickListener onCancelClickListener = (dialogInterface, which) -> {
            dialogInterface.dismiss();
        };

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getResources().getString(R.string.svm_event_info_session_edit_without_tt)
                        + " " + mEventName)
                .setView(mListView)
                .setPositiveButton(R.string.button_ok, onOkClickListener)
                .setNegativeButton(R.string.label_cancel, onCancelClickListener)
                .create();

        // Taps outside do not dismiss the dialog, so it closes only through its buttons.
        dialog.setCanceledOnTouchOutside(false);

        // Runs when the dialog appears. OK starts grey and is enabled only if a choice was
        // restored; a fresh click later turns it green and bold.
        DialogInterface.OnShowListener onShowListener = dialogInterface -> {
            Button okButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setTextColor(ContextCompat.getColor(getContext(), R.color._color_black_250));
            okButton.setEnabled(mSelectedPosition != -1);
        };
        dialog.setOnShowListener(onShowListener);

        AdapterView.OnItemClickListener onItemClickListener = (adapterView, itemView, position, id) -> {
            // Rows disabled in getView ignore clicks, so ineligible sessions can never be chosen.
            if (itemView.isEnabled()) {
                mSelectedPosition = position;
                mAdapter.setSelectedPosition(mSelectedPosition);
                mAdapter.notifyDataSetChanged();
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setEnabled(true);
                okButton.setTextColor(ContextCompat.getColor(getContext(), R.color._color_dialog_green));
                okButton.setTypeface(Typeface.DEFAULT_BOLD);
            }
        };
        mListView.setOnItemClickListener(onItemClickListener);
        return dialog;
    }

    private class SessionAdapter extends ArrayAdapter<AnotherEventSessionModel> {
        /**
         * The adapter's own copy of the choice, used only to check the matching radio button. The
         * dialog keeps it in sync through setSelectedPosition.
         */
        private int mSelectedPosition = -1;

        public SessionAdapter(Context context, int resource, List<AnotherEventSessionModel> sessions) {
            // Resource 0 is never used to build rows, because getView inflates its own row layout.
            super(context, resource, sessions);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            AnotherEventSessionModel item = getItem(position);
            View view = convertView;
            // Reuses the recycled row when one is supplied and inflates a new one only otherwise.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.svm_event_info_outlet_session_row_with_selector, parent, false);
            }
            TextView date = (TextView) view.findViewById(R.id.svm_event_info_outlet_session_date);
            RadioButton checked = (RadioButton) view.findViewById(R.id.svm_event_info_outlet_session_selector);

            date.setText(item.mBeginDateTime);
            checked.setChecked(mSelectedPosition == position);

            // Ineligible sessions are drawn disabled, and that disabled state is what the item
            // click listener checks.
            date.setEnabled(item.isEligibleToEdit);
            checked.setEnabled(item.isEligibleToEdit);
            view.setEnabled(item.isEligibleToEdit);
            return view;
        }
        /**
         * Needs a following notifyDataSetChanged for the radio buttons to redraw.
         */
        private void setSelectedPosition(int position) {
            mSelectedPosition = position;
        }
    }
}
