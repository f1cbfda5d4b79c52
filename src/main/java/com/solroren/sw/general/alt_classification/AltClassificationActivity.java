/*
 * Hosts the alternative classification screen as a BizActivity with the action bar hidden and the
 * navigation drawer locked closed. getDrawerState returns a fixed 3 to the base class. Override
 * configurations go to the superclass except on API 21 and 22, where they are dropped.
 */
package com.solroren.sw.general.alt_classification;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

public class AltClassificationActivity extends BizActivity {

    @Override
    protected int getDrawerState(Bundle b) {
        return 3;
    }

    @Override
    protected void onCreateActivity(Bundle b) {
        super.onCreateActivity(b);
        getSupportActionBar().hide();
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void applyOverrideConfiguration(Configuration newConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // the override configuration is not applied on API 21-22
        } else {
            super.applyOverrideConfiguration(newConfiguration);
        }
    }
}
