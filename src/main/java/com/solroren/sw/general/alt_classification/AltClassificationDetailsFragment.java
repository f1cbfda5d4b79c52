/*
 * Shows the comment stored for one outlet, group and type as HTML in a WebView, or an empty-state
 * layout when the comment is blank. The ids are set through init, both before the view exists and
 * again later for reuse. initData reads the comment and writes it, after an XML header and a
 * white-background style, into data.html under the app's files directory. It then loads that file
 * through a file URL. The toolbar is hidden in landscape or when not started from a visit;
 * otherwise it becomes a back-navigation toolbar with no drawer or common menu.
 */
package com.solroren.sw.general.alt_classification;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class AltClassificationDetailsFragment extends ToolbarFragment {

    private long mOutletId;
    private int mGroupId;
    private int mTypeId;
    /**
     * Starts as an empty string so the blank check in initData has a value before any row is read.
     */
    private String mComment = "";
    private WebView mWebView;
    private boolean mIsNotShowDetailsToolbar;
    private boolean mIsStartedFromAltClassificationAct;
    private static final String ALT_CLASSIFICATION_DATA_FILE_SOURSE = "file://";
    private static final String ALT_CLASSIFICATION_HTML_DATA_FILE = "/data.html";
    LinearLayout mLayoutEmpty;
    /**
     * Concatenated before the comment, so the written file begins with the XML declaration and
     * then a style block forcing a white background and black text.
     */
    private static String ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    private static String LIGHT_CSS_STYLE = "<style type=\"text/css\"> html{ background-color:#ffffff; color:black } </style>";

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    public static AltClassificationDetailsFragment getInstance(long outletId, int groupId, int typeId) {
        AltClassificationDetailsFragment instance = new AltClassificationDetailsFragment();
        // The ids are set on the fields before the fragment is attached, so initData can use them
        // when onCreateView runs.
        instance.init(outletId, groupId, typeId);
        return instance;
    }

    public void init(long outletId, int groupId, int typeId) {
        mOutletId = outletId;
        mGroupId = groupId;
        mTypeId = typeId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only orientation is checked here, so the details toolbar is hidden in any landscape
        // layout.
        mIsNotShowDetailsToolbar = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (getActivity().getIntent().getExtras() != null){
            mIsStartedFromAltClassificationAct = !getActivity().getIntent().getBooleanExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", true);
        }
        if (!mIsNotShowDetailsToolbar && !mIsStartedFromAltClassificationAct) {
            mShowNavigationBack = true;
            mUseNavigationDrawer = false;
            mShowCommonMenuToolbar = false;
            mToolbarUseMode = 1;
        }
        Logger.log(Event.AltClassificationDetails, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.AltClassificationDetails, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater p_Inflater, final FrameLayout p_Frame, Bundle p_Args) {
        if (mIsNotShowDetailsToolbar || mIsStartedFromAltClassificationAct) {
            mFragmentToolbar.setVisibility(View.GONE);
            hideInetAvailabilityView();
        }
        View rootView = p_Inflater.inflate(R.layout.item_alt_classification_comment, null);
        mLayoutEmpty = (LinearLayout) rootView.findViewById(R.id.item_alt_classification_comment_empty);
        mWebView = (WebView) rootView.findViewById(R.id.item_alt_classification_comment);
        // Must run after mWebView and mLayoutEmpty are looked up, because initData writes to both.
        initData();
        p_Frame.addView(rootView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu p_Menu, MenuInflater p_Inflater) {
        super.onCreateToolbarMenu(p_Menu, p_Inflater);
        // In portrait the inherited menu items are cleared, so the details toolbar shows no menu
        // entries.
        if (!mIsNotShowDetailsToolbar) {
            mFragmentToolbar.getMenu().clear();
        }
    }

    public void initData() {
        mComment = "";
        try(Cursor cursor = DbAltClassification.getAltClasiificationComment(mOutletId, mGroupId, mTypeId)) {
            if (cursor.moveToFirst()) {
                // The column is found by its name, Comments. A comment such as "<b>Note</b>"
                // produces a file with the declaration, the style block and then that markup.
                mComment = cursor.getString(cursor.getColumnIndex("Comments"));
                String encoding = ENCODING+LIGHT_CSS_STYLE+mComment;
                try (FileWriter fileWriter = new FileWriter(getFileLocation());
                     BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                    bufferedWriter.write(encoding);
                    bufferedWriter.close();
                    // File access is enabled on the WebView so it can open the file URL built from
                    // getFileLocation.
                    mWebView.getSettings().setAllowFileAccess(true);
                    mWebView.loadUrl(ALT_CLASSIFICATION_DATA_FILE_SOURSE+getFileLocation());
                } catch (Exception e) {
                    e.printStackTrace();
                    mComment = "";
                }
            }
            // Runs whether or not a row was found, showing the empty layout when the comment is
            // blank or only whitespace.
            mLayoutEmpty.setVisibility(TextUtils.isEmpty(mComment.trim()) ? View.VISIBLE : View.GONE);
        }
    }

    private String getFileLocation() {
        // Every load writes to the same data.html, so the file holds only the most recent comment.
        return getActivity().getFilesDir().getAbsolutePath() + ALT_CLASSIFICATION_HTML_DATA_FILE;
    }
}
