package com.solroren.sw.SWE.visit.navigation;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.module.login.LoginFixture;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared steps of the visit activity tests: a logged-in rep starts a visit at outlet 100 (the
 * working visit row, as the visit start wizard creates it) and opens one activity of the visit in
 * BizActivity with the extras the visit screen gives it.
 */
public final class VisitScreens {

    public static final long OUTLET_ID = 100;

    private VisitScreens() {
    }

    /**
     * Logs in with the outlet and the rows given, starts a new visit and opens the activity.
     */
    public static BizActivity open(Class<? extends Fragment> fragment, String activityId, String... sql) {
        List<String> rows = new ArrayList<>();
        rows.add("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2)");
        rows.addAll(Arrays.asList(sql));
        SweScreens.logIn(rows.toArray(new String[0]));
        BizModel.create(0, OUTLET_ID);

        Intent intent = BizActivity.getStartIntent(LoginFixture.app(), fragment, activityId);
        intent.putExtra("KEY_OUTLET_ID", OUTLET_ID);
        intent.putExtra("KEY_ROUTE_ID", 0L);
        intent.putExtra("KEY_VISIT_MODE", 1);
        intent.putExtra("KEY_ACTIVITY_ID", activityId);
        intent.putExtra("KEY_ACTIVITY_FLAG", 0);
        return SweScreens.start(BizActivity.class, intent);
    }

    /**
     * Logs in with the outlet and the rows given and opens the visit screen of a new visit, as the
     * visit start (VisitPrefs, then the outlet card's startVisitActivity) does.
     */
    public static TargetActivity startVisit(String... sql) {
        List<String> rows = new ArrayList<>();
        rows.add("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2)");
        rows.addAll(Arrays.asList(sql));
        SweScreens.logIn(rows.toArray(new String[0]));
        BizModel.create(0, OUTLET_ID);

        Intent intent = new Intent(LoginFixture.app(), TargetActivity.class);
        intent.putExtra("KEY_ROUTE_ID", 0L);
        intent.putExtra("KEY_OUTLET_ID", OUTLET_ID);
        intent.putExtra("KEY_VISIT_MODE", 1);
        return SweScreens.start(TargetActivity.class, intent);
    }

    /** The working visit's card id. */
    public static long visitId() {
        return MainDbProvider.queryForLong("SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1");
    }
}
