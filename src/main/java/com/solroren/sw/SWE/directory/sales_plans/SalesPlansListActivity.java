/*
 * Works in two modes, chosen by the SALE_PLAN_ID extra. Without the extra, it lists all sale plans
 * in a ListView added in code, with a title, an up button and no drawer, and a tap starts this
 * activity again with the plan's fields as extras. With the extra, it hides the action bar, shows
 * SalePlanDetailListFragment and puts the drawer in its filter state.
 */
package com.solroren.sw.SWE.directory.sales_plans;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalesPlansListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.sales_plans.db.DbSalesPlans;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The sale plans directory. Without a plan in the intent it lists the plans; a tapped plan opens
 * this activity again with the plan's SALE_PLAN_* extras, where SalePlanDetailListFragment shows
 * its rows.
 */
public class SalesPlansListActivity extends ToolbarActivity {

    /**
     * The presence of this extra alone selects detail mode, both in onCreateActivity and in
     * getDrawerState.
     */
    private static final String EXTRA_SALE_PLAN_ID = "SALE_PLAN_ID";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        hideInetAvailabilityView();
        if (getIntent().hasExtra(EXTRA_SALE_PLAN_ID)) {
            getSupportActionBar().hide();
            // After recreation the fragment manager already holds the detail fragment, so it is
            // added only on first creation; adding it again would stack a second one.
            if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_frame_layout, new SalePlanDetailListFragment())
                        .commit();
            }
            return;
        }

        getSupportActionBar().setTitle(R.string.label_sale_plans_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The plans are read once here, and the list is not reloaded while the activity lives.
        final SalesPlansListAdapter adapter = new SalesPlansListAdapter(this, DbSalesPlans.getSalesPlansList());
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openPlan(adapter.getItem(position)));
        ((FrameLayout) findViewById(R.id.activity_frame_layout)).addView(listView);
    }

    private void openPlan(DbSalesPlansListModel plan) {
        Intent intent = new Intent(this, SalesPlansListActivity.class);
        intent.putExtra(EXTRA_SALE_PLAN_ID, plan.salePlan_Id);
        // These keys are plain strings, so any code that reads them must spell them the same way.
        intent.putExtra("SALE_PLAN_NAME", plan.salePlanName);
        intent.putExtra("SALE_PLAN_FROM", plan.salePlanDateFrom);
        intent.putExtra("SALE_PLAN_TO", plan.salePlanDateTo);
        intent.putExtra("SALE_PLAN_PERIOD", plan.salePlanPeriod);
        intent.putExtra("SALE_PLAN_TYPE", plan.salePlanType);
        intent.putExtra("SALE_PLAN_BY_MONEY", plan.salePlanByMoney);
        intent.putExtra("SALE_PLAN_BY_PACKAGE", plan.salePlanByPackage);
        intent.putExtra("SALE_PLAN_BY_VOLUME", plan.salePlanByVolume);
        intent.putExtra("SALE_PLAN_BY_WEIGHT", plan.salePlanByWeight);
        startActivity(intent);
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return getIntent().hasExtra(EXTRA_SALE_PLAN_ID) ? DRAWER_STATE_FILTER : DRAWER_STATE_OFF;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
