/*
 * An activity that finishes itself as soon as it starts.
 */
package com.solroren.sw.module.login;

import android.app.Activity;

public class ClosableActivity extends Activity
{
    @Override
    protected void onStart()
    {
        super.onStart();
        finish();
    }
}
