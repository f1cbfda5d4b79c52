package com.solroren.sw.module.login.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.module.login.LoginActivity;

/**
 * The launcher, and the screen the app restarts on after its process was recreated. It is a plain
 * activity (a SWAppCompatActivity would refuse to run before login) that hands over to the login
 * screen and closes.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginActivity.startLoginActivityWithAnimation(this, 0, false, false);
        finish();
    }
}
