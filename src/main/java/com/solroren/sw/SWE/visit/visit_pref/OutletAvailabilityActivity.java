package com.solroren.sw.SWE.visit.visit_pref;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizController;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Records that the outlet cannot be visited and why (std extras KEY_ROUTE_ID, KEY_OUTLET_ID,
 * KEY_VISIT_MODE). Mode 1 saves a new visit card marked inaccessible with the chosen reason. Mode
 * 2 reopens today's inaccessible card of the outlet: its reason can be changed, or the first row,
 * "outlet is available", clears the mark. Back drops the change. The result is RESULT_OK with the
 * saved card id in EXTRAS_SAVED_VISIT_ID_RESULT.
 */
public class OutletAvailabilityActivity extends ToolbarActivity {
    public static final String EXTRAS_SAVED_VISIT_ID_RESULT = "EXTRAS_SAVED_VISIT_ID_RESULT";
    /**
     * Reason id of the "outlet is available" row; 0 is kept as no reason.
     */
    private static final int REASON_AVAILABLE = 0;

    private long mOutletId;
    private BizVisit mVisit;
    private ListView mList;
    private final List<Integer> mReasonIds = new ArrayList<>();

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        long routeId = getIntent().getLongExtra("KEY_ROUTE_ID", -1);
        mOutletId = getIntent().getLongExtra("KEY_OUTLET_ID", -1);
        int visitMode = getIntent().getIntExtra("KEY_VISIT_MODE", BizVisit.VISIT_MODE_NEW);

        View content = LayoutInflater.from(this).inflate(R.layout.act_outlet_availability, null);
        ((FrameLayout) findViewById(R.id.activity_frame_layout)).addView(content);
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mActivityToolbar.setNavigationOnClickListener(view -> onBackPressed());

        // A recreated screen goes on with the card it opened.
        if (DbBizVisit.hasActiveVisit()) {
            mVisit = BizModel.getActive().getVisit();
        } else if (visitMode == BizVisit.VISIT_MODE_EDIT) {
            mVisit = BizModel.get(mOutletId).getVisit();
        } else {
            mVisit = BizModel.create(routeId, mOutletId).getVisit();
        }

        List<String> names = new ArrayList<>();
        if (visitMode == BizVisit.VISIT_MODE_EDIT) {
            mReasonIds.add(REASON_AVAILABLE);
            names.add(getString(R.string.label_outlet_availability_available));
        }
        MainDbProvider.queryForList(cursor -> {
            mReasonIds.add(cursor.getInt(0));
            names.add(cursor.getString(1));
            return null;
        }, DbVisitPref.getInaccessibilityReasonsListSql());

        mList = content.findViewById(R.id.act_outlet_availability_list);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        int checked = mVisit.isInaccessible() ? mReasonIds.indexOf(mVisit.getReasonId()) : -1;
        if (checked >= 0) {
            mList.setItemChecked(checked, true);
        }
        content.findViewById(R.id.act_outlet_availability_save).setOnClickListener(v -> save());
    }

    private void save() {
        int position = mList.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION) {
            return;
        }
        int reasonId = mReasonIds.get(position);
        long olCardId = mVisit.getOlCardId();
        mVisit.setInaccessible(reasonId != REASON_AVAILABLE).setReasonId(reasonId);
        DbBizVisit.saveVisitFinishTime(olCardId);
        new BizController(mOutletId).save(olCardId, false);
        setResult(RESULT_OK, new Intent().putExtra(EXTRAS_SAVED_VISIT_ID_RESULT, olCardId));
        finish();
    }

    @Override
    protected boolean onBackPress() {
        new BizController(mOutletId).cancel(mVisit.getOlCardId());
        setResult(RESULT_CANCELED);
        return true;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_OFF;
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_outlet_availability_title;
    }
}
