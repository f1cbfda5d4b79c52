/*
 * Shows a dialog that lists the distinct owners of a comma-separated set of outlet ids. onCreate
 * restores that id string from saved state when present, looks each id up in the owner map
 * returned by DbOutlets, keeps one entry per ownerId, and sorts the result. The adapter wraps that
 * same owner list, so onCreate has to fill it before onCreateDialog attaches the adapter to a
 * ListView. Each row shows the owner's name and an icon tinted with a colour computed from the
 * owner's id.
 */
package com.solroren.sw.supervisor.maps;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.outlets.OutletOwner;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OwnersDialogFragment extends DialogFragment {
    /**
     * Key under which the raw id string is saved, because newInstance keeps it only in a field and
     * not in the fragment arguments.
     */
    private static final String BUNDLE_SELECTED_OUTETS = "BUNDLE_SELECTED_OUTETS";
    private OwnersListAdapter mAdapter;
    private List<OutletOwner> mSelectedOwners = new ArrayList<>();
    private String mSelectedOutlets;

    public static OwnersDialogFragment newInstance(String selectedOutlets) {
        OwnersDialogFragment f = new OwnersDialogFragment();
        f.mSelectedOutlets = selectedOutlets;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment has lost the field set by newInstance, so the saved copy is the
        // only source here.
        if (savedInstanceState != null)
            mSelectedOutlets = savedInstanceState.getString(BUNDLE_SELECTED_OUTETS);

        LongSparseArray<OutletOwner> outletOwnersList = DbOutlets.getOutletOwnersList();
        // For example "12, 40 ,12" yields "12", "40" and "12", since the separator pattern also
        // absorbs spaces around each comma.
        List<String> outlets = getArrayFromString(mSelectedOutlets);
        for (String outlet : outlets) {
            // Long.parseLong throws NumberFormatException on any token that is not a whole number.
            OutletOwner owner = outletOwnersList.get(Long.parseLong(outlet));
            // Several outlets with the same owner produce a single row; the check scans the list
            // linearly for each outlet.
            if (containsId(mSelectedOwners, owner.ownerId))
                continue;
            mSelectedOwners.add(new OutletOwner(owner.ownerId, owner.ownerName));
        }
        // Uses OutletOwner's natural ordering.
        Collections.sort(mSelectedOwners);
        // ArrayAdapter is backed by mSelectedOwners itself, so the list must already be complete
        // at this point.
        mAdapter = new OwnersListAdapter(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ListView view = new ListView(getActivity());
        view.setAdapter(mAdapter);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_outlet_info_dialog_title)
                .setView(view)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_SELECTED_OUTETS, mSelectedOutlets);
    }

    /**
     * Returns true at the first owner whose id equals id, and false for an empty list or when none
     * match.
     */
    public boolean containsId(List<OutletOwner> list, String id) {
        boolean res = false;
        for (OutletOwner owner : list) {
            if (owner.getOwnerd().equals(id)) {
                res = true;
                break;
            }
        }
        return res;
    }

    private List<String> getArrayFromString(String selectedOutlets) {
        // Arrays.asList returns a fixed-size list backed by the split array.
        List<String> lstSelectedOutlets = Arrays.asList(selectedOutlets.split("\\s*,\\s*"));
        return lstSelectedOutlets;
    }

    private class OwnersListAdapter extends ArrayAdapter<OutletOwner> {
        public OwnersListAdapter(Context context) {
            super(context, R.layout.frg_outlet_owners_item, mSelectedOwners);
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            OutletOwner owner = getItem(position);
            // Inflates a new row only when the ListView has no recycled view to reuse.
            if (itemView == null)
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.frg_outlet_owners_item, null);
            ((TextView) itemView.findViewById(R.id.frg_outlet_owners_item_name))
                    .setText(owner == null ? "" : owner.ownerName);
            ImageView img = (ImageView) itemView.findViewById(R.id.frg_outlet_owners_item_image);
            // The drawable is reset on every bind and mutated before tinting, so one row's colour
            // filter does not change the shared drawable state used by other rows.
            img.setImageDrawable(getResources().getDrawable(R.drawable._ic_adress_white));
            // tint the icon with a colour derived from the owner's id
            img.getDrawable().mutate().setColorFilter(GoogleMapEventActivity.generateColorFromGuid(owner.ownerId), PorterDuff.Mode.MULTIPLY);
            return itemView;
        }
    }
}
