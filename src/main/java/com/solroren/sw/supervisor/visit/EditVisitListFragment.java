/*
 * Shows the names of a visit's outlets or warehouses in a plain ListView built in code. The caller
 * packs a StructVisitData into the arguments through getInstance. onCreateView reads it, sets the
 * action bar title, and loads names from the warehouse query for Warehouse items or from the
 * outlet query for any other kind.
 */
package com.solroren.sw.supervisor.visit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletModel;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.supervisor.calendar.db.EventWarehouseModel;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The full list of a visit's items (outlets, merch audit outlets or warehouses), opened from
 * EditVisitFragment's "show all".
 */
public class EditVisitListFragment extends Fragment {
    public static final String ARG_VISIT_DATA = "ARG_VISIT_DATA";

    public enum ItemsType {
        Outlet, MerchOutlets, Warehouse
    }

    /**
     * What the list shows: the item ids (joined as EditVisitFragment joins them), their kind and
     * the screen title.
     */
    public static class StructVisitData implements Serializable {
        /**
         * Ids already joined into one string in the form the matching query takes. Null or empty
         * means nothing to list.
         */
        public String mItems;
        public ItemsType mItemsType;
        /**
         * String resource id of the title. A value of 0 leaves the current title.
         */
        public int mTitle;
        public String mEventId;
        public boolean mIsNewVisit;
        public String mEventName;
    }

    /**
     * The data goes in as a Serializable argument, so it survives recreation along with the
     * fragment.
     */
    public static EditVisitListFragment getInstance(StructVisitData data) {
        EditVisitListFragment fragment = new EditVisitListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VISIT_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null data or no items still builds the list, just with no rows.
        StructVisitData data = (StructVisitData) getArguments().getSerializable(ARG_VISIT_DATA);
        ListView list = new ListView(getContext());
        ArrayList<String> items = new ArrayList<>();
        if (data != null) {
            // The title is set only when a resource is given and the host has a support action
            // bar.
            if (data.mTitle != 0 && getActivity() instanceof AppCompatActivity
                    && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(data.mTitle);
            if (!TextUtils.isEmpty(data.mItems)) {
                // Warehouse ids come joined with "', '", outlet ids with a plain comma, as the
                // queries take them.
                if (data.mItemsType == ItemsType.Warehouse) {
                    for (EventWarehouseModel warehouse : DbWarehouses.getCursorAllWarehouseById(data.mItems))
                        items.add(warehouse.mName);
                } else {
                    // MerchOutlets also takes this branch, so both outlet kinds are read through
                    // the same outlet query.
                    for (EditVisitOutletModel outlet : DbVisitOutlets.getEditVisitOutletsByIds(data.mItems))
                        items.add(outlet.mName);
                }
            }
        }
        // Each row shows one name, in the order the query returned them.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        return list;
    }
}
