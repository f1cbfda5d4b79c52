package com.solroren.sw.SWE.visit.navigation.kubp;

import android.content.Context;
import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;

/**
 * Data exchange with the external POS inventory app: after the app is launched, it is told which
 * outlet the visit is at and which of its pages (POS inventory or TPO) was asked for.
 */
public final class DataExchangeActivity {

    private static final String EXTERNAL_APP_PACKAGE = "kubp.m.agent.ho";
    private static final String ACTION_DATA_EXCHANGE = EXTERNAL_APP_PACKAGE + ".DATA_EXCHANGE";
    private static final String EXTRA_OUTLET_CODE = "outletCode";
    private static final String EXTRA_PAGE = "page";

    private static final String SQL_CURRENT_OUTLET_CODE =
            "SELECT o.OL_Code FROM tblOutletCardH h INNER JOIN tblOutlets o ON o.OL_Id = h.OL_Id WHERE h.Edit = 1";

    private DataExchangeActivity() {
    }

    public static void sendBroadcastKubpMAgent(Context context) {
        Intent intent = new Intent(ACTION_DATA_EXCHANGE);
        intent.setPackage(EXTERNAL_APP_PACKAGE);
        intent.putExtra(EXTRA_OUTLET_CODE, MainDbProvider.queryForString(SQL_CURRENT_OUTLET_CODE));
        intent.putExtra(EXTRA_PAGE, Preferences.getObj().I_KUBP_M_AGENT_PAGE.get());
        context.sendBroadcast(intent);
    }
}
