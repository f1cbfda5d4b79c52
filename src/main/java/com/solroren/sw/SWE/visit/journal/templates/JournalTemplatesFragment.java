/*
 * Shows the document templates stored for one outlet in a list and acts on each template's popup
 * menu: starting a visit from it, renaming it through a save dialog, or deleting it after
 * confirmation. The outlet, route and order number arrive as fragment arguments. The list of
 * expanded row positions is shared with the adapter and carried across recreation in the saved
 * state, together with any VisitPrefs in progress. Template rows load from DbDocumentTemplates
 * when the view is built, and reload when the fragment becomes visible, after a rename and after a
 * delete. Starting a visit first checks outlet coordinates and mock location, then hands over to
 * VisitPrefs with this fragment as its StartVisitHelper.
 */
package com.solroren.sw.SWE.visit.journal.templates;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.SWE.journal.JournalTemplateModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.journal.dialog.DocumentTemplatesSaveDialog;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.visit_pref.StartVisitHelper;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.db.DbUnfinishedData;

import java.util.ArrayList;
import java.util.List;

public class JournalTemplatesFragment extends ToolbarFragment implements DocumentTemplatesSaveDialog.IRefreshListCallback, StartVisitHelper {

    /**
     * Marker used when no order number is given, as the shorter getInstance overloads do.
     */
    public static final long EMPTY_ORDER_NO = -1;
    public static final long EMPTY_ROUTE_ID = -1;
    public static final String BUNDLE_ORDER_NO_KEY = "BUNDLE_ORDER_NO_KEY";
    public static final String BUNDLE_OUTLET_ID_KEY = "BUNDLE_OUTLET_ID_KEY";
    public static final String BUNDLE_ROUTE_ID_KEY = "BUNDLE_ROUTE_ID_KEY";
    public static final String BUNDLE_OPENED_DETAIL = "BUNDLE_OPENED_DETAIL";
    public static final String BUNDLE_IS_FROM_OUTLET_DETAILS = "BUNDLE_IS_FROM_OUTLET_DETAILS";

    private long mOrderNo;
    private long mOutletId;
    private long mRouteId;
    private ListViewEmpty mList;
    private JournalTemplatesAdapter mAdapter;
    private boolean mIsFromOutletDetails;
    private List<JournalTemplateModel> mJournalTemplateList;
    private ArrayList<Integer> mOpenedDetail = new ArrayList<>();
    private VisitPrefs mVisitPrefs;

    /**
     * Convenience overloads fill the order number with EMPTY_ORDER_NO. The two-argument form also
     * sets isFromOutletDetails to false.
     */
    public static JournalTemplatesFragment getInstance(long pOutletId, long pRouteId, boolean isFromOutletDetails) {
        return getInstance(pOutletId, pRouteId, EMPTY_ORDER_NO, isFromOutletDetails);
    }

    public static JournalTemplatesFragment getInstance(long pOutletId, long pRouteId) {
        return getInstance(pOutletId, pRouteId, EMPTY_ORDER_NO, false);
    }

