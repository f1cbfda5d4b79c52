/*
 * The filter panel of a toolbar screen (the right drawer). It keeps the screen's filters, keyed by
 * id, and shows them as rows with their current text. Opening a row shows what the filter is
 * picked from: the rows of a list (one or several), a drill-down list, a check box tree, a custom
 * filter view, or the form's favorite filters. Every pick goes into the filter and is reported to
 * the screen's IFilterListener; Reset clears all filters, Done closes the panel. The filters (not
 * their adapters) are kept in the saved state. The panel also follows the device position for the
 * filters whose SQL holds GPS placeholders (setupGps).
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.TreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbFavoriteFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.FavoriteFilterModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListValueModel;

import java.util.ArrayList;
import java.util.List;

public class FilterHelper implements IFilterListener, FilterViewFragment.IFilterViewHost {
    private static final String BUNDLE_FILTERS = "FilterHelper.BUNDLE_FILTERS";
    private static final String BUNDLE_CUSTOM_STATE = "FilterHelper.BUNDLE_CUSTOM_STATE";
    /**
     * The prefix plus the filter id tags each custom view fragment in the fragment manager.
     */
    private static final String CUSTOM_VIEW_TAG = "FilterHelper.CUSTOM_VIEW_";
    /**
     * The id is generated once when the class loads and shared by every instance, so fragment
     * transactions always target the same container id.
     */
    private static final int CUSTOM_CONTAINER_ID = View.generateViewId();

    /**
     * The last known device position, static so every panel shares it and it survives pauses. It
     * is volatile so a read on any thread sees the latest write.
     */
    private static volatile Location sLocation;

    private SparseArray<Filter> mFilters;
    private IFilterListener mListener;
    private IFilterValidateCallback mValidateCallback;
    private String mFormUIID;

    private FrameLayout mContainer;
    private LinearLayout mPanel;
    private ImageButton mBackButton;
    private TextView mTitle;
    private Button mResetButton;
    private Button mDoneButton;
    private FrameLayout mContent;
    private ListView mFiltersListView;
    private FiltersAdapter mFiltersAdapter;
    private FrameLayout mCustomContainer;
    private FrameLayout mConfigContainer;

    /**
     * The filter whose values are shown, null while the filter rows are shown.
     */
    private Filter mOpenedFilter;
    private FilterViewFragment mOpenedView;
    /**
     * Integer.MIN_VALUE stands for "none", and resetLastOpenedFilterTag sets it back. getFilter
     * finds nothing under it unless some filter was given that id.
     */
    private int mLastOpenedFilterId = Integer.MIN_VALUE;
    private boolean mRestoreCustomFilter;
    private boolean mIsCustomFilterState;
    /**
     * Non-null only while location updates are registered, so it also marks that updates have
     * started.
     */
    private LocationManager mLocationManager;

    /**
     * Only the first fix after having none calls notifyGpsStatus, because later fixes do not
     * change the has-coordinates state that the open view shows.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            boolean hadLocation = sLocation != null;
            sLocation = location;
            if (!hadLocation) {
                notifyGpsStatus();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Restored filters come back without their extra data until the screen supplies it again.
     * Without a saved state, mFilters stays null until initList or initHelperValues sets it.
     */
    public FilterHelper(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mFilters = savedInstanceState.getSparseParcelableArray(BUNDLE_FILTERS);
            mIsCustomFilterState = savedInstanceState.getBoolean(BUNDLE_CUSTOM_STATE);
        }
    }

    /**
     * Replaces the placeholders of GPS filters with the last known position (or the service's
     * fake position while none is known).
     */
    public static String setupGps(String sql) {
        if (sql == null) {
            return null;
        }
        // The static field is read once into a local, so both coordinates come from the same fix.
        // Example: with no fix yet, the placeholders get CoordinatesService's fake latitude and
        // longitude; after the first fix, the same SQL gets the real ones.
        Location location = sLocation;
        return location != null
                ? CustomFilter.putGps(sql, location.getLatitude(), location.getLongitude())
                : CustomFilter.putGps(sql, CoordinatesService.FAKE_LATITUDE, CoordinatesService.FAKE_LONGITUDE);
    }

    public boolean hasGpsCoordinates() {
        return sLocation != null;
    }

    /**
     * Where the panel is drawn; null for a screen without a filter drawer.
     */
    public void initHelper(FrameLayout filterPanel) {
        // This must be called before initHelperValues, because buildPanel draws into this
        // container. A null container leaves the helper without a panel, and the show and set
        // methods return early.
        mContainer = filterPanel;
    }

    public void initHelperValues(IFilterListener listener, IFilterValidateCallback validateCallback,
                                 SparseArray<Filter> filters, String formUIID) {
        mListener = listener;
        mValidateCallback = validateCallback;
        mFilters = filters;
        mFormUIID = formUIID;
        buildPanel();
        // The restore flag is consumed here, so a restore request applies to one build only. The
        // last opened filter is reopened only if it is a CustomFilter that still has its view;
        // otherwise the rows are shown.
        Filter restore = mRestoreCustomFilter ? getFilter(mLastOpenedFilterId) : null;
        mRestoreCustomFilter = false;
        if (restore instanceof CustomFilter && restore.getFilterExtraData() != null) {
            openFilter(restore);
        } else {
            showFilterList();
        }
    }

    /**
     * A new filter list for the form: empty, but with the favorites entry when the form has an id.
     */
    public SparseArray<Filter> initList(String formUIID) {
        mFormUIID = formUIID;
        mFilters = new SparseArray<>();
        // A null form id gives an empty list with no favorites entry. Otherwise, the entry is
        // tagged with the form id, starts a new group, and takes the stored default favorite, if
        // any, as its selected value.
        if (formUIID != null) {
            Filter favorites = new Filter.FilterBuilder(Filter.Type.FAVORITES, CustomFilter.FILTER_FAVORITE_ID, formUIID)
                    .setFilterName(R.string.drawer_favorite_filters)
                    .setIsStartOfNewGroup(true)
                    .build();
            FavoriteFilterModel defaultFilter = DbFavoriteFilter.getDefaultFilter(formUIID);
            if (defaultFilter != null) {
                favorites.setFilterValue(new SqlExpressionValueModel(defaultFilter.mFilterExpression, defaultFilter.mFilterName));
            }
            mFilters.put(CustomFilter.FILTER_FAVORITE_ID, favorites);
        }
        return mFilters;
    }

    public SparseArray<Filter> getFilters() {
        return mFilters;
    }

    public Filter getFilter(int filterId) {
        return mFilters != null ? mFilters.get(filterId) : null;
    }

    public boolean isFilterSelected() {
        if (mIsCustomFilterState) {
            return true;
        }
        // Hidden filters do not count. Example: a selected but invisible CHECKBOX filter leaves
        // this false unless custom state is set.
        for (int i = 0; mFilters != null && i < mFilters.size(); i++) {
            Filter filter = mFilters.valueAt(i);
            if (filter.isVisible() && filter.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks a filter the screen applies by itself (outside the panel) as in force.
     */
    public void setCustomFilterState(boolean isCustom) {
        mIsCustomFilterState = isCustom;
    }

    /**
     * Asks the panel to open the last opened custom filter view again when it is next built.
     */
    public void setRestoreCustomFilter(boolean restoreCustomFilter) {
        mRestoreCustomFilter = restoreCustomFilter;
    }

    public void resetLastOpenedFilterTag() {
        mLastOpenedFilterId = Integer.MIN_VALUE;
    }

    public void refreshFiltersList() {
        if (mFiltersAdapter != null) {
            mFiltersAdapter.notifyDataSetChanged();
        }
    }

    public void onResume() {
        startLocationUpdates();
        refreshFiltersList();
    }

    public void onPause() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager = null;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mFilters != null) {
            // Only the Parcelable parts of each Filter are saved; adapters and views are left out.
            outState.putSparseParcelableArray(BUNDLE_FILTERS, mFilters);
        }
        outState.putBoolean(BUNDLE_CUSTOM_STATE, mIsCustomFilterState);
    }

    /**
     * Takes the custom filter views out of the activity when their screen goes away for good.
     */
    public void resetIfDest() {
        if (mContainer == null || mFilters == null || !(mContainer.getContext() instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) mContainer.getContext();
        // Nothing is removed while the activity is only being recreated or after its state was
        // saved, so the custom view fragments stay in the fragment manager then. Otherwise, every
        // custom view still added is removed.
        if (activity.isChangingConfigurations() || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        for (int i = 0; i < mFilters.size(); i++) {
            Object extraData = mFilters.valueAt(i).getFilterExtraData();
            if (extraData instanceof CustomViewFilter && ((CustomViewFilter) extraData).isAdded()) {
                fm.beginTransaction().remove((CustomViewFilter) extraData).commitAllowingStateLoss();
            }
        }
    }

    // IFilterListener: the hosted views report here, the panel redraws and passes the change on.

    @Override
    public void onFilterSelected(Filter filter) {
        // The rows are redrawn first, so the panel shows the new text before the screen's listener
        // reacts.
        refreshFiltersList();
        if (mListener != null) {
            mListener.onFilterSelected(filter);
        }
    }

    @Override
    public void onFiltersReset() {
        refreshFiltersList();
        if (mListener != null) {
            mListener.onFiltersReset();
        }
    }

    @Override
    public void onFilteringDone() {
        if (mListener != null) {
            mListener.onFilteringDone();
        }
    }

    @Override
    public void onFilterViewClosed(FilterViewFragment view) {
        // Only the view currently hosted can send the panel back to the rows; a call from any
        // other view is ignored.
        if (view == mOpenedView) {
            mOpenedView = null;
            showFilterList();
        }
    }

    // Panel

    private void buildPanel() {
        if (mContainer == null) {
            return;
        }
        Context context = mContainer.getContext();
        // The views are created only once. Later calls just move the same panel into the current
        // container, taking it out of any old parent first, because a view can have only one
        // parent.
        if (mPanel == null) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
            mPanel = new LinearLayout(context);
            mPanel.setOrientation(LinearLayout.VERTICAL);
            // Opaque white and clickable, so taps on the panel do not fall through to the screen
            // beneath.
            mPanel.setBackgroundColor(0xFFFFFFFF);
            mPanel.setClickable(true);

            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setPadding(padding, padding, padding, padding);
            mBackButton = new ImageButton(context);
            mBackButton.setImageResource(R.drawable.c__ic_ab_home_as_up);
            mBackButton.setBackground(null);
            mBackButton.setOnClickListener(v -> onBackClicked());
            header.addView(mBackButton);
            mTitle = new TextView(context);
            mTitle.setTypeface(Typeface.DEFAULT_BOLD);
            header.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            mResetButton = new Button(context);
            mResetButton.setText(R.string.drawer_filter_reset);
            mResetButton.setOnClickListener(v -> onResetClicked());
            header.addView(mResetButton);
            mDoneButton = new Button(context);
            mDoneButton.setText(R.string.drawer_filter_done);
            mDoneButton.setOnClickListener(v -> onDoneClicked());
            header.addView(mDoneButton);
            mPanel.addView(header);

            mContent = new FrameLayout(context);
            mPanel.addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            mFiltersListView = new ListView(context);
            mFiltersAdapter = new FiltersAdapter();
            mFiltersListView.setAdapter(mFiltersAdapter);
            // Positions index the adapter's list of visible filters, not mFilters, since hidden
            // filters are skipped.
            mFiltersListView.setOnItemClickListener((parent, view, position, id) -> onFilterClicked(mFiltersAdapter.getItem(position)));
            // The custom and config containers are not added here; openCustomView places them in
            // the content area when a custom view opens.
            mCustomContainer = new FrameLayout(context);
            mCustomContainer.setId(CUSTOM_CONTAINER_ID);
            mConfigContainer = new FrameLayout(context);
            mConfigContainer.setId(R.id.widget_filter_config_container);
        }
        if (mPanel.getParent() != mContainer) {
            if (mPanel.getParent() != null) {
                ((ViewGroup) mPanel.getParent()).removeView(mPanel);
            }
            mContainer.removeAllViews();
            mContainer.addView(mPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void setContent(View view, String title) {
        if (mContent == null) {
            return;
        }
        // Everything in the content area is removed, the config container included, so only one
        // page shows at a time.
        mContent.removeAllViews();
        mContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTitle.setText(title);
    }

    /**
     * Shows the filter rows again.
     */
    public void showFilterList() {
        // The open filter and view are forgotten before the null check, so this happens even when
        // no panel was built.
        mOpenedFilter = null;
        mOpenedView = null;
        if (mContent == null) {
            return;
        }
        setContent(mFiltersListView, mContainer.getContext().getString(R.string.drawer_filter_title));
        mBackButton.setVisibility(View.GONE);
        mResetButton.setVisibility(View.VISIBLE);
        mDoneButton.setVisibility(View.VISIBLE);
        refreshFiltersList();
    }

    private void onFilterClicked(Filter filter) {
        // Disabled rows ignore taps. A CHECKBOX toggles in place and CUSTOM_VIEW_EMPTY reports at
        // once, both without leaving the rows; every other type opens its values page.
        if (!filter.isEnabled()) {
            return;
        }
        switch (filter.getFilterType()) {
            case CHECKBOX:
                filter.setSelected(!filter.isSelected());
                onFilterSelected(filter);
                break;
            case CUSTOM_VIEW_EMPTY:
                onFilterSelected(filter);
                break;
            default:
                openFilter(filter);
                break;
        }
    }

    private void openFilter(Filter filter) {
        mOpenedFilter = filter;
        // Remembered so that a later setRestoreCustomFilter(true) can reopen this filter when the
        // panel is rebuilt.
        mLastOpenedFilterId = filter.getFilterId();
        mBackButton.setVisibility(View.VISIBLE);
        mResetButton.setVisibility(View.VISIBLE);
        mDoneButton.setVisibility(View.VISIBLE);
        Context context = mContainer.getContext();
        Object extraData = filter.getFilterExtraData();
        // Each type expects its own data class: LIST a ListAdapter, MULTISELECTLIST a
        // MultiSelectListAdapter, MULTILEVEL an MLAdapter, TREE_LIST a TreeListFilter with a
        // TreeAdapter, FAVORITES a CustomFilter.
        switch (filter.getFilterType()) {
            case LIST:
                openList(filter, (ListAdapter<?>) extraData);
                break;
            case MULTISELECTLIST:
                openMultiSelectList(filter, (MultiSelectListAdapter) extraData);
                break;
            case MULTILEVEL:
                openMultiLevelList(filter, (MLAdapter<?>) extraData);
                break;
            case TREE_LIST:
                openTree((TreeListFilter<?>) filter, (TreeAdapter<?>) extraData);
                break;
            case FAVORITES:
                openFavorites((CustomFilter) filter);
                break;
            default:
                if (extraData instanceof CustomViewFilter) {
                    openCustomView((CustomViewFilter) extraData);
                } else {
                    // Any other type without a custom view gets an empty page under the filter's
                    // name.
                    setContent(new View(context), filter.getFilterName());
                }
                break;
        }
    }

    private ListView newValuesList() {
        ListView listView = new ListView(mContainer.getContext());
        // With no list choice mode, marking the picked rows is left to the adapters.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        return listView;
    }

    private void openList(Filter filter, ListAdapter<?> adapter) {
        ListView listView = newValuesList();
        listView.setAdapter(adapter);
        // A pick stores the value, goes back to the rows, then reports, so the rows already show
        // the new text.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ListItemValueModel item = adapter.getItem(position);
            filter.setFilterValue(item);
            showFilterList();
            onFilterSelected(filter);
        });
        setContent(listView, filter.getFilterName());
    }

    private void openMultiSelectList(Filter filter, MultiSelectListAdapter adapter) {
        ListView listView = newValuesList();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Each tap toggles one row, and the whole current selection becomes the value; the
            // page stays open for more picks. Example: unticking the only ticked row leaves an
            // empty selection, which resets the filter to its default.
            adapter.toggle(position);
            List<ListItemValueModel> selection = adapter.getSelection();
            if (selection.isEmpty()) {
                filter.resetFilter(false);
            } else {
                filter.setFilterValue(new MultiSelectValue(selection));
            }
            onFilterSelected(filter);
        });
        setContent(listView, filter.getFilterName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openMultiLevelList(Filter filter, MLAdapter adapter) {
        ListView listView = newValuesList();
        adapter.setListView(listView);
        // A view that still has a parent cannot be added again, and the headers may still sit in a
        // list built for the same adapter on an earlier opening, so they are detached first.
        listView.addHeaderView(detach(adapter.getHeaderViewZero()));
        listView.addHeaderView(detach(adapter.getHeaderViewOne()));
        listView.setAdapter(adapter);
        // Row taps go to the adapter's own handler. The panel learns of a choice only through the
        // picked listener set next, where null means the choice was cleared.
        listView.setOnItemClickListener(adapter.getOnItemClickListener());
        adapter.setOnItemPickedListener(item -> {
            if (item == null) {
                filter.resetFilter(false);
            } else {
                filter.setFilterValue((IMLWValueModel) item);
            }
            onFilterSelected(filter);
        });
        setContent(listView, filter.getFilterName());
    }

    /**
     * Returns the same view with no parent, ready to be added elsewhere.
     */
    private static View detach(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openTree(TreeListFilter<?> filter, TreeAdapter adapter) {
        // If the adapter holds no selection (for example a fresh adapter after recreation) but the
        // filter holds a tree value, the held items are loaded back into the adapter.
        if (adapter.getSelectedList().isEmpty() && filter.getFilterValue() instanceof TreeListValueModel) {
            adapter.setSelectedItems(((TreeListValueModel) filter.getFilterValue()).getSelectedItems());
        }
        // Every change replaces the value with a model built from the whole current selection and
        // is reported at once; the tree stays open.
        adapter.setOnSelectionChangedListener(changed -> {
            filter.setFilterValue(changed.createValueModel());
            onFilterSelected(filter);
        });
        RecyclerView recyclerView = new RecyclerView(mContainer.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContainer.getContext()));
        recyclerView.setAdapter(adapter);
        setContent(recyclerView, filter.getFilterName());
    }

    private void openCustomView(CustomViewFilter view) {
        setContent(mCustomContainer, mOpenedFilter.getFilterName());
        // setContent has just removed the config container along with everything else, so it is
        // added again under the custom container on each opening.
        if (mConfigContainer.getParent() == null) {
            mContent.addView(mConfigContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The view reports picks back through this helper, validation goes to the screen's
        // callback, and the view is its own state listener. It is given the current GPS state
        // before it shows.
        mOpenedView = view;
        view.setSelectionListener(this);
        view.setValidateListener(mValidateCallback);
        view.setStateListener(view);
        view.setHost(this);
        view.setGpsStatus(hasGpsCoordinates());
        // Reset and Done show only when the view asks for at least one button; Back stays visible.
        boolean showButtons = view.getRequiredBtn().length > 0;
        mResetButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        mDoneButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        FragmentManager fm = ((FragmentActivity) mContainer.getContext()).getSupportFragmentManager();
        // A detached fragment is reattached rather than replaced. One never added is put into the
        // custom container, tagged with the filter id. One already attached is left as it is.
        // Commits allow state loss so they also run after the state was saved.
        if (view.isAdded() && view.isDetached()) {
            fm.beginTransaction().attach(view).commitAllowingStateLoss();
        } else if (!view.isAdded()) {
            fm.beginTransaction().replace(mCustomContainer.getId(), view, CUSTOM_VIEW_TAG + mOpenedFilter.getFilterId())
                    .commitAllowingStateLoss();
        }
    }

    private void openFavorites(CustomFilter filter) {
        Context context = mContainer.getContext();
        // Reloaded from the database on each opening, so a save, a default change or a removal
        // shows once openFavorites runs again.
        final List<FavoriteFilterModel> favorites = DbFavoriteFilter.getFavoriteFilters(mFormUIID, true);
        List<String> names = new ArrayList<>();
        for (FavoriteFilterModel favorite : favorites) {
            // A trailing asterisk marks the form's default favorite. Example: a default named
            // "Open orders" is listed as "Open orders *".
            names.add(favorite.mIsDefault ? favorite.mFilterName + " *" : favorite.mFilterName);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView listView = newValuesList();
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        // favorites and names share their indices, so a row position selects the matching model.
        listView.setOnItemClickListener((parent, view, position, id) -> pickFavorite(filter, favorites.get(position)));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            editFavorite(filter, favorites.get(position));
            return true;
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(context);
        save.setText(R.string.drawer_favorite_save);
        save.setOnClickListener(v -> saveFavorite(filter));
        layout.addView(save);
        setContent(layout, filter.getFilterName());
    }

    private void pickFavorite(CustomFilter filter, FavoriteFilterModel favorite) {
        // There are three outcomes. An empty expression resets the filter. A failed validation
        // shows an error and keeps the favorites page open. Otherwise, the expression becomes the
        // value. Only the first and last go back to the rows and report.
        if (TextUtils.isEmpty(favorite.mFilterExpression)) {
            // The "not selected" row.
            filter.resetFilter(false);
        } else if (mValidateCallback != null && !mValidateCallback.filterValidate(favorite.mFilterExpression)) {
            Toast.makeText(mContainer.getContext(), R.string.default_custom_filter_error_message, Toast.LENGTH_LONG).show();
            return;
        } else {
            filter.setFilterValue(new SqlExpressionValueModel(favorite.mFilterExpression, favorite.mFilterName));
        }
        showFilterList();
        onFilterSelected(filter);
    }

    private void saveFavorite(CustomFilter filter) {
        Context context = mContainer.getContext();
        // What is saved is the screen's current SQL expression, taken from the validate callback,
        // not the favorites filter's value. Without a callback, or with an empty expression,
        // nothing is saved.
        final String expression = mValidateCallback != null ? mValidateCallback.getFilterSqlExpression() : null;
        if (TextUtils.isEmpty(expression)) {
            Toast.makeText(context, R.string.drawer_favorite_nothing_to_save, Toast.LENGTH_LONG).show();
            return;
        }
        // The same expression is saved only once per form.
        if (DbFavoriteFilter.isFavoriteExists(mFormUIID, expression)) {
            Toast.makeText(context, R.string.drawer_favorite_exists, Toast.LENGTH_LONG).show();
            return;
        }
        final EditText name = new EditText(context);
        name.setInputType(InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(context)
                .setTitle(R.string.drawer_favorite_save)
                .setView(name)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String title = name.getText().toString().trim();
                    // An empty or already used title only shows a toast, and the entry is not
                    // saved. The dialog still closes, since its buttons dismiss it.
                    if (title.isEmpty() || DbFavoriteFilter.isFavoriteTitleExists(mFormUIID, title)) {
                        Toast.makeText(context, R.string.drawer_favorite_title_exists, Toast.LENGTH_LONG).show();
                        return;
                    }
                    DbFavoriteFilter.saveFavoriteFilter(mFormUIID, title, expression);
                    // Reopening reloads the list, so the new entry appears.
                    openFavorites(filter);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void editFavorite(CustomFilter filter, FavoriteFilterModel favorite) {
        // The "not selected" row has no expression and gets no menu.
        if (TextUtils.isEmpty(favorite.mFilterExpression)) {
            return;
        }
        Context context = mContainer.getContext();
        new AlertDialog.Builder(context)
                .setTitle(favorite.mFilterName)
                .setItems(new CharSequence[]{context.getString(R.string.drawer_favorite_set_default),
                        context.getString(R.string.drawer_favorite_remove)}, (dialog, which) -> {
                    // Item 0 is "set default" and item 1 is "remove", in the order of the array
                    // above.
                    if (which == 0) {
                        DbFavoriteFilter.setDefaultFilter(favorite.mFilterId, mFormUIID);
                    } else {
                        DbFavoriteFilter.removeFilter(favorite.mFilterId, mFormUIID);
                    }
                    openFavorites(filter);
                })
                .show();
    }

    private void onBackClicked() {
        // While a custom view is open, the header buttons are forwarded to it as button codes
        // instead of being handled here.
        if (mOpenedView != null) {
            mOpenedView.onButtonClicked(FilterViewFragment.BUTTON_BACK);
        } else {
            showFilterList();
        }
    }

    private void onResetClicked() {
        // There are three scopes: the open custom view, the open filter alone, or, while the rows
        // are shown, every filter. An MLAdapter is also passed onSelectedItem(null), so its own
        // selection follows the reset.
        if (mOpenedView != null) {
            mOpenedView.onButtonClicked(FilterViewFragment.BUTTON_RESET);
        } else if (mOpenedFilter != null) {
            Filter filter = mOpenedFilter;
            filter.resetFilter(false);
            Object extraData = filter.getFilterExtraData();
            if (extraData instanceof MLAdapter) {
                ((MLAdapter<?>) extraData).onSelectedItem(null);
            }
            // Opening the filter again rebuilds its values page, so it shows the reset state.
            openFilter(filter);
            onFilterSelected(filter);
        } else {
            for (int i = 0; mFilters != null && i < mFilters.size(); i++) {
                Filter filter = mFilters.valueAt(i);
                filter.resetFilter(false);
                if (filter.getFilterExtraData() instanceof MLAdapter) {
                    ((MLAdapter<?>) filter.getFilterExtraData()).onSelectedItem(null);
                }
            }
            // A full reset also ends the screen's own custom filtering. isFilterSelected turns
            // false unless some filter stays selected, such as a disabled one or one whose
            // mShowAllDefaultLabel is false.
            mIsCustomFilterState = false;
            onFiltersReset();
        }
    }

    private void onDoneClicked() {
        // On the rows page, Done closes any values page and reports that filtering is done; inside
        // a custom view, the view gets the button.
        if (mOpenedView != null) {
            mOpenedView.onButtonClicked(FilterViewFragment.BUTTON_DONE);
        } else {
            showFilterList();
            onFilteringDone();
        }
    }

    private void notifyGpsStatus() {
        // Only an open view that implements IFilterBarStateListener is told of the GPS state.
        if (mOpenedView instanceof IFilterBarStateListener) {
            ((IFilterBarStateListener) mOpenedView).setGpsStatus(hasGpsCoordinates());
        }
    }

    private void startLocationUpdates() {
        Context context = mContainer != null ? mContainer.getContext() : null;
        // Returns without a container, while updates already run, or without fine location
        // permission. onPause clears mLocationManager, so the next onResume registers again.
        if (context == null || mLocationManager != null
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        mLocationManager = locationManager;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            // The newest last-known fix among the enabled providers seeds sLocation. Example: a
            // fix from ten seconds ago replaces one from an hour ago. A fix seeded here counts as
            // having a location, so the listener's first callback sends no status change.
            if (last != null && (sLocation == null || last.getTime() > sLocation.getTime())) {
                sLocation = last;
            }
            // Updates come at most every 60000 ms or after 50 m of movement, delivered on the main
            // looper.
            locationManager.requestLocationUpdates(provider, 60000, 50, mLocationListener, Looper.getMainLooper());
        }
    }

    /**
     * Rows of the visible filters: name and current text, a check box for check box filters.
     */
    private class FiltersAdapter extends BaseAdapter {
        /**
         * Visible filters in ascending id order, the order SparseArray.valueAt gives. The list is
         * rebuilt on each notifyDataSetChanged, so positions shift when a filter is hidden or
         * shown.
         */
        private final List<Filter> mVisible = new ArrayList<>();

        @Override
        public void notifyDataSetChanged() {
            mVisible.clear();
            for (int i = 0; mFilters != null && i < mFilters.size(); i++) {
                if (mFilters.valueAt(i).isVisible()) {
                    mVisible.add(mFilters.valueAt(i));
                }
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mVisible.size();
        }

        @Override
        public Filter getItem(int position) {
            return mVisible.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getFilterId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            Filter filter = getItem(position);
            int padding = context.getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // A group start gets a one-pixel divider above it, except on the first row.
            if (filter.isStartOfNewGroup() && position > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(context.getResources().getColor(R.color._color_black_150));
                row.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            if (filter.getFilterType() == Filter.Type.CHECKBOX) {
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(filter.getFilterName());
                checkBox.setChecked(filter.isSelected());
                // The check box takes neither clicks nor focus, so the tap reaches the list row
                // and onFilterClicked toggles the filter.
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                checkBox.setPadding(padding, padding, padding, padding);
                row.addView(checkBox);
            } else {
                TextView name = new TextView(context);
                name.setText(filter.getFilterName());
                name.setTypeface(Typeface.DEFAULT_BOLD);
                name.setPadding(padding * 2, padding, padding * 2, 0);
                row.addView(name);
                TextView value = new TextView(context);
                value.setText(filter.getTextValue());
                // The brand color marks a selected filter; grey marks default text.
                value.setTextColor(context.getResources().getColor(filter.isSelected() ? R.color._color_brand : R.color._color_black_600));
                value.setPadding(padding * 2, 0, padding * 2, padding);
                row.addView(value);
            }
            // Disabled filters are drawn at half opacity, and onFilterClicked ignores taps on
            // them.
            row.setAlpha(filter.isEnabled() ? 1f : 0.5f);
            return row;
        }
    }
}
