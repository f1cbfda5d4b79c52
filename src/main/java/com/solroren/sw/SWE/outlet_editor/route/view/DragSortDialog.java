/*
 * Lets the user reorder a route's outlets by dragging them and then save the new order. The list,
 * route id, current outlet id and table flag travel in the fragment arguments and are read back in
 * onCreate. Drops move items inside that list and the adapter redraws from it. The Ok button hands
 * the list to DragSortDataProvider.set, while Cancel closes without writing.
 */
package com.solroren.sw.SWE.outlet_editor.route.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pasha.dragsort.DragSortListView;
import com.pasha.dragsort.IDragSortListener;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.route.db.DragSortDataProvider;
import com.solroren.sw.SWE.outlet_editor.route.model.DragSortDataModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DragSortDialog extends DialogFragment implements DialogInterface.OnShowListener {

    public static final String BUNDLE_DATA_LIST = "BUNDLE_DATA_LIST";
    public static final String BUNDLE_ROUTE_ID = "BUNDLE_ROUTE_ID";
    public static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    public static final String BUNDLE_STARTED_FROM_SUPERVISOR = "BUNDLE_STARTED_FROM_SUPERVISOR";
    private ArrayList<DragSortDataModel> mDataList;
    private DragSortListView mDragSortListView;
    private OutletAdapter mAdapter;
    private long mRouteId;
    private long mOutletId;
    private boolean mIsStartedFromSupervisor;

    /**
     * The list travels through the Bundle as Serializable and onCreate casts it back to ArrayList,
     * so the caller is expected to pass an ArrayList.
     */
    public static DragSortDialog getInstance(List<DragSortDataModel> dataList, long routeId, long outletId, boolean isStartedFromSupervisor) {
        DragSortDialog dragSortDialog = new DragSortDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_DATA_LIST, (Serializable) dataList);
        bundle.putLong(BUNDLE_ROUTE_ID, routeId);
        bundle.putLong(BUNDLE_OUTLET_ID, outletId);
        bundle.putBoolean(BUNDLE_STARTED_FROM_SUPERVISOR, isStartedFromSupervisor);
        dragSortDialog.setArguments(bundle);
        return dragSortDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before mDataList is read from the arguments. The adapter's getCount and getView
        // read the field itself, so they see the list assigned just below.
        mAdapter = new OutletAdapter(getContext());

        Bundle bundle = getArguments();
        if (bundle != null) {
            mDataList = (ArrayList<DragSortDataModel>) bundle.getSerializable(BUNDLE_DATA_LIST);
            mRouteId = bundle.getLong(BUNDLE_ROUTE_ID);
            mOutletId = bundle.getLong(BUNDLE_OUTLET_ID);
            mIsStartedFromSupervisor = bundle.getBoolean(BUNDLE_STARTED_FROM_SUPERVISOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int dialogWidth = displayMetrics.widthPixels;
        final int dialogHeight = displayMetrics.heightPixels;
        // Sizes the window to six sevenths of the screen width and four fifths of its height, so a
        // 1400 by 2100 pixel screen gives 1200 by 1680.
        getDialog().getWindow().setLayout(dialogWidth * 6 / 7, dialogHeight * 4 / 5);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int dialogWidth = displayMetrics.widthPixels;
        final int dialogHeight = displayMetrics.heightPixels;
        // Repeats the resize so that a rotation picks up the new screen metrics.
        getDialog().getWindow().setLayout(dialogWidth * 6 / 7, dialogHeight * 4 / 5);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the content view is attached, which requestWindowFeature requires.
        getDialog().requestWindowFeature(DialogFragment.STYLE_NO_TITLE);

        ViewGroup topView = (ViewGroup) inflater.inflate(R.layout.dialog_outlet_dragsort, container, false);

        // Relies on the drag-sort list being the second child of the layout root.
        mDragSortListView = (DragSortListView) topView.getChildAt(1);
        // Only touches on the row icon start a drag.
        mDragSortListView.setDragHandleId(R.id.item_dialog_outlet_dragsort_row_icon);
        mDragSortListView.setDragSortListener(mDragSortListener);
        mDragSortListView.setAdapter(mAdapter);

        TextView tvTitle = topView.findViewById(R.id.dialog_routes_title);
        tvTitle.setText(getString(R.string.label_outlet_routes_route_outlets));

        Button btnOk = topView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> {
            // Saves the current order of mDataList, including every drop made while the dialog was
            // open, and then closes the dialog.
            DragSortDataProvider.set(mRouteId, mDataList, mIsStartedFromSupervisor);
            dismiss();
        });

        Button btnCancel = topView.findViewById(R.id.btn_cancel);
        // Leaves the database untouched, so any reordering made so far stays only in mDataList.
        btnCancel.setOnClickListener(v -> dismiss());

        return topView;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Dialog dialog = (Dialog) dialogInterface;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current attributes first so that only the width changes.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    private IDragSortListener mDragSortListener = new IDragSortListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                // Removes the item and then inserts it at the target index. For A, B, C, D, moving
                // 0 to 2 gives B, C, A, D. Equal positions are skipped, so no redraw happens.
                DragSortDataModel item = mDataList.get(from);
                mDataList.remove(from);
                mDataList.add(to, item);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void drag(int from, int to) {
        }

        @Override
        public void remove(int which) {
        }
    };

    private class OutletAdapter extends ArrayAdapter<DragSortDataModel> {

        public OutletAdapter(Context context) {
            super(context, R.layout.item_dialog_outlet_dragsort_row, mDataList);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates a fresh row on every call rather than reusing convertView.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_outlet_dragsort_row, parent, false);
            TextView tv = row.findViewById(R.id.item_dialog_outlet_dragsort_row_text);
            tv.setText(mDataList.get(position).getOutletName());

            // The outlet the dialog was opened for is drawn in bold.
            boolean isCurrentOutlet = mOutletId == mDataList.get(position).getOutletId();
            if (isCurrentOutlet) {
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            }
            return row;
        }

        @Override
        public int getCount() {
            // Counts mDataList directly rather than the list handed to the super constructor.
            return mDataList.size();
        }
    }
}
