/*
 * Fills the about screen once in onCreateActivity. The logo comes from LoginActivity.setLogo, the
 * version text is formatted from LoginActivity.getDbVersion, the database name comes from
 * MainDbProvider, and the user name comes from DBUtils. The ToolbarActivity overrides give the
 * screen its name and turn the drawer off.
 */
package com.solroren.sw.module.login.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.login.DBUtils;
import com.solroren.sw.module.login.LoginActivity;
import com.solroren.sw.module.login.R;

/**
 * About screen (main-board menu): logo, application version, the open database and its user.
 */
public class AboutActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setActivityLayout(R.layout.act_about);
        getSupportActionBar().setTitle(R.string.label_about);

        LoginActivity.setLogo(this, (ImageView) findViewById(R.id.act_about_logo));
        ((TextView) findViewById(R.id.act_about_version)).setText(
                getString(R.string.label_login_version, LoginActivity.getDbVersion(this)));
        ((TextView) findViewById(R.id.act_about_database)).setText(MainDbProvider.getActiveDbName());
        ((TextView) findViewById(R.id.act_about_user)).setText(DBUtils.getMerchName());
    }

    @Override
    public Integer getActivityNameId() {
        // Matches the title set in onCreateActivity.
        return R.string.label_about;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // no drawer
        return DRAWER_STATE_OFF;
    }
}
