package com.solroren.sw.SWE.information;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;

import java.net.URISyntaxException;

public class InformationDetailFragment extends SWFragment {

    private static final String URL_SPLIT_PATTERN = "url=";
    private static final String URL_SPLIT_PATTERN_SPACE = "url =";
    private String mInformationImageURL;
    /**
     * Holds one of InformationListFragment's MHT, URL or HTML codes, and decides how
     * mInformationImageURL is turned into a loadable address.
     */
    private int mExpansion;

    @Override
    public Integer getFragmentName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        mInformationImageURL = intent.getStringExtra("InformationDetailActivity.INFORMATION_IMAGE_URL");
        // When the extra is missing, the item is treated as MHT, so the address is loaded
        // unchanged.
        mExpansion = intent.getIntExtra("InformationDetailActivity.EXTRAS_FILE_EXPANSION", InformationListFragment.MHT);
        Logger.log(Event.InformationDetail, Activity.Create);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.InformationDetail, Activity.Open);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.information_detail_view, null);
        WebView webView = (WebView) view.findViewById(R.id.information_detail_view_web);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(false);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new informationWebViewClient());
        // If mExpansion matches none of the three codes, nothing is loaded and the WebView stays
        // empty.
        if (mExpansion == InformationListFragment.MHT) {
            webView.loadUrl(mInformationImageURL);
        } else if (mExpansion == InformationListFragment.URL) {
            webView.loadUrl(getUrlSite(mInformationImageURL));
        } else if (mExpansion == InformationListFragment.HTML) {
            webView.loadUrl(mInformationImageURL);
        }
        return view;
    }

    private String getUrlSite(String mhtInformation) {
        String[] valueSite = mhtInformation.split(URL_SPLIT_PATTERN);
        if (valueSite.length == 1) {
            valueSite = mhtInformation.split(URL_SPLIT_PATTERN_SPACE);
        }
        return valueSite[1].substring(0, valueSite[1].indexOf("\" /"));
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        // The scheme is compared case-insensitively, so HTTPS also passes. A relative address has
        // a null scheme and yields false.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Handles URLs with the "intent://" scheme, which the WebView cannot load itself,
     * by loading their browser fallback URL instead.
     */
    private class informationWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith("intent://")) { // parse intent
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) { // try to load fallback URL instead
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        // The fallback is loaded only when it is an http or https address, and
                        // returning true tells the WebView this load was handled here.
                        if (fallbackUrl != null && isWebUrl(fallbackUrl)) {
                            view.loadUrl(fallbackUrl);
                            return true;
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // Returning false lets the WebView try the original address itself, which covers a
                // bad URI and a missing or non-web fallback.
                return false;
            } else  // all other requests handled by WebView
                return false;
        }
    }
}
