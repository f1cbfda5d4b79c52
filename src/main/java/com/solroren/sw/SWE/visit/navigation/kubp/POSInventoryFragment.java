/*
 * Opens the external app named by EXTERNAL_APP_PACKAGE as soon as this fragment's view exists,
 * then finishes the hosting activity. After startActivity returns, the page from getPage is stored
 * in preferences and a broadcast is sent through DataExchangeActivity. Any exception from the
 * lookup, the launch, the preference write or the broadcast is caught and shown as a long toast.
 */
package com.solroren.sw.SWE.visit.navigation.kubp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;

public class POSInventoryFragment extends BizFragment {

    private static final String TAG = "act_POSInventory";

    /**
     * Page value written to the preference before the broadcast; getPage is protected, so a
     * subclass can report another page.
     */
    private static final int POS_INVENTORY_PAGE = 0;
    private static final String EXTERNAL_APP_PACKAGE = "kubp.m.agent.ho";

    @Override
    protected int getFormId() {
        return -1;
    }

    protected int getPage() {
        return POS_INVENTORY_PAGE;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_pos_inventory;
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_POSInventory.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = this.getContext();
        // The activity is finished after this returns, whether the launch succeeded or only the
        // toast was shown.
        launchKubpMAgent(context);
        if (this.getActivity() != null)
            this.getActivity().finish();
    }

    private void launchKubpMAgent(Context context) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(EXTERNAL_APP_PACKAGE);

            context.startActivity(launchIntent);
            // Placed after startActivity, so the page is stored only when the launch did not
            // throw.
            Preferences.getObj().I_KUBP_M_AGENT_PAGE.set(getPage());

            DataExchangeActivity.sendBroadcastKubpMAgent(getActivityContext());
        } catch (Exception e) {
            Toast.makeText(getActivityContext(), R.string.label_outlet_menu_kubp_m_agent_not_installed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Falls back to the application context when the fragment is no longer attached to an
     * activity.
     */
    private Context getActivityContext() {
        return getActivity() == null ? SalesWorksApplication.getApplication() : getActivity();
    }
}
