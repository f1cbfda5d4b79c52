/*
 * Lists the comments stored for one outlet, newest first, each shown as its date followed by the
 * comment text. A choice goes back to the host activity as the result extra
 * template_comments_send_result. Tapping a row returns that comment without its date prefix, while
 * the Done action returns the current search text. The toolbar search filters the list through the
 * ArrayAdapter's filter. Three fields carry the query across visibility changes and state
 * restoration until getLastSearchQuery reapplies it.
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

public class CommentsFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    public static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";

    private ArrayAdapter<String> mItemsAdapter;
    private String mSearchText = "";
    private String mTextAfterSwipe;
    private String mBundleSearch;
    private long mOutletId;

    public CommentsFragment() {

    }

    /**
     * The framework recreates fragments through the no-argument constructor, so the id set here
     * survives recreation only through onSaveInstanceState.
     */
    public CommentsFragment(long aOutletId) {
        mOutletId = aOutletId;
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(BUNDLE_KEY_OUTLET_ID, mOutletId);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Restores the outlet id before getTemplates runs, because after recreation the
        // no-argument constructor leaves it at 0.
        if (savedInstanceState != null) {
            mOutletId = savedInstanceState.getLong(BUNDLE_KEY_OUTLET_ID);
        }

        final View view = inflater.inflate(R.layout.fragment_template_and_coment, null);
        ListView listView = (ListView) view.findViewById(R.id.list_view_template_comments);
        LinearLayout emptyView = (LinearLayout) view.findViewById(R.id.image_view_empty);

        mFragmentToolbar.setTitle(R.string.title_actitivity_templates_and_comments);
        mFragmentToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mFragmentToolbar.setNavigationOnClickListener((v) -> getActivity().onBackPressed());

        List<String> items = getTemplates();

        mItemsAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_templates_comments, items);
        listView.setAdapter(mItemsAdapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        // Reapplies a search query found in the saved state and keeps it in mBundleSearch, so
        // getLastSearchQuery can restore it later.
        if ((savedInstanceState != null) && savedInstanceState.getString("BUNDLE_KEY_IS_SEARCH_QUERY") != null) {
            if (mItemsAdapter != null) {
                mBundleSearch = savedInstanceState.getString("BUNDLE_KEY_IS_SEARCH_QUERY");
                mItemsAdapter.getFilter().filter(mBundleSearch);
            }
        }
        container.addView(view);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
        MenuItem saveMenuItem = menu.add(0, R.id.done, 0, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(saveMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            Intent intent = new Intent();
            // Returns the current search text rather than a list row.
            intent.putExtra("template_comments_send_result", mSearchText);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String itemAtPosition = (String) parent.getItemAtPosition(position);
        // Example: the row "D, buy more, later" splits at the first comma only, giving "D" and "
        // buy more, later". substring(1) then drops the space, leaving "buy more, later". Empty or
        // null rows are returned unchanged.
        if (itemAtPosition != null && !itemAtPosition.isEmpty()) {
            // Strip the leading "date, " prefix; the comment itself may contain commas
            itemAtPosition = itemAtPosition.split(",", 2)[1].substring(1);
        }
        Intent intent = new Intent();
        intent.putExtra("template_comments_send_result", itemAtPosition);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onSearchChanged(String searchQuery) {
        mSearchText = searchQuery;
        if (mItemsAdapter != null) {
            mItemsAdapter.getFilter().filter(searchQuery);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps a non-empty query when visibility changes. An empty query leaves the previously
        // kept value in place.
        if (mSearchText != null && !mSearchText.isEmpty()) {
            mTextAfterSwipe = mSearchText;
        }
    }

    @Override
    protected String getLastSearchQuery() {
        String textAfterSwipe = mTextAfterSwipe;
        mSearchText = textAfterSwipe;
        mTextAfterSwipe = "";
        if (textAfterSwipe == null || textAfterSwipe.isEmpty()) {
            if (mBundleSearch != null && !mBundleSearch.isEmpty()) {
                mSearchText = mBundleSearch;
                mBundleSearch = null;
            }
        }
        mItemsAdapter.getFilter().filter(mSearchText);
        if (mSearchText != null) {
            mSearchHelper.onSearchChanged(mSearchText);
        }
        return "";
    }

    /**
     * datetime() yields a 19-character "YYYY-MM-DD HH:MM:SS" value, so keeping LENGTH - 9 = 10
     * characters leaves just the date. The date is then joined to the comment with ", ". Rows with
     * a null comment are skipped, and so are rows whose Edit is 1 or null.
     */
    private static String GET_CONTENT_FOR_СOMMENTS = "SELECT SUBSTR(datetime(OLCardDate), 1,LENGTH(datetime(OLCardDate))-9) || \", \" || Comments FROM tblOutletCardH " +
            " WHERE Comments IS NOT NULL AND Edit <> 1 AND Ol_id = [OutletId] " +
            " ORDER BY datetime(OLCardDate) DESC ";

    /**
     * Each row's single column becomes one string, so the list keeps the query's newest-first
     * order.
     */
    public List<String> getTemplates() {
        String query = GET_CONTENT_FOR_СOMMENTS.replace("[OutletId]", String.valueOf(mOutletId));
        List<String> result = MainDbProvider.queryForList((cursor) -> (cursor.getString(0)), query);
        return result;
    }
}
