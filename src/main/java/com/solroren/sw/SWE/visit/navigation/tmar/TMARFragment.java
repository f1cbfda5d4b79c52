/*
 * Opens an external web page for the active visit's outlet. When the view is created it checks for
 * a network, asks the token service through Retrofit asynchronously, and finishes the hosting
 * activity straight away. When the response arrives, the URL template is filled with the server
 * address preference, the outlet id and the returned refresh token, and a view intent is started
 * that prefers a fixed browser package and falls back to any viewer. Failures show toasts: no
 * network, a 400 response saying the user is not valid, and any other failure showing a server
 * error.
 */
package com.solroren.sw.SWE.visit.navigation.tmar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.controller.GeneralController;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.retrofit.RetrofitProvider;
import com.solroren.sw.corelib.retrofit.tmarapi.model.TMARTokenModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TMARFragment extends BizFragment {

    private final static String CHROME_PACKAGE = "com.android.chrome";
    private final static String mUrl = "https://{serverAddress}/m1/{outletId}?user_id={refresh_token}";
    private static final int BAD_REQUEST_CODE = 400;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_TMAR.getName();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_tmar;
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(getFragmentNameId());

        container.addView(inflater.inflate(R.layout.act_report, container, false));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConnectivityManager connectivityManager = (ConnectivityManager) CoreApplication.getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ?
                connectivityManager.getActiveNetworkInfo() : null;
        // Any active network counts as connected; reachability of the server is not tested.
        boolean isConnected = activeNetwork != null;

        String mobileModuleUserId = GeneralController.getMobileModuleUserID();
        String osId = GeneralController.getOrgStructureId();
        String serverURL = Preferences.getObj().TMAR_OPEN_URL_SERVER.get();
        if (isConnected) {
            tmarTokenCallback(mobileModuleUserId, osId, serverURL);
        } else {
            Toast.makeText(getContext(), R.string.label_outlet_menu_tmar_internet, Toast.LENGTH_LONG).show();
        }

        // The activity finishes right after the request is enqueued, whatever its outcome, so the
        // callbacks cannot count on an attached activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    private void showTmarActivity(Context context, Response<TMARTokenModel> response, String serverURL) {
        // A successful response with a null body gets the same server-error toast as a failed one.
        if (response.isSuccessful() && response.body() != null) {

            String responseRefreshToken = response.body().getRefreshToken();

            String browserUrl = mUrl
                    .replace("{serverAddress}", serverURL)
                    .replace("{outletId}", String.valueOf(BizModel.getActive().getVisit().getOutletId()))
                    .replace("{refresh_token}", responseRefreshToken);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));

            // NEW_TASK is required because the context may be the application rather than an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(CHROME_PACKAGE);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // Clearing the package lets any app that handles the URL open it; if none exists,
                // only a stack trace is printed and no toast appears.
                intent.setPackage(null);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException noViewer) {
                    noViewer.printStackTrace();
                }
            }
        } else {
            Toast.makeText(context, R.string.label_outlet_menu_tmar_server_error, Toast.LENGTH_LONG).show();
        }
    }

    private Context getActivityContext() {
        // The application context is returned once the fragment is detached, which is the usual
        // case because the activity is finished before the response arrives.
        return getActivity() == null ? SalesWorksApplication.getApplication() : getActivity();
    }

    private void tmarTokenCallback(String mobileModuleUserId, String osId, String serverURL) {
        final Call<TMARTokenModel> call = RetrofitProvider.TMARAPI.getTokenForAuthentication(mobileModuleUserId, osId);
        call.enqueue(new Callback<TMARTokenModel>() {
            @Override
            public void onResponse(Call<TMARTokenModel> call, Response<TMARTokenModel> response) {
                if (response.isSuccessful()) {
                    showTmarActivity(getActivityContext(), response, serverURL);
                } else {
                    // Only HTTP 400 maps to the invalid-user message; every other error code gets
                    // the generic server-error toast.
                    if (response.code() == BAD_REQUEST_CODE) {
                        Toast.makeText(getActivityContext(),
                                R.string.label_outlet_menu_tmar_user_is_not_valid, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivityContext(),
                                R.string.label_outlet_menu_tmar_server_error, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<TMARTokenModel> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(getActivityContext(),
                        R.string.label_outlet_menu_tmar_server_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
