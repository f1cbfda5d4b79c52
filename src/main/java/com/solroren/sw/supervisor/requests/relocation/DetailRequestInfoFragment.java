/*
 * Shows the main fields of a relocation request of one type (install, deinstall or relocate).
 * onCreate restores the request id and type from the arguments or the saved state. onCreateView
 * queries a cursor for the request, writes its columns into text views by position, shows or hides
 * type-specific rows, and closes the cursor. Two helpers pick the planned-date and real-date
 * labels for the request type.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.requests.relocation.db.DbDetailsRelocation;

public class DetailRequestInfoFragment extends SWFragment {
    /**
     * Keys shared by the arguments and the saved state so onCreate reads both the same way.
     */
    private static final String BUNDLE_REQUEST_ID = "BUNDLE_REQUEST_ID";
    private static final String BUNDLE_REQUEST_TYPE = "BUNDLE_REQUEST_TYPE";

    private String mRequestId;
    private DetailsActivity.RequestType mRequestType;

    public static DetailRequestInfoFragment getInstance(String requestId, DetailsActivity.RequestType requestType) {
        DetailRequestInfoFragment df = new DetailRequestInfoFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_REQUEST_ID, requestId);
        args.putSerializable(BUNDLE_REQUEST_TYPE, requestType);
        df.setArguments(args);

        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null saved state means first creation, so the values come from the arguments.
        if (savedInstanceState == null) {
            mRequestId = getArguments().getString(BUNDLE_REQUEST_ID);
            mRequestType = (DetailsActivity.RequestType) getArguments().getSerializable(BUNDLE_REQUEST_TYPE);
        } else {
            mRequestId = savedInstanceState.getString(BUNDLE_REQUEST_ID);
            mRequestType = (DetailsActivity.RequestType) savedInstanceState.getSerializable(BUNDLE_REQUEST_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_request_relocation_request_info, container, false);

        // Columns are read by position (0 date, 1 planned date, 6 real date, 13 docs flag, 14
        // export flag and so on), so the query's column order must match these indexes.
        Cursor c = DbDetailsRelocation.getRequestInfo(mRequestId, mRequestType);

        // A null cursor or an empty result leaves the inflated layout without data; the cursor is
        // still closed below.
        if (c != null && c.moveToFirst()) {
            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_date)).setText(c.getString(0));
            //Planned date label(transfer, removed, installation) and planned date data
            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_planned_date_label)).setText(getPlannedDateLabel());
            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_planned_date)).setText(c.getString(1));
            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_parent_object)).setText(c.getString(2));
            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_org_structure_level)).setText(c.getString(3));
            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_geography_object)).setText(c.getString(4));
            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_geography_level)).setText(c.getString(5));
            //Fact date label(transfer, removed, installation) and fact date data
            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_real_date_label)).setText(getRealDateLabel());
            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_real_date)).setText(c.getString(6));
            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_export_status)).setText(getText(c.getInt(14) == 1 ? R.string.label_data_exported : R.string.label_data_not_exported));

            // The no-equipment row appears only for INSTALL; any non-zero value in column 7, for
            // example 2, is shown as yes.
            if (mRequestType == DetailsActivity.RequestType.INSTALL) {
                view.findViewById(R.id.frg_request_relocation_request_info_no_equipment_row).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_no_equipment)).setText(c.getShort(7) != 0 ? getString(R.string.label_yes) : getString(R.string.label_no));
            }

            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_comment)).setText(c.getString(8));

            // Column 9 holds different data by type: for DEINSTALL it is the removal reason and
            // the refusal reason comes from column 10, for the other types the refusal reason is
            // column 9.
            if (mRequestType == DetailsActivity.RequestType.DEINSTALL) {
                view.findViewById(R.id.frg_request_relocation_request_info_removed_reason_row).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_removed_reason)).setText(c.getString(9));
                ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_refusal_reason)).setText(c.getString(10));
            } else {
                ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_refusal_reason)).setText(c.getString(9));
            }

            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_project)).setText(c.getString(11));
            ((TextView) view.findViewById(R.id.frg_request_relocation_request_info_project_reserved_date)).setText(c.getString(12));
            // The docs row is hidden only when column 13 equals 1; 0 or any other value keeps it
            // visible.
            view.findViewById(R.id.frg_request_relocation_request_info_docs_row).setVisibility(c.getShort(13) == 1 ? View.GONE : View.VISIBLE);
        }

        // Closed whether or not moveToFirst found a row.
        if (c != null) {
            c.close();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the request id and type are kept, because every displayed value is re-read from the
        // database when the view is built.
        outState.putString(BUNDLE_REQUEST_ID, mRequestId);
        outState.putSerializable(BUNDLE_REQUEST_TYPE, mRequestType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_relocation_request;
    }

    private int getPlannedDateLabel(){
        // Stays 0 when the type matches none of the three cases, and the caller passes the result
        // straight to setText as a resource id; a null type makes the switch throw
        // NullPointerException.
        int plannedDateLabelRes = 0;

        switch (mRequestType){
            case INSTALL:
                plannedDateLabelRes = R.string.label_relocation_request_planned_installation_date;
                break;
            case DEINSTALL:
                plannedDateLabelRes = R.string.label_relocation_request_planned_deinstallation_date;
                break;
            case RELOCATE:
                plannedDateLabelRes = R.string.label_relocation_request_planned_relocation_date;
                break;
        }

        return plannedDateLabelRes;
    }

    private int getRealDateLabel(){
        // Follows the same per-type pattern as getPlannedDateLabel, so each type gets a matching
        // planned and real label pair.
        int plannedRealLabelRes = 0;

        switch (mRequestType){
            case INSTALL:
                plannedRealLabelRes = R.string.label_relocation_request_real_delivery_date;
                break;
            case DEINSTALL:
                plannedRealLabelRes = R.string.label_relocation_request_real_removed_date;
                break;
            case RELOCATE:
                plannedRealLabelRes = R.string.label_relocation_request_real_relocation_date;
                break;
        }

        return plannedRealLabelRes;
    }
}
