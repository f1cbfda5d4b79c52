/*
 * Shows the configured web reports page in a WebView. On a fresh start it clears cookies, then
 * either GETs the URL or POSTs login form fields built from DbReporting. After recreation it
 * restores the WebView's saved state instead of reloading. An empty URL only shows an error text.
 * Nested clients answer HTTP auth requests from stored credentials or a login dialog, show a
 * dialog on SSL errors and drive a progress bar. WebReportActivity hosts this fragment.
 */
package com.solroren.sw.supervisor.report;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.calendar.SupervisorActivity;

import org.apache.http.util.EncodingUtils;

public class ReportFragment extends SWFragment implements View.OnClickListener {

    private View rootView;
    private WebView mWebView;
    /**
     * Read once when the fragment object is created; an empty value means no report URL is
     * configured.
     */
    private String serviceUrl = Preferences.getObj().REPORTS_WEB_URL.get();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so serviceUrl is not re-read.
        // The view is still rebuilt and its page restored through saveState/restoreState.
        setRetainInstance(true);
        Logger.log(Event.WebReports, Activity.Create);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.svm_report, container, false);

        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setTitle(R.string.svm_navigation_reports);

        mWebView = rootView.findViewById(R.id.svm_report_webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Overview mode plus a wide viewport scale the report page to fit the screen width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        // No caching, so each load fetches the report again from the server.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new ReportWebChromeClient((ProgressBar) rootView.findViewById(R.id.svm_report_progressBar)));
        mWebView.setWebViewClient(new ReportWebViewClient());
        mWebView.requestFocus(View.FOCUS_DOWN);

        // setMixedContentMode only exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Back steps through the page history while there is any; returning false otherwise lets
        // the activity handle Back as usual.
        mWebView.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_BACK) &&
                    (mWebView.canGoBack())) {
                mWebView.goBack();
                return true;
            }
            return false;
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.WebReports, Activity.Open);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.svm_navigation_reports;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cookies are cleared only on a fresh start, so each new report session begins without old
        // server cookies. removeAllCookies is the API 21+ call and removeAllCookie the older one.
        if (savedInstanceState == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
            } else {
                CookieManager.getInstance().removeAllCookie();
            }
        }

        // On recreation the page and history come from restoreState, so no new POST with
        // credentials is sent.
        if (savedInstanceState != null) {
            TextView errorMessage = rootView.findViewById(R.id.svm_report_error_url);
            if (serviceUrl.isEmpty()) {
                errorMessage.setVisibility(View.VISIBLE);
            } else {
                errorMessage.setVisibility(View.GONE);
                mWebView.restoreState(savedInstanceState);
            }
        } else {
            if (serviceUrl.equals("")) {
                TextView errorMessage = rootView.findViewById(R.id.svm_report_error_url);
                errorMessage.setVisibility(View.VISIBLE);
            } else {
                // If a password exists the page is opened with a POST carrying the form fields;
                // otherwise a plain GET is used.
                String postParameters = getPostParametersFromDb();
                if (TextUtils.isEmpty(postParameters)) {
                    mWebView.loadUrl(serviceUrl);
                } else {
                    mWebView.postUrl(serviceUrl, EncodingUtils.getBytes(postParameters, "base64"));
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onActivityCreated.
        mWebView.saveState(outState);
    }

    private static class ReportWebViewClient extends WebViewClient {
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            String user = null;
            String password = null;

            // Saved credentials for this host and realm are used only if the handler allows it and
            // both parts are non-empty; anything else falls through to the dialog.
            if (handler.useHttpAuthUsernamePassword()) {
                String[] loginPassword = view.getHttpAuthUsernamePassword(host, realm);
                if (loginPassword != null && loginPassword.length == 2) {
                    user = loginPassword[0];
                    password = loginPassword[1];
                }
            }
            if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(password)) {
                handler.proceed(user, password);
            } else {
                showHttpAuthDialog(view.getContext(), handler);
            }
        }

        /**
         * Builds a vertical form with login and password fields. The dialog cannot be dismissed by
         * tapping outside, so the request is always either proceeded or cancelled. Done proceeds
         * with whatever was typed, even empty text. Cancel opens SupervisorActivity and cancels
         * the request.
         */
        private void showHttpAuthDialog(Context context, final HttpAuthHandler handler) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setPadding(10, 10, 10, 10);

            TextView loginMessage = new TextView(context);
            final EditText loginEditText = new EditText(context);

            TextView passwordMessage = new TextView(context);
            final EditText passwordEditText = new EditText(context);
            // The password variation together with the text class masks the typed characters.
            passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                    InputType.TYPE_CLASS_TEXT);

            linearLayout.setOrientation(LinearLayout.VERTICAL);
            loginMessage.setText(R.string.svm_login_user);
            passwordMessage.setText(R.string.label_login_password);

            linearLayout.addView(loginMessage);
            linearLayout.addView(loginEditText);
            linearLayout.addView(passwordMessage);
            linearLayout.addView(passwordEditText);

            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.svm_basic_authentification))
                    .setView(linearLayout)
                    .setCancelable(false)
                    .setPositiveButton(R.string.svm_done_label, (dialog, which) -> {
                        String loginString = loginEditText.getText().toString();
                        String passwordString = passwordEditText.getText().toString();
                        handler.proceed(loginString, passwordString);
                    })
                    .setNegativeButton(R.string.label_cancel, (dialogInterface, id) -> {
                        Intent visitIntent = new Intent(context, SupervisorActivity.class);
                        context.startActivity(visitIntent);
                        handler.cancel();
                    }).create().show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView instead of being handed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // The dialog only informs the user; its single button just dismisses it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(R.string.svm_web_report_ssl_error);
            builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss());
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private static class ReportWebChromeClient extends WebChromeClient {

        private final ProgressBar mProgressBar;

        public ReportWebChromeClient(ProgressBar progressBar) {
            mProgressBar = progressBar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
            // Progress runs from 0 to 100; the bar is hidden only at exactly 100 and shown again
            // when a new load starts.
            mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds "MobileModuleUser_ID=<login>&MobileModuleUser_Password=<password>" with braces
     * stripped and each value URI-encoded. For example, login "{ab}" with password "x y" gives
     * "MobileModuleUser_ID=ab&MobileModuleUser_Password=x%20y". An empty password yields "", which
     * makes the caller use GET.
     */
    private String getPostParametersFromDb() {
        String[] loginAndPassword = DbReporting.getLoginData(getContext());

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(loginAndPassword[1])) {
            sb.append(DbReporting.KEY_LOGIN)
                    .append("=")
                    .append(Uri.encode(removeExtraSymbols(loginAndPassword[0])))
                    .append("&")
                    .append(DbReporting.KEY_PASS)
                    .append("=")
                    .append(Uri.encode(removeExtraSymbols(loginAndPassword[1])));
        } else {
            sb = new StringBuilder();
        }
        return sb.toString();
    }

    private String removeExtraSymbols(String s) {
        // Curly braces are removed before encoding, so they never reach the server.
        return s.replace("{", "").replace("}", "");
    }

    @Override
    public void onClick(View v) {
    }
}
