/*
 * Lists comment templates read from tblCommentTemplates in Content order, filters them by the
 * toolbar search text, and returns a choice to the caller of TemplateAndCommentViewPagerActivity.
 * Tapping a row returns that template, while the done menu item returns the current search text,
 * so typed text can serve as a free comment. Search text is kept across page swipes in
 * mTextAfterSwipe and across recreation through the saved "BUNDLE_KEY_IS_SEARCH_QUERY" value.
 * getLastSearchQuery puts back whichever of the two is set when the toolbar asks for it.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.util.List;

public class TemplatesFragment extends ToolbarFragment
        implements AdapterView.OnItemClickListener {
    private String mSearchText;
    private String mTextAfterSwipe;
    private String mBundleSearch;
    private ArrayAdapter<String> mItemsAdapter;
    /**
     * getTemplates reads only the first column, Content.
     */
    private static String GET_CONTENT_FOR_TEMPLATE = "SELECT Content " +
            "FROM tblCommentTemplates ORDER BY Content ";

    public TemplatesFragment() {
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.title_actitivity_templates_and_comments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 2;
        mShowCommonMenuToolbar = true;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_template_and_coment, null);
        ListView listTemplateComments = rootView.findViewById(R.id.list_view_template_comments);
        LinearLayout imageViewMessage = rootView.findViewById(R.id.image_view_empty);

        // The cast requires the host to be TemplateAndCommentViewPagerActivity; tab mode shows the
        // combined title, and single mode shows only the templates title with a capital first
        // letter.
        if (((TemplateAndCommentViewPagerActivity)getActivity()).mTypeActivity == TemplateAndCommentViewPagerActivity.PAGER_COMMENTS_OR_TEMPLATES) {
            mFragmentToolbar.setTitle(R.string.title_actitivity_templates_and_comments);
        } else {
            mFragmentToolbar.setTitle(getResources().getString(R.string.title_templates_name).substring(0, 1).toUpperCase() + getResources().getString(R.string.title_templates_name).substring(1));
        }
        mFragmentToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mFragmentToolbar.setNavigationOnClickListener((View v) -> {
            getActivity().onBackPressed();
        });

        List<String> listTemplate = getTemplates();
        mItemsAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_templates_comments, listTemplate);
        listTemplateComments.setAdapter(mItemsAdapter);
        listTemplateComments.setOnItemClickListener(this);
        // Shows the empty-message layout when the query returns no rows or the filter leaves none.
        listTemplateComments.setEmptyView(imageViewMessage);
        // The saved query is applied to the filter at once and also kept in mBundleSearch, so that
        // getLastSearchQuery can put it back into the search field.
        if ((savedInstanceState != null && savedInstanceState.getString("BUNDLE_KEY_IS_SEARCH_QUERY") != null)
                && mItemsAdapter != null) {
            mBundleSearch = savedInstanceState.getString("BUNDLE_KEY_IS_SEARCH_QUERY");
            mItemsAdapter.getFilter().filter(mBundleSearch);
        }

        parent.addView(rootView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu toolbarMenu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(toolbarMenu, menuInflater);
        // Sort and filter are removed from the common menu, and a done item is added to send the
        // typed text.
        toolbarMenu.removeItem(R.id.menu_sort);
        toolbarMenu.removeItem(R.id.menu_filter);
        MenuItem menuOkItem = toolbarMenu.add(Menu.NONE,
                R.id.done,
                Menu.NONE,
                R.string.svm_done_label).setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(menuOkItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public void onSearchChanged(String newText) {
        mSearchText = newText;
        if (mItemsAdapter != null) {
            mItemsAdapter.getFilter().filter(mSearchText);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a non-empty query is stashed, so an earlier stashed value survives when the current
        // text is empty; the next getLastSearchQuery uses it up.
        if (mSearchText != null && !mSearchText.isEmpty()) {
            mTextAfterSwipe = mSearchText;
        }
    }

    @Override
    protected String getLastSearchQuery() {
        // The swipe stash wins over the restored bundle query, and each is used once:
        // mTextAfterSwipe is reset to "" and mBundleSearch to null. For example, after a swipe
        // with "abc" the list is filtered by "abc" and the search helper shows "abc"; a null or
        // empty value shows all templates.
        mSearchText = mTextAfterSwipe;
        mTextAfterSwipe = "";

        if (mSearchText == null || mSearchText.isEmpty()) {
            if (mBundleSearch != null && !mBundleSearch.isEmpty()) {
                mSearchText = mBundleSearch;
                mBundleSearch = null;
            }
        }
        mItemsAdapter.getFilter().filter(mSearchText);

        if (mSearchText != null) {
            mSearchHelper.onSearchChanged(mSearchText);
        }
        // The query reaches the search field through mSearchHelper above rather than through this
        // return value.
        return "";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the filtered list, so getItemAtPosition gives the template shown
        // on that row.
        String resultTemplates = (String) parent.getItemAtPosition(position);
        Intent result = new Intent();
        result.putExtra(TemplateAndCommentViewPagerActivity.RESULT_TEMPLATE_OR_COMMENTS, resultTemplates);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.done) {
            Intent result = new Intent();
            // Sends the raw search text; it is null when nothing was typed, and
            // VisitCommentFragment then leaves its comment unchanged.
            result.putExtra(TemplateAndCommentViewPagerActivity.RESULT_TEMPLATE_OR_COMMENTS, mSearchText);
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
            return true;
        }

        return super.onMenuItemClick(item);
    }

    public static List<String> getTemplates() {
        // Maps the first column of each row to a string; this unfiltered list backs the adapter.
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), GET_CONTENT_FOR_TEMPLATE);
    }
}
