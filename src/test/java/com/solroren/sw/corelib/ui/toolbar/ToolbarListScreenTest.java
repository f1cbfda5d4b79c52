/*
 * Robolectric test that drives a list screen's toolbar search, sort popup and filter drawer into a
 * fragment whose rows live in memory. ListActivity opens with the filter drawer state and puts
 * ListFragment in its frame. The fragment's onSearchChanged, onSortChanged and onFilterSelected
 * overrides each store one criterion and call refresh, which rebuilds the rows from PRODUCTS and
 * hands them to RowsAdapter. Criteria pile up across the test's steps, so each assertion sees the
 * sort, search and filter set so far combined. A database fixture is opened before each test and
 * closed after it.
 */
package com.solroren.sw.corelib.ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A list screen built the way the app's list screens are (a ToolbarFragment in a ToolbarActivity
 * with a filter drawer, rows in a ListViewEmpty): typing in the toolbar search, picking a sort in
 * the sort menu and picking a list filter value in the filter panel each change the rows shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class ToolbarListScreenTest {

    /**
     * Host activity: the filter drawer state gives the screen a filter panel, and onCreateActivity
     * places the fragment under the tag "list", which the test uses to find it.
     */
    public static class ListActivity extends ToolbarActivity {
        @Override
        protected int getDrawerState(Bundle savedInstanceState) {
            return DRAWER_STATE_FILTER;
        }

        @Override
        protected void onCreateActivity(Bundle savedInstanceState) {
            // commitNow runs the transaction at once, so the fragment exists as soon as the
            // activity is set up and findFragmentByTag("list") can return it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new ListFragment(), "list").commitNow();
        }

        @Override
        public Integer getActivityNameId() {
            // No activity name resource is used; null is returned.
            return null;
        }
    }

    /**
     * Products of two kinds; the screen keeps the rows matching its search, kind and sort.
     */
    public static class ListFragment extends ToolbarFragment {
        /**
         * Key of the kind filter in the filters array, compared again in onFilterSelected to pick
         * out this filter's changes.
         */
        private static final int FILTER_ID_KIND = 1;
        /**
         * Each row is a name and a kind code: 1 is the Fruit value's filterIntId and 2 is
         * Vegetable's, so refresh can compare the parsed code with mKind directly.
         */
        private static final String[][] PRODUCTS = {{"Carrot", "2"}, {"Apple", "1"}, {"Cabbage", "2"}, {"Banana", "1"}};

        /**
         * Starts empty so every name matches until the user types; a null search is mapped back to
         * "" in onSearchChanged.
         */
        private String mQuery = "";
        /**
         * Null keeps PRODUCTS order; "ASC" or "DESC" comes from the chosen SortModel's sort
         * string.
         */
        private String mOrder;
        /**
         * 0 means no kind filter; otherwise 1 or 2.
         */
        private int mKind;
        private RowsAdapter mAdapter;

        @Override
        public Integer getFragmentNameId() {
            return null;
        }

        @Override
        protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
            // The list gets its adapter before refresh runs, because refresh writes straight into
            // mAdapter.
            ListViewEmpty list = new ListViewEmpty(getActivity());
            mAdapter = new RowsAdapter(getActivity());
            list.setAdapter(mAdapter);
            container.addView(list);
            refresh();
        }

        /**
         * The popup offers these in this order, which is why the test takes item 2 for "Name Z-A";
         * the third constructor argument becomes mSortStr and drives the ordering in refresh.
         */
        @Override
        protected ArrayList<SortHelper.SortModel> getSortList() {
            ArrayList<SortHelper.SortModel> sorts = new ArrayList<>();
            sorts.add(new SortHelper.SortModel(1000, "As entered", null));
            sorts.add(new SortHelper.SortModel(1001, "Name A-Z", "ASC"));
            sorts.add(new SortHelper.SortModel(1002, "Name Z-A", "DESC"));
            return sorts;
        }

        @Override
        protected SparseArray<Filter> getFiltersList() {
            // The kind filter is added only when hasFilters() reports none, so the array coming
            // from super gets a single kind entry.
            SparseArray<Filter> filters = super.getFiltersList();
            if (!hasFilters()) {
                ListItemValueModel fruit = new ListItemValueModel();
                fruit.filterIntId = 1;
                fruit.filterValue = "Fruit";
                ListItemValueModel vegetable = new ListItemValueModel();
                vegetable.filterIntId = 2;
                vegetable.filterValue = "Vegetable";
                // A LIST filter whose values come from the ListAdapter; opening it in the panel
                // shows Fruit and Vegetable, and picking one reaches onFilterSelected.
                filters.put(FILTER_ID_KIND, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_KIND, "LIST_TEST")
                        .setFilterExtraData(new ListAdapter<>(getActivity(), Arrays.asList(fruit, vegetable)))
                        .setFilterName("Kind")
                        .build());
            }
            return filters;
        }

        @Override
        public void onSearchChanged(String value) {
            super.onSearchChanged(value);
            // Null is turned into "" because refresh calls toLowerCase and contains on the query.
            mQuery = value == null ? "" : value;
            refresh();
        }

        @Override
        public void onSortChanged(SortHelper.SortModel sortModel) {
            super.onSortChanged(sortModel);
            // Only the sort string is kept: null for "As entered", so refresh leaves the rows in
            // PRODUCTS order.
            mOrder = sortModel.mSortStr;
            refresh();
        }

        @Override
        public void onFilterSelected(Filter filter) {
            super.onFilterSelected(filter);
            if (filter.getFilterId() == FILTER_ID_KIND) {
                // A selected filter yields the chosen value's filterIntId (Fruit gives 1); a
                // deselected one resets to 0, which shows both kinds again.
                mKind = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0;
                refresh();
            }
        }

        /**
         * Filters PRODUCTS by search text and kind, then orders them. Example with query "b", kind
         * 1 and "DESC": Carrot and Apple fail the search, Cabbage fails the kind, and Banana alone
         * remains.
         */
        private void refresh() {
            List<String> rows = new ArrayList<>();
            for (String[] product : PRODUCTS) {
                // The match ignores case and finds the query anywhere in the name, so "b" matches
                // both "Cabbage" and "Banana".
                if (product[0].toLowerCase().contains(mQuery.toLowerCase())
                        && (mKind == 0 || Integer.parseInt(product[1]) == mKind)) {
                    rows.add(product[0]);
                }
            }
            // Any other value, null included, leaves the order in which the products were
            // filtered.
            if ("ASC".equals(mOrder)) {
                Collections.sort(rows);
            } else if ("DESC".equals(mOrder)) {
                // Reverse natural order: "Carrot" comes before "Cabbage" because 'r' sorts after
                // 'b' at the third letter.
                rows.sort(Collections.reverseOrder());
            }
            mAdapter.setItems(rows);
        }

        /**
         * The rows the adapter currently holds, which the test compares after each step.
         */
        List<String> rows() {
            return mAdapter.getItems();
        }
    }

    /**
     * Adapter that shows each row's string in a plain TextView; it starts empty and is filled by
     * refresh through setItems.
     */
    static class RowsAdapter extends EntityListAdapter<String> {
        RowsAdapter(android.content.Context context) {
            super(context, new ArrayList<>());
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return new TextView(mContext);
        }

        @Override
        protected void bindView(View view, int position) {
            ((TextView) view).setText(getItem(position));
        }
    }

    /**
     * Finds the adapter entry whose label equals text and clicks its position. The panel's first
     * page holds Filter objects labelled by filter name, and a filter's value page holds
     * ListItemValueModel labelled by filterValue.
     */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Any other item type gets a null label, which never equals text, so it is skipped.
            String label = item instanceof Filter ? ((Filter) item).getFilterName()
                    : item instanceof ListItemValueModel ? ((ListItemValueModel) item).filterValue : null;
            if (text.equals(label)) {
                // A null view is passed because only the position and id reach the item click
                // listener.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test when no row has that label, rather than clicking nothing.
        throw new AssertionError("no row " + text);
    }

    /**
     * The list the panel shows now (it holds one page at a time).
     */
    private static ListView findList(View view) {
        // Depth-first: returns the first ListView met, with the view itself checked before its
        // children.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Hidden children are not searched, so only the page the panel is showing now can
                // be found.
                ListView found = child.getVisibility() == View.VISIBLE ? findList(child) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Before
    public void logIn() {
        // As after a login: the user's database is open and the process check is passed.
        MainDbFixture.create();
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUser(MMMode) VALUES (0)");
        // Runs after the user row is inserted, so the check setup has that row in the database.
        CoreApplication.getApplication().setProcessCheckerObject();
    }

    @After
    public void tearDown() {
        // Closes the database the before-method opened, so the next test starts from a fresh
        // fixture.
        MainDbFixture.close();
    }

    @Test
    public void searchSortAndFilterChangeTheRowsShown() {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Runs the work posted to the main looper during setup before the fragment and menu are
        // read; with no sort, search or filter yet, the rows are in PRODUCTS order.
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("list");
        assertEquals(Arrays.asList("Carrot", "Apple", "Cabbage", "Banana"), fragment.rows());

        Menu menu = ((Toolbar) activity.findViewById(R.id.fragment_toolbar)).getMenu();

        // Sort: the sort key opens the menu of the screen's sorts.
        MenuItem sortItem = menu.findItem(R.id.menu_sort);
        // Goes through the fragment's own menu handler, which opens the sort popup that
        // ShadowPopupMenu then records as the latest.
        fragment.onMenuItemClick(sortItem);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem zToA = popup.getMenu().getItem(2);
        assertEquals("Name Z-A", zToA.getTitle().toString());
        // Calls the popup's listener as a tap on the item would; onSortChanged gets "DESC", and
        // the rows come back reversed, with Carrot before Cabbage.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(zToA);
        assertEquals(Arrays.asList("Carrot", "Cabbage", "Banana", "Apple"), fragment.rows());

        // Search: typing in the toolbar's search field.
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Expanding the action view first makes the SearchView active; setQuery without submitting
        // must already change the rows.
        searchItem.expandActionView();
        ((SearchView) searchItem.getActionView()).setQuery("b", false);
        // Only names holding "b" are left, still in Z-A order from the earlier sort.
        assertEquals(Arrays.asList("Cabbage", "Banana"), fragment.rows());

        // Filter: the panel lists the filter; opening it shows its values, picking one applies it.
        activity.openFilterPanel();
        // Lets the drawer's opening and the panel's first page finish before the panel is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = activity.findViewById(R.id.drawer_layout_filter_panel);
        // The panel first lists filters; clicking "Kind" swaps the visible page for that filter's
        // values, so findList is called again for the next click.
        clickRow(findList(panel), "Kind");
        clickRow(findList(panel), "Fruit");
        // The sort and search still apply on top of the kind: only Banana is a fruit with a "b" in
        // its name.
        assertEquals(Collections.singletonList("Banana"), fragment.rows());
        // After the pick the panel is back on the filter page; the test expects the first filter
        // row's second child to show the chosen value.
        TextView filterValue = (TextView) ((ViewGroup) findList(panel).getAdapter().getView(0, null, panel)).getChildAt(1);
        assertEquals("Fruit", filterValue.getText().toString());
    }
}
