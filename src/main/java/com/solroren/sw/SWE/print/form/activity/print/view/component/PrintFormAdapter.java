/*
 * Shows print form models as RecyclerView rows and tracks selected rows by their hReportId rather
 * than by position. A long press, or a tap while multi-select is on, toggles a row; the print icon
 * makes a row the selection and then calls the click listener. The selection decides the isPrint
 * flag and the print settings that updateItemsForPrint writes into the models. It survives
 * recreation through getAdapterState and the Bundle passed to the constructor.
 */
package com.solroren.sw.SWE.print.form.activity.print.view.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.form.activity.print.PrintFormFragment;
import com.solroren.sw.SWE.print.form.activity.print.model.PrintFormModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class PrintFormAdapter extends RecyclerView.Adapter<PrintFormAdapter.PrintFormViewHolder> {


    /**
     * Inclusive bounds for the copy count; COPIES_DEFAULT_VALUE is what
     * setAllItemsDefaultValueForPrint writes into every model.
     */
    public static final int COPIES_LEFT_LIMIT = 1;
    public static final int COPIES_RIGHT_LIMIT = 99;
    public static final int COPIES_DEFAULT_VALUE = 1;

    /**
     * Inclusive bounds for positions, with POSITIONS_DEFAULT_VALUE written into every model on
     * reset.
     */
    public static final int POSITIONS_LEFT_LIMIT = 1;
    public static final int POSITIONS_RIGHT_LIMIT = 100;
    public static final int POSITIONS_DEFAULT_VALUE = 55;

    private final static String BUNDLE_SELECTED_ROWS = "BUNDLE_SELECTED_ROWS";
    /**
     * Holds the caller's models in the adapter's own list, so later adding to or removing from the
     * passed list does not change the rows; the model objects themselves are shared.
     */
    private List<PrintFormModel> mModelArrayList = new ArrayList<>();
    private PrintFormFragment mFragment;
    private boolean mIsMultiSelectEnabled;
    /**
     * Ids here are hReportId values, not adapter positions, so a selection stays with the same
     * report if rows move.
     */
    private Set<Integer> mSelectedItems;
    private PrintFormAdapter.OnItemSelectedListener mOnItemSelectedListener;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onPrintImageViewClick();
    }

    public PrintFormAdapter(ArrayList<PrintFormModel> modelArrayList, PrintFormFragment fragment, OnItemClickListener listener, Bundle stateOrNull) {


        mModelArrayList.addAll(modelArrayList);
        mListener = listener;
        mFragment = fragment;
        if (stateOrNull != null) {
            // stateOrNull is expected to be a Bundle from getAdapterState, which stores the
            // selected ids as an int array under BUNDLE_SELECTED_ROWS.
            int[] selectedRows = stateOrNull.getIntArray(BUNDLE_SELECTED_ROWS);
            mSelectedItems = new HashSet<>(Arrays.asList(ArrayUtils.toObject(selectedRows)));
        } else {
            mSelectedItems = new HashSet<>();
        }

    }

    @NonNull
    @Override
    public PrintFormAdapter.PrintFormViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_print_form_row, parent, false);
        return new PrintFormAdapter.PrintFormViewHolder(view);
    }

    private boolean isItemSelected(int id) {
        return mSelectedItems.contains(id);
    }

    @Override
    public void onBindViewHolder(@NonNull PrintFormViewHolder holder, int position) {

        final int hReportId = mModelArrayList.get(position).getHReportId();
        // Every bind resets copies, positions and isPrint on all models, not just this row. Values
        // set by updateItemsForPrint therefore hold only if it runs after the last bind and before
        // they are read.
        setAllItemsDefaultValueForPrint();
        // The tag carries the id so toggleItem can read it back from the clicked view.
        holder.getView().setTag(hReportId);
        holder.getView().setOnClickListener(view -> {
            if (mIsMultiSelectEnabled) {
                toggleItem(view, holder);
            }
        });

        // A long press toggles the row in either mode; toggleItem first asks the fragment to start
        // multi-select when it is off.
        holder.getView().setOnLongClickListener(view -> {
            toggleItem(view, holder);
            return true;
        });


        holder.getDocumentTitle().setText(mModelArrayList.get(position).getName());

        holder.getPrintImageView().setOnClickListener(view -> {
            // Outside multi-select this makes the row the only selected one before the listener
            // fires. In multi-select the icon is hidden, so this path is not reached.
            setItemSelected(hReportId, holder);
            mListener.onPrintImageViewClick();
        });

        if (mIsMultiSelectEnabled) {
            holder.getPrintImageView().setVisibility(View.GONE);
            if (!isItemSelected(hReportId)) {
                holder.getDocumentImageView().setImageDrawable(mFragment.getResources().getDrawable(R.drawable._ic_documents_header));
            } else {
                holder.getDocumentImageView().setImageDrawable(mFragment.getResources().getDrawable(R.drawable._ic_list_task_done));
            }
            // Runs on each bind of a row while multi-select is on, so the fragment's menu and
            // title follow the current selection.
            mFragment.refreshSelectMenuItemAndTitle();
        } else {

            holder.getPrintImageView().setVisibility(View.VISIBLE);

            holder.getDocumentImageView().setImageDrawable(mFragment.getResources().getDrawable(R.drawable._ic_documents_header));
        }
    }

    @Override
    public int getItemCount() {
        return mModelArrayList.size();
    }

    public List<PrintFormModel> getItems() {
        return mModelArrayList;
    }

    public void updateItemsForPrint(int copies, int positions) {
        // Selected models get the copies, the positions and isPrint true, and every other model
        // gets isPrint false. With ids {3} and models 3 and 4, model 3 prints with the new values
        // and model 4 does not. An empty selection skips the loop and leaves all models as they
        // were.
        for (int hReportId : mSelectedItems) {
            for (PrintFormModel item : mModelArrayList) {

                if (hReportId == item.getHReportId()) {
                    item.setCopyCount(copies);
                    item.setPosition(positions);
                    item.setIsPrint(true);

                } else if (!mSelectedItems.contains(item.getHReportId())) {
                    item.setIsPrint(false);
                }

            }
        }
    }

    public void updateItemsForPrint() {
        // Works like the two-argument version but sets only the isPrint flags, keeping each
        // model's copies and positions.
        for (int hReportId : mSelectedItems) {
            for (PrintFormModel item : mModelArrayList) {

                if (hReportId == item.getHReportId()) {
                    item.setIsPrint(true);

                } else if (!mSelectedItems.contains(item.getHReportId())) {
                    item.setIsPrint(false);
                }

            }
        }
    }

    public void setAllItemsDefaultValueForPrint() {
        for (PrintFormModel item : mModelArrayList) {
            item.setCopyCount(COPIES_DEFAULT_VALUE);
            item.setPosition(POSITIONS_DEFAULT_VALUE);
            item.setIsPrint(true);
        }
    }

    public Bundle getAdapterState() {
        Bundle bundle = new Bundle();
        bundle.putIntArray(BUNDLE_SELECTED_ROWS,
                ArrayUtils.toPrimitive(mSelectedItems.toArray(new Integer[mSelectedItems.size()])));
        return bundle;
    }

    public void setMultiSelectEnabled(boolean isEnabled) {
        mIsMultiSelectEnabled = isEnabled;
        if (!isEnabled) {
            // Leaving multi-select drops the selection; the full refresh then rebinds the rows
            // with the print icon shown.
            mSelectedItems.clear();
        }
        notifyDataSetChanged();
    }

    private void toggleItem(View view, PrintFormViewHolder holder) {
        if (!mIsMultiSelectEnabled) {
            mFragment.startMultiSelect();
        }
        // If multi-select is still off after startMultiSelect returns, setItemSelected takes the
        // single-selection branch.
        int id = (int) view.getTag();
        setItemSelected(id, holder);
    }

    private void setItemSelected(int hReportId, PrintFormViewHolder holder) {

        if (mIsMultiSelectEnabled) {

            // In multi-select the id is toggled and the row icon is updated at once. The listener
            // is told before the full refresh rebinds all rows.
            if (mSelectedItems.contains(hReportId)) {
                mSelectedItems.remove(hReportId);
                holder.getDocumentImageView().setImageDrawable(mFragment.getResources().getDrawable(R.drawable._ic_documents_header));
            } else {
                mSelectedItems.add(hReportId);
                holder.getDocumentImageView().setImageDrawable(mFragment.getResources().getDrawable(R.drawable._ic_list_task_done));
            }
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected();
            }
            notifyDataSetChanged();
        } else {
            // Outside multi-select the selection is replaced by this single id, and
            // mOnItemSelectedListener is not notified.
            mSelectedItems.clear();
            mSelectedItems.add(hReportId);
            notifyDataSetChanged();
        }
    }

    public int getSelectedItemsCount() {
        return mSelectedItems.size();
    }

    public Set<Integer> getSelectedItems() {
        // Returns the live set, so changes made by the caller change the adapter's selection.
        return mSelectedItems;
    }

    public void setOnItemSelectedListener(PrintFormAdapter.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * ViewHolder class
     */
    public class PrintFormViewHolder extends RecyclerView.ViewHolder {

        private TextView mDocumentTitle;
        private ImageView mPrintImageView, mDocumentImageView;
        private View mView;

        public PrintFormViewHolder(@NonNull View itemView) {
            super(itemView);

            mView = itemView;

            // Child views are looked up once per holder and reused on every bind.
            mDocumentTitle = mView.findViewById(R.id.item_print_form_row_report_title);
            mPrintImageView = mView.findViewById(R.id.item_print_form_row_print_image_view);
            mDocumentImageView = mView.findViewById(R.id.item_print_form_row_document_image_view);

        }

        public TextView getDocumentTitle() {
            return mDocumentTitle;
        }

        public void setDocumentTitle(TextView documentTitle) {
            this.mDocumentTitle = documentTitle;
        }

        public ImageView getPrintImageView() {
            return mPrintImageView;
        }

        public void setPrintImageView(ImageView printImageView) {
            this.mPrintImageView = printImageView;
        }

        public ImageView getDocumentImageView() {
            return mDocumentImageView;
        }

        public void setDocumentImageView(ImageView documentImageView) {
            this.mDocumentImageView = documentImageView;
        }

        public View getView() {
            return mView;
        }

        public void setView(View view) {
            this.mView = view;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected();
    }
}