    public static JournalTemplatesFragment getInstance(long pOutletId, long pRouteId, long pOrderNo, boolean isFromOutletDetails) {
        JournalTemplatesFragment fragment = new JournalTemplatesFragment();
        Bundle args = new Bundle();

        args.putLong(BUNDLE_OUTLET_ID_KEY, pOutletId);
        args.putLong(BUNDLE_ROUTE_ID_KEY, pRouteId);
        args.putLong(BUNDLE_ORDER_NO_KEY, pOrderNo);
        args.putBoolean(BUNDLE_IS_FROM_OUTLET_DETAILS, isFromOutletDetails);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mOutletId = args.getLong(BUNDLE_OUTLET_ID_KEY);
        mRouteId = args.getLong(BUNDLE_ROUTE_ID_KEY);
        mOrderNo = args.getLong(BUNDLE_ORDER_NO_KEY);
        // Assigns the flag and tests it in one step; only the outlet-details entry switches the
        // toolbar to mode 1.
        if (mIsFromOutletDetails = args.getBoolean(BUNDLE_IS_FROM_OUTLET_DETAILS)) {
            mToolbarUseMode = 1;
        }

        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        if (savedInstanceState != null) {
            // Restores the expanded rows before onCreateView builds the adapter, so the adapter
            // receives this restored list.
            mOpenedDetail = savedInstanceState.getIntegerArrayList(BUNDLE_OPENED_DETAIL);
            boolean mIsVisitPrefsSaved = savedInstanceState.getBoolean("BUNDLE_IS_VISIT_PREFS_SAVED", false);

            // A VisitPrefs is rebuilt from saved state only when that state carries the flag set
            // to true, and this fragment is registered again as its helper.
            if (mIsVisitPrefsSaved) {
                mVisitPrefs = new VisitPrefs(getToolbarActivity(), savedInstanceState);
                mVisitPrefs.setStartVisitHelper(this);
            }
        }
        Logger.log(Event.OrderTotalJournalTemplates, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OrderTotalJournalTemplates, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootFrame, Bundle savedInstanceState) {
        super.onCreateView(inflater, rootFrame, savedInstanceState);
        mFragmentToolbar.setTitle(R.string.label_document_templates_templates);
        mShowCommonMenuToolbar = false;

        // A new ListViewEmpty is made each time the view is created, which is why initList
        // reattaches the adapter when the list has none.
        mList = new ListViewEmpty(getToolbarActivity());

        // A save dialog restored by the fragment manager holds no reference to this fragment, so
        // the refresh callback is set again here.
        DocumentTemplatesSaveDialog dialog = (DocumentTemplatesSaveDialog)
                getFragmentManager().findFragmentByTag(DocumentTemplatesSaveDialog.TAG);

        if (dialog != null) {
            dialog.setOnRefreshListener(this);
        }
        initList();

        rootFrame.addView(mList);
    }

    @Override
    public void refreshList() {
        initList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the templates each time the fragment is marked visible to the user.
        if (isVisibleToUser) {
            refreshList();
        }
    }

    private void initList() {

        // The first call loads the templates and builds the adapter around the shared
        // mOpenedDetail list. Later calls only reload the rows into the existing adapter.
        if (mJournalTemplateList == null) {
            mJournalTemplateList = DbDocumentTemplates.getTemplatesList(mOutletId);
            mAdapter = new JournalTemplatesAdapter(getActivity(), mJournalTemplateList, mOpenedDetail, mIsFromOutletDetails);
            mAdapter.setOnMenuItemClickListener((item, model) -> {
                switch (item.getItemId()) {
                    case JournalTemplatesAdapter.TEMPLATE_MENU_CREATE_BY_TEMPLATE:
                        // Passes the template id on to the visit-start checks.
                        startVisitActivity(model.mTemplateId);
                        return true;

                    case JournalTemplatesAdapter.TEMPLATE_MENU_EDIT_NAME:
                        DocumentTemplatesSaveDialog dialog;
                        // The rename dialog gets the fragment's order number, which is
                        // EMPTY_ORDER_NO unless the four-argument getInstance supplied one.
                        dialog = DocumentTemplatesSaveDialog.getDialog(mOrderNo, model.mTemplateId, model.mTemplateName);
                        dialog.setOnRefreshListener(this);
                        dialog.show(getFragmentManager(), DocumentTemplatesSaveDialog.TAG);
                        return true;

                    case JournalTemplatesAdapter.TEMPLATE_MENU_DELETE:
                        deleteTemplate(model.mTemplateId);
                        return true;
                }
                // Menu ids other than the three handled ones are reported as not handled.
                return false;
            });
            mList.setAdapter(mAdapter);
        } else {
            if (mList.getAdapter() == null) {
                mList.setAdapter(mAdapter);
            }
            mAdapter.setItems(DbDocumentTemplates.getTemplatesList(mOutletId));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter's list is the same list instance as mOpenedDetail.
        outState.putIntegerArrayList(BUNDLE_OPENED_DETAIL, mAdapter != null ? mAdapter.getOpenedDetail() : mOpenedDetail);
        if (mVisitPrefs != null) {
            mVisitPrefs.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_document_templates_templates;
    }

    /**
     * Checks run in order. Missing outlet coordinates block the start first, then a failed
     * mock-location check shows its dialog. Only when both pass is the template id stored in
     * preferences and a VisitPrefs created with visit mode 1 and the current unfinished-visit
     * state, then checked and started.
     */
    private void startVisitActivity(String docId) {
        if (hasOutletWithoutCoordinates()) {
            showCantStartVisitDialog();
        } else if (!MockLocationDialog.canStartVisit()) {
            MockLocationDialog.showMockLocationDialog(this);
        } else {
            MockLocationDialog.removeDialog(getActivity());
            Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.set(docId);
            mVisitPrefs = new VisitPrefs(mOutletId, mRouteId, DbUnfinishedData.hasUnfinishedVisit(),
                    1, getToolbarActivity());
            mVisitPrefs.setStartVisitHelper(this);
            mVisitPrefs.checkPrefsAndStart();
        }
    }

    private boolean hasOutletWithoutCoordinates() {
        // True only when all three conditions hold: the outlet has no coordinates, GPS use is on
        // and enforcement is non-zero. With GPS off, missing coordinates never block a visit.
        return !DbOutletCoordinates.hasCoordinates(mOutletId) &&
                UserPrefs.getObj().USE_GPS.get() &&
                (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 0);
    }

    private void showCantStartVisitDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_kfu_vis_coord_no_outlet_coordinates)
                .create()
                .show();
    }

    private void deleteTemplate(String templateId) {
        // Deletion and the list refresh run only on the positive button. The negative button has
        // no listener and just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_order_details_confirm_title)
                .setMessage(R.string.document_templates_comfirm_delte_template)
                .setPositiveButton(R.string.label_yes,
                        (dialog, which) -> {
                            DbDocumentTemplates.deleteTemplate(templateId);
                            refreshList();
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.label_no, null)
                .show();
    }

    /**
     * Null when no visit start has been set up, or after cleanVisitPrefs.
     */
    public VisitPrefs getVisitPrefs() {
        return mVisitPrefs;
    }

    @Override
    public boolean canOpenFilter() {
        // The template list offers no filter.
        return false;
    }

    @Override
    public void startVisitActivity() {
        // Opens TargetActivity with the same route, outlet and visit mode 1 as the VisitPrefs
        // built in startVisitActivity(String). It also records whether an unfinished visit exists
        // at launch time.
        Intent i = new Intent(getActivity(), TargetActivity.class);
        i.putExtra("KEY_DOCUMENT_INSIDE_VISIT", DbUnfinishedData.hasUnfinishedVisit());
        i.putExtra("KEY_ROUTE_ID", mRouteId);
        i.putExtra("KEY_OUTLET_ID", mOutletId);
        i.putExtra("KEY_VISIT_MODE", 1);
        startActivity(i);
    }

    @Override
    public void cleanVisitPrefs() {
        // Dropping the reference means onSaveInstanceState no longer saves visit preferences.
        mVisitPrefs = null;
    }
}
