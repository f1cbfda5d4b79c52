/*
 * Shows a modal dialog with a spinner of inaccessibility reasons loaded through DbSession. On
 * Save, it passes the chosen reason to the listener set through setOnDoneAvailabilityOutlet, so
 * the listener must be registered before the user can press Save. Cancel closes the dialog without
 * any callback.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.adapter.InaccesibleReasonsArrayAdapter;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

public class EventAvailabilityOutletDialogFragment extends DialogFragment
{
    private OnDoneAvailabilityOutletListener mOnDoneListener;

    public static EventAvailabilityOutletDialogFragment newInstance()
    {
        return new EventAvailabilityOutletDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View viewLayoutEventInfo = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_event_outlet_availability, null);

        Spinner spinnerOutletAvailability = (Spinner)viewLayoutEventInfo.findViewById(R.id.svm_outlet_availability_spinner);
        // The reasons are read from the database each time the dialog is created, and the adapter
        // is given every new spinner selection.
        final InaccesibleReasonsArrayAdapter adapter = new InaccesibleReasonsArrayAdapter(getActivity(), DbSession.getInaccessibilityReasons());
        spinnerOutletAvailability.setAdapter(adapter);
        spinnerOutletAvailability.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                adapter.setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }

        });

        Dialog alertDialog = new AlertDialog.Builder(
                getActivity()).setTitle(R.string.label_visit_outlet_availability)
                    .setView(viewLayoutEventInfo)
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    })
                    .setPositiveButton(R.string.label_save, (dialog, which) -> {
                        InaccessibleReasonModel model = (InaccessibleReasonModel) spinnerOutletAvailability.getSelectedItem();
                        // A reason with id 0 counts as no choice, so no callback is made, although
                        // the dialog still closes.
                        if (model.mId != 0)
                            mOnDoneListener.onDoneAvailabilityOutlet(model);
                    }).create();
        // Touching outside does not dismiss the dialog, so a stray tap cannot drop the choice; the
        // buttons and the back key still close it.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }



    public void setOnDoneAvailabilityOutlet(OnDoneAvailabilityOutletListener onDoneAvailabilityOutletListener)
    {
        this.mOnDoneListener = onDoneAvailabilityOutletListener;
    }

    /**
     * Receives the reason the user confirmed with Save, called only when that reason's id is not
     * 0.
     */
    public interface OnDoneAvailabilityOutletListener
    {
        void onDoneAvailabilityOutlet(InaccessibleReasonModel model);
    }

}
