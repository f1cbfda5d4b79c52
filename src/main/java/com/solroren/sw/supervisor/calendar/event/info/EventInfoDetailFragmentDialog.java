/*
 * Shows a read-only dialog describing one calendar event, built from the EventModel passed in
 * through the fragment arguments or restored from saved state. onCreateDialog reloads the event's
 * recurrence from the database and fills labels from the model, from DbEventCategoryType lookups
 * and from an EventJoinsHelper. The helper decides whether the connected-employees and
 * joined-supervisors sections appear. In MARS mode an extra staff-type line is filled from the
 * model's representatives list. onSaveInstanceState writes the model back, so a recreated dialog
 * starts from the saved copy rather than the original arguments.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.EventJoinsHelper;
import com.solroren.sw.supervisor.calendar.event.periodic.RecurrenceStringHelper;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;

import java.util.ArrayList;

public class EventInfoDetailFragmentDialog extends DialogFragment {

    /**
     * One key serves both the arguments written by newInstance and the state written by
     * onSaveInstanceState.
     */
    private static final String BUNDLE_EVENT_MODEL = "BUNDLE_EVENT_MODEL";

    /**
     * The only two values setRepresentativeTypeText handles; any other type would give an empty
     * title.
     */
    private static final int TYPE_REPRESENTATIVES = 1;
    private static final int TYPE_EMPLOYEES = 2;

    private EventModel mEventModel;

    /**
     * The model travels as a Serializable; without it onCreateDialog throws, so this factory is
     * the expected way to create the dialog.
     */
    public static EventInfoDetailFragmentDialog newInstance(EventModel eventModel) {
        EventInfoDetailFragmentDialog dialog = new EventInfoDetailFragmentDialog();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_EVENT_MODEL, eventModel);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Saved state takes priority over the arguments, so after recreation the dialog shows the
        // model saved in onSaveInstanceState.
        mEventModel = (savedInstanceState == null ? (EventModel) getArguments().getSerializable(BUNDLE_EVENT_MODEL) :
                (EventModel) savedInstanceState.getSerializable(BUNDLE_EVENT_MODEL));
        if (mEventModel == null) {
            throw new RuntimeException("Can not get EventModel");
        }
        EventJoinsHelper helper = new EventJoinsHelper(getContext(), mEventModel);
        // The helper receives the saved state before any of the hasExecutors, getExecutor,
        // hasSupervisors or getSupervisors calls below.
        helper.initInfoPanel(savedInstanceState);
        View detailsDialog = inflater.inflate(R.layout.dialog_event_details, null);

        // The recurrence is re-read by event id every time the dialog is built, replacing whatever
        // the model held; the recurrence label below depends on this.
        mEventModel.setRecurrence(DbEventRecurrence.getEventRecurrence(mEventModel.mEventId));

        TextView tvName = (TextView) detailsDialog.findViewById(R.id.value_svm_event_name);
        tvName.setText(mEventModel.mName);

        TextView tvDescription = (TextView) detailsDialog.findViewById(R.id.value_svm_event_description);
        tvDescription.setText(mEventModel.mDescription);

        TextView tvCategory = (TextView) detailsDialog.findViewById(R.id.value_svm_event_category);
        tvCategory.setText(DbEventCategoryType.getEventCategory(mEventModel.getCategoryId()).mName);

        TextView tvType = (TextView) detailsDialog.findViewById(R.id.value_svm_event_type);
        tvType.setText(DbEventCategoryType.getEventTypeModel(mEventModel.mEventTypeId).mName);

        TextView tvDateTime = (TextView) detailsDialog.findViewById(R.id.value_svm_event_date);
        tvDateTime.setText(mEventModel.getDisplayedDatetime(getActivity()));

        TextView tvRecurrence = (TextView) detailsDialog.findViewById(R.id.value_svm_event_recurrence);
        tvRecurrence.setText(RecurrenceStringHelper.getStringRepresentation(getContext(), mEventModel.getRecurrence()));

        TextView tvEmployees = (TextView) detailsDialog.findViewById(R.id.value_svm_event_employees);
        tvEmployees.setText(mEventModel.getEmployees());

        // Outside MARS mode the staff-type view is left as the layout defines it.
        if (Preferences.getObj().B_MARS_MODE.get()) {
            TextView tvStaffType = (TextView) detailsDialog.findViewById(R.id.value_svm_event_info_staff_type);
            tvStaffType.setText(checkWhichTitleShouldBeDisplayed());
        }

        // Each section is hidden unless the helper reports entries, and its text is filled only in
        // the matching branch below.
        detailsDialog.findViewById(R.id.value_svm_event_connected_employees_container).setVisibility(helper.hasExecutors() ? View.VISIBLE : View.GONE);
        detailsDialog.findViewById(R.id.value_svm_event_joined_supervisors_container).setVisibility(helper.hasSupervisors() ? View.VISIBLE : View.GONE);

        if (helper.hasExecutors()) {
            TextView connectedEmployees = (TextView) detailsDialog.findViewById(R.id.value_svm_event_connected_employees);
            connectedEmployees.setText(helper.getExecutor());
        }

        if (helper.hasSupervisors()) {
            TextView joinedSupervisors = (TextView) detailsDialog.findViewById(R.id.value_svm_event_joined_supervisors);
            joinedSupervisors.setText(helper.getSupervisors());
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_svm_event_actionbar_details)
                .setView(detailsDialog)
                .setPositiveButton(R.string.button_ok, (dialogInterface, which) -> dialogInterface.dismiss())
                .create();
        // Touching outside does not close the dialog; the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Check if employees or representatives are connected to this event,
     * also check if connected employees or representatives are/is one
     *
     * @return - correct representative or employee string
     */
    private String checkWhichTitleShouldBeDisplayed() {
        String title;
        // Example traces: [] gives caption plus ": ", ["Ann"] and ["Ann", "Ann"] give caption plus
        // ": Ann", ["Ann", "Bob"] gives caption plus ": " with no name.
        ArrayList<String> listOfRepresentatives = mEventModel.getRepresantatives();

        if (listOfRepresentatives.size() == 0) {
            title = setRepresentativeTypeText(TYPE_EMPLOYEES, "");
        } else if (listOfRepresentatives.size() == 1) {
            title = setRepresentativeTypeText(TYPE_REPRESENTATIVES, listOfRepresentatives.get(0));
        } else {
            String representativesFirstItem = listOfRepresentatives.get(0);
            boolean representativesNotEqual = false;

            // The loop keeps scanning after the first mismatch, but one mismatch is enough to pick
            // TYPE_EMPLOYEES.
            for (String representative : listOfRepresentatives) {
                if (!representative.equals(representativesFirstItem)) {
                    representativesNotEqual = true;
                }
            }

            int type = representativesNotEqual ? TYPE_EMPLOYEES : TYPE_REPRESENTATIVES;
            title = setRepresentativeTypeText(type, representativesFirstItem);
        }

        return title;

    }



    /**
     * TYPE_EMPLOYEES ignores name and ends at ": ", TYPE_REPRESENTATIVES appends name, and any
     * other type yields an empty string.
     */
    private String setRepresentativeTypeText(int type, String name) {
        String title;
        switch (type) {
            case TYPE_EMPLOYEES:
                title = getString(R.string.svm_mars_event_add_org_structure_caption) + ": ";
                break;
            case TYPE_REPRESENTATIVES:
                title = getString(R.string.svm_mars_event_add_org_structure_caption) + ": " + name;
                break;
            default:
                title = "";
                break;
        }
        return title;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // This copy is the one onCreateDialog reads when savedInstanceState is not null.
        outState.putSerializable(BUNDLE_EVENT_MODEL, mEventModel);
        super.onSaveInstanceState(outState);
    }
}
