/*
 * Shows a modal list of the events from DbTerritory. Tapping one adds the given outlets to it
 * through DbOutlets, closes the dialog and shows a snackbar with the outlet count. newInstance
 * stores the outlet ids and count as fragment arguments, and onCreateDialog reads them back, so
 * both survive recreation. When the supervisor mode preference equals 1, the title and snackbar
 * use the route labels; otherwise they use the event labels. Only the Cancel button or a selection
 * closes the dialog.
 */
package com.solroren.sw.supervisor.territory;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.supervisor.territory.EventModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;

import java.util.List;

public class AddOutletsToEventDialog extends DialogFragment {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreateDialog, which reads
     * them.
     */
    private static final String KEY_OL_IDS = "KEY_OL_IDS";
    private static final String KEY_OL_IDS_COUNT = "KEY_OL_IDS_COUNT";

    private String outletsIds;
    private int outletsCount;
    private Adapter eventsAdapter;

    /**
     * Use this instead of the constructor: onCreateDialog reads getArguments() and expects both
     * keys to be present. The ids string is passed on unchanged to DbOutlets.addOutletsToEvent.
     * The count is used only to format the snackbar text.
     */
    public static AddOutletsToEventDialog newInstance(String outletsIds, int outletsCount) {
        AddOutletsToEventDialog aotModalDialog = new AddOutletsToEventDialog();
        Bundle args = new Bundle();
        args.putString(KEY_OL_IDS, outletsIds);
        args.putInt(KEY_OL_IDS_COUNT, outletsCount);
        aotModalDialog.setArguments(args);
        return aotModalDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The fields are reloaded from the arguments on every dialog creation, so they are filled
        // again after the fragment is recreated.
        outletsIds = getArguments().getString(KEY_OL_IDS);
        outletsCount = getArguments().getInt(KEY_OL_IDS_COUNT);
        ListView lv = new ListView(getContext());
        // The event list is loaded once per dialog creation. The click handler looks events up
        // through this same adapter, by position.
        eventsAdapter = new Adapter(getActivity(), DbTerritory.getEvents());
        lv.setAdapter(eventsAdapter);

        // The mode check is repeated in the click handler, so the title and the snackbar always
        // agree on route versus event wording.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(Preferences.getObj().I_SUPERVISOR_MODE.get() == 1
                                 ? R.string.label_svm_territory_elect_route
                                 : R.string.label_svm_territory_elect_event)
                .setView(lv)
                .setNegativeButton(R.string.label_cancel, null)
                .create();
        // Touching outside does not close the dialog; the Cancel button, which has no listener, or
        // picking an event does.
        dialog.setCanceledOnTouchOutside(false);

        // The item is looked up by position, because the adapter reports -1 as the id of every
        // row.
        lv.setOnItemClickListener((parent, view, position, id) -> {
            EventModel selectedEvent = eventsAdapter.getItem(position);
            DbOutlets.addOutletsToEvent(outletsIds, selectedEvent.mEventId);
            dismiss();
            // The snackbar is attached to the activity's decor view, not the dialog, so it stays
            // visible after dismiss(). The string resource is used as a format pattern with
            // outletsCount as its only argument.
            Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView(),
                                              String.format(getString(Preferences.getObj().I_SUPERVISOR_MODE.get() == 1
                                                                      ? R.string.label_svm_territory_add_to_route_snackbar
                                                                      : R.string.label_svm_territory_add_to_event_snackbar), outletsCount),
                                              Snackbar.LENGTH_LONG);
            // The snackbar's built-in text view is looked up by its library id so it can be
            // recoloured with the brand colour.
            TextView textView = snackbar.getView()
                    .findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color._color_brand));
            snackbar.show();
        });
        return dialog;
    }

    /**
     * Builds one row per event, showing its name and start date from
     * item_add_outlet_to_event_single.
     */
    private static class Adapter extends EntityListAdapter<EventModel> {

        /**
         * Creates the adapter over the given events.
         *
         * @param context The context.
         * @param dataset The events to show.
         */
        protected Adapter(Context context, List<EventModel> dataset) {
            super(context, dataset);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // The layout is inflated without a parent. The new row is filled here directly, and
            // its holder is stored as the tag for bindView to reuse.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_outlet_to_event_single, null);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);

            EventModel event = getItem(position);
            viewHolder.mTitle.setText(event.mName);
            viewHolder.mDate.setText(event.mDateStart);
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            // This relies on the tag set in newView, so it works only on views this adapter
            // created.
            ViewHolder vh = (ViewHolder) view.getTag();

            EventModel event = getItem(position);
            vh.mTitle.setText(event.mName);
            vh.mDate.setText(event.mDateStart);

        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, so callers must identify rows by position.
            return -1;
        }

        /**
         * Caches the title and date views so that rebinding a row does not search the view tree
         * again.
         */
        private static class ViewHolder {
            private final TextView mTitle, mDate;

            public ViewHolder(View v) {
                mTitle = (TextView) v.findViewById(R.id.item_event_title);
                mDate = (TextView) v.findViewById(R.id.item_event_date);
            }
        }
    }
}
