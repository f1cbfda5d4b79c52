/*
 * Backs the reminder choice list with single-choice radio rows built from the items of a
 * ReminderModel. Each ViewHolder forwards row clicks to the adapter through
 * ReminderDialogListener. The adapter stores the clicked index in mSelectedPosition and rebinds
 * every row, and onBindViewHolder checks the radio of the row whose index equals that field. The
 * owning dialog reads getSelectedPosition when it closes.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.reminder.model.ReminderDTO;
import com.solroren.sw.supervisor.calendar.event.reminder.model.ReminderModel;

public class ReminderDialogAdapter extends RecyclerView.Adapter<ReminderDialogAdapter.ReminderViewHolder> implements ReminderDialogListener {

    private ReminderModel mReminderModel;
    private int mSelectedPosition = 0;

    /**
     * selectedPosition is the index checked on first bind. It is not range-checked, so a value
     * outside the list leaves every row unchecked.
     */
    public ReminderDialogAdapter(ReminderModel reminderModel, int selectedPosition) {
        this.mReminderModel = reminderModel;
        this.mSelectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.svm_event_edit_reminder_dialog_row, parent, false);

        return new ReminderViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ReminderViewHolder holder, int position) {
        // Each item is cast to ReminderDTO for its label, and the item itself is kept as the text
        // view's tag.
        holder.getTextView().setText(mReminderModel.getReminderModelList().get(position).getLabel());
        holder.getTextView().setTag(mReminderModel.getReminderModelList().get(position));
        // Every bind sets the checked state explicitly, so a recycled row never keeps another
        // row's check.
        if (position == mSelectedPosition) {
            holder.getRadioButton().setChecked(true);
            mSelectedPosition = position;
        } else {
            holder.getRadioButton().setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return mReminderModel.getReminderModelList().size();
    }

    @Override
    public void onDialogItemClick(int item) {
        if(mSelectedPosition != item) {
            mSelectedPosition = item;
        }
        // Rebinding all rows clears the old row's radio and checks the new one. For example,
        // clicking row 2 while row 0 is selected sets mSelectedPosition to 2, and both rows
        // redraw.
        notifyDataSetChanged();
    }

    public class ReminderViewHolder extends RecyclerView.ViewHolder {
        private RadioButton mRadioButton;
        private TextView mTextView;

        private View mView;

        public ReminderViewHolder(@NonNull View itemView, final ReminderDialogListener listener) {
            super(itemView);

            mRadioButton = (RadioButton) itemView.findViewById(R.id.reminder_dialog_row_radiobutton);
            mTextView = (TextView) itemView.findViewById(R.id.reminder_dialog_row_text);
            mView = itemView;

            itemView.setOnClickListener(v -> {
                // NO_POSITION is returned while the holder is detached or its position is waiting
                // on an update, so such clicks are ignored.
                int adapterPosition = getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onDialogItemClick(adapterPosition);
                }
            });
        }

        public RadioButton getRadioButton() {
            return mRadioButton;
        }

        public TextView getTextView() {
            return mTextView;
        }

        public View getView() {
            return mView;
        }
    }

    public ReminderModel getReminderModel() {
        return mReminderModel;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
    }
}
