/*
 * A dialog fragment that shows the read-only details of one local POS entry. It is built through
 * getInstance, which puts the id in its arguments. onCreate loads the model once from DbLocalPos,
 * and onCreateView copies its fields into fixed text views. onCreateDialog removes the title bar,
 * and show(fm) adds the dialog under the class's simple name as its tag.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosDetails;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;

public class InfoDialog extends DialogFragment {

    /**
     * Bundle key written by getInstance and read back in onCreate.
     */
    private static final String ARG_LOCAL_POS_ID = "localPosId";

    private String mLocalPosId;
    /**
     * Loaded once per instance; because the instance is retained, a configuration change does not
     * reload it, so database changes made while the dialog is open are not shown.
     */
    private LocalPosDetails mModel;

    /**
     * The id is kept in fragment arguments and read into a field in onCreate. setRetainInstance in onCreate keeps
     * this instance, and so the id and the loaded model, across configuration changes.
     */
    static InfoDialog getInstance(String localPosId) {
        InfoDialog fragment = new InfoDialog();
        Bundle args = new Bundle();
        args.putString(ARG_LOCAL_POS_ID, localPosId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // setStyle has to run before the dialog is created in onCreateDialog, so it is done here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style._DialogTheme);

        // Relies on the arguments set by getInstance.
        mLocalPosId = getArguments().getString(ARG_LOCAL_POS_ID);
        mModel = DbLocalPos.getLocalPosInfo(mLocalPosId);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent, the root layout parameters of the XML are not applied; the dialog window
        // hosts the returned view.
        View v = inflater.inflate(R.layout.dialog_local_pos_info, null, false);

        TextView localPosCode = (TextView) v.findViewById(R.id.dialog_local_pos_info_code);
        TextView localPosName = (TextView) v.findViewById(R.id.dialog_local_pos_info_name);

        TextView posTypeName = (TextView) v.findViewById(R.id.dialog_local_pos_info_type_name);
        TextView posTypeBrandName = (TextView) v.findViewById(R.id.dialog_local_pos_info_brand_name);

        TextView serialNo = (TextView) v.findViewById(R.id.dialog_local_pos_info_serial_no);
        TextView inventNo = (TextView) v.findViewById(R.id.dialog_local_pos_info_invent_no);

        TextView installationdate = (TextView) v.findViewById(R.id.dialog_local_pos_info_installationdate);

        TextView threesidecontractnumber = (TextView) v.findViewById(R.id.dialog_local_pos_info_threesidecontractnumber);
        TextView threesidecontractstartdate = (TextView) v.findViewById(R.id.dialog_local_pos_info_threesidecontractstartdate);
        TextView threesidecontractenddate = (TextView) v.findViewById(R.id.dialog_local_pos_info_threesidecontractenddate);

        TextView textViewComment1 = v.findViewById(R.id.dialog_local_pos_info_comments1);
        TextView textViewComment2 = v.findViewById(R.id.dialog_local_pos_info_comments2);
        TextView textViewComment3 = v.findViewById(R.id.dialog_local_pos_info_comments3);
        TextView textViewComment4 = v.findViewById(R.id.dialog_local_pos_info_comments4);
        TextView textViewComment5 = v.findViewById(R.id.dialog_local_pos_info_comments5);
        TextView textViewComment6 = v.findViewById(R.id.dialog_local_pos_info_comments6);
        TextView textViewComment7 = v.findViewById(R.id.dialog_local_pos_info_comments7);
        TextView textViewComment8 = v.findViewById(R.id.dialog_local_pos_info_comments8);
        TextView textViewComment9 = v.findViewById(R.id.dialog_local_pos_info_comments9);

        // Model values are set as they are; a null field leaves its view empty.
        localPosCode.setText(mModel.localPosCode);
        localPosName.setText(mModel.localPosName);

        posTypeName.setText(mModel.posTypeName);
        posTypeBrandName.setText(mModel.posTypeBrand);

        serialNo.setText(mModel.serialNo);
        inventNo.setText(mModel.inventNo);

        installationdate.setText(mModel.installationDate);

        threesidecontractnumber.setText(mModel.threeSideContractNumber);
        threesidecontractstartdate.setText(mModel.threeSideContractStartDate);
        threesidecontractenddate.setText(mModel.threeSideContractEndDate);

        // The nine comment fields map one to one, in order, onto the nine comment views.
        textViewComment1.setText(mModel.comments1);
        textViewComment2.setText(mModel.comments2);
        textViewComment3.setText(mModel.comments3);
        textViewComment4.setText(mModel.comments4);
        textViewComment5.setText(mModel.comments5);
        textViewComment6.setText(mModel.comments6);
        textViewComment7.setText(mModel.comments7);
        textViewComment8.setText(mModel.comments8);
        textViewComment9.setText(mModel.comments9);

        return v;
    }

    @Override
    public void onDestroyView() {
        // On a configuration change the retained fragment keeps living while its view is
        // destroyed. Without clearing the message, destroying the view would send the dialog's
        // dismiss message and dismiss the fragment instead of letting it show again.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is added, so it is done right after
        // creation and before the view from onCreateView is attached.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    public void show(FragmentManager fm) {
        // Using the class's simple name as the tag lets findFragmentByTag locate the shown dialog.
        show(fm, InfoDialog.class.getSimpleName());
    }

}
