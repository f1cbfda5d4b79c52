/*
 * Shows a full-screen dialog fragment for one serialized merchandising standard, either as an HTML
 * page read from a local file or as a zoomable image. newInstance stores the object in the
 * arguments and onCreate reads it back. onCreateView builds a white container with either a
 * WebView or a TouchImageView, and onStart fills that view. The WebView marks link navigation in
 * mIsInnerPage, which the back-key handler uses to return to the base page before the dialog is
 * closed.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.visit.navigation.merchendising.model.MerchStandartsImgDataProxy;
import com.solroren.sw.corelib.compat.widgets.TouchImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MerchImageDialog extends DialogFragment {

    private static final String MERCH_STANDART_OBJ = "standart_obj";

    private MerchStandartsImgDataProxy.MerchStandartObject mStandardObject;
    private LinearLayout mContainer;
    private WebView mWebView;
    private TouchImageView mImageView;
    private boolean mIsInnerPage;

    private static final String URL_FILE_PREFIX = "file://";

    public static MerchImageDialog newInstance(MerchStandartsImgDataProxy.MerchStandartObject obj) {
        MerchImageDialog fragment = new MerchImageDialog();
        Bundle args = new Bundle();
        args.putSerializable(MERCH_STANDART_OBJ, obj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is set before later lifecycle calls use it.
        mStandardObject = (MerchStandartsImgDataProxy.MerchStandartObject) getArguments().getSerializable(MERCH_STANDART_OBJ);
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContainer = new LinearLayout(getActivity());
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.setBackgroundColor(Color.WHITE);
        if (mStandardObject.isMht()) {
            createWebView();
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                // Only key-up of Back is handled. After a followed link it goes back, reloads the
                // base file and consumes the event. Otherwise it cancels the dialog and returns
                // false, so default handling also runs.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mIsInnerPage && mWebView.canGoBack()) {
                        mWebView.goBack();
                        loadBaseURL();
                        mIsInnerPage = false;
                        Log.i("on key ok", event.toString());
                        return true;
                    }
                    dialog.cancel();
                }
                Log.i("on key", event.toString());
                return false;
            });
        } else {
            createImageView();
        }
        return mContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requested before super, which places the fragment's view into the dialog; window
        // features must be requested before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        getDialog().setCancelable(true);
        Window window = getDialog().getWindow();
        // Runs on every start, so the page or image is reloaded each time the fragment becomes
        // visible.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mStandardObject.isMht()) {
            loadBaseURL();
        } else
            mImageView.setImageDrawable(mStandardObject.getImage());
        super.onStart();
    }

    private void loadBaseURL() {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(mStandardObject.getMhtUrl()))) {
            StringBuilder stringBuilder = new StringBuilder();

            // Lines are rejoined with "\n", so every line, including the last, ends with one
            // newline whatever line endings the file used.
            String line = bufferedReader.readLine();
            while (line != null) {
                stringBuilder.append(line).append("\n");
                line = bufferedReader.readLine();
            }
            String mhtFile = stringBuilder.toString();
            File file = new File(mStandardObject.getMhtUrl());
            String baseUrl = URL_FILE_PREFIX + file.getParent() + "/";
            mWebView.loadDataWithBaseURL(baseUrl, mhtFile, "text/html", "utf-8", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createImageView() {
        mImageView = new TouchImageView(getActivity());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.addView(mImageView);
    }

    private void createWebView() {
        mWebView = new WebView(getActivity());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mIsInnerPage = true;
                return false;
            }
        });
        // Scale 0 leaves the initial zoom to the WebView's default, and file access is enabled so
        // the file-based base URL can load.
        mWebView.setInitialScale(0);
        mWebView.setHorizontalFadingEdgeEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.addView(mWebView);
    }

}
