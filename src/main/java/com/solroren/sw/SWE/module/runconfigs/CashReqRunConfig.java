/*
 * Registers the cash register settings as a runnable module, with a label and a header icon. When
 * run, it opens the generic settings host activity on the cash register fragment. The module runs
 * only when the user's ALLOW_C_REGISTER preference is set.
 */
package com.solroren.sw.SWE.module.runconfigs;

import android.content.Intent;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.settings.CashRegSettingsFragment;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.settings.SettingsSwitchActivity;

public class CashReqRunConfig extends ModuleRunnerConfig {

    public CashReqRunConfig() {
        super(CashReqRunConfig.class.getSimpleName(),
                CoreApplication.getApplication().getString(R.string.label_settings_cash_register),
                R.drawable._ic_header_ekka);
    }

    @Override
    protected Intent prepareIntent() {
        Intent intent = new Intent(CoreApplication.getContext(), SettingsSwitchActivity.class);
        // SettingsSwitchActivity gets the fragment as a canonical class name under this key, and
        // that string is the only link between them.
        intent.putExtra("SETTINGS_FRAGMENT_KEY", CashRegSettingsFragment.class.getCanonicalName());
        return intent;
    }

    @Override
    public boolean runningCondition() {
        return UserPrefs.getObj().ALLOW_C_REGISTER.get();
    }
}
