/*
 * Lists the alternative classification types linked to an outlet. They are loaded once from the
 * database in onCreate into an AltClassificationAdapter and shown through a ListViewEmpty with its
 * own empty message. A tap logs the click, marks the row in the adapter and passes the row's group
 * and type ids to the parent fragment if it implements AltClassificationItemSelectedListener, or
 * else to the activity if that does. The marked position is saved with the instance state and
 * handed back to the adapter when the fragment is recreated.
 */
package com.solroren.sw.general.alt_classification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.general.alt_classification.AltClassificationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;

import java.util.ArrayList;
import java.util.List;

/**
 * The outlet's alternative classification: one row a type with its group. Tapping a row marks it
 * and tells the parent fragment (or the activity) which group and type were picked.
 */
public class AltClassificationFragment extends SWFragment implements AdapterView.OnItemClickListener {

    public interface AltClassificationItemSelectedListener {
        void onAltClassificationItemSelected(int groupId, int typeId);
    }

    private static final String BUNDLE_OUTLET_ID = "AltClassificationFragment.BUNDLE_OUTLET_ID";
    private static final String BUNDLE_IS_CURRENT_VISIT = "AltClassificationFragment.BUNDLE_IS_CURRENT_VISIT";
    private static final String BUNDLE_SELECTED_POSITION = "AltClassificationFragment.BUNDLE_SELECTED_POSITION";

    /**
     * -1 means no outlet, and the value stays -1 when the fragment has no arguments.
     */
    private long mOutletId = -1;
    private AltClassificationAdapter mAdapter;

    /**
     * isCurrentVisit tells whether the list is shown inside a running visit.
     */
    public static AltClassificationFragment getInstance(long outletId, boolean isCurrentVisit) {
        AltClassificationFragment fragment = new AltClassificationFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_OUTLET_ID, outletId);
        args.putBoolean(BUNDLE_IS_CURRENT_VISIT, isCurrentVisit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mOutletId = getArguments().getLong(BUNDLE_OUTLET_ID, -1);
        // -1 when there is no saved state or no saved position.
        int selected = savedInstanceState == null ? -1 : savedInstanceState.getInt(BUNDLE_SELECTED_POSITION, -1);
        List<AltClassificationModel> list = mOutletId == -1
                ? new ArrayList<>() : DbAltClassification.getAltClassificationList(mOutletId);
        mAdapter = new AltClassificationAdapter(getActivity(), list, selected);
        Logger.log(Event.AltClassification, Activity.Create);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        // The view is rebuilt on each onCreateView but reuses the adapter from onCreate, so the
        // rows and the marked position survive a view recreation.
        listView.setMessage(R.string.label_alt_classification_empty);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mAdapter is set in onCreate, which runs before any state save.
        outState.putInt(BUNDLE_SELECTED_POSITION, mAdapter.getSelectedItemPos());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.AltClassification, Activity.Click);
        mAdapter.setSelectedItemPos(position);
        AltClassificationModel item = mAdapter.getItem(position);
        Fragment parentFragment = getParentFragment();
        // The parent fragment is asked first; when neither it nor the activity implements the
        // listener, the row is only marked.
        if (parentFragment instanceof AltClassificationItemSelectedListener) {
            ((AltClassificationItemSelectedListener) parentFragment).onAltClassificationItemSelected(item.groupId, item.typeId);
        } else if (getActivity() instanceof AltClassificationItemSelectedListener) {
            ((AltClassificationItemSelectedListener) getActivity()).onAltClassificationItemSelected(item.groupId, item.typeId);
        }
    }

    @Override
    public Integer getFragmentName() {
        // A string resource id naming the screen.
        return R.string.label_alt_classification_title;
    }
}
