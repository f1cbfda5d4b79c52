/*
 * Shows one merchandising standard page: a list of evaluation rows for a single facing place and
 * standard, plus a collapsible sub-header that lists priority lists. onCreate builds a
 * ListStateHolder, either from the saved bundle or from the arguments plus the search and sort
 * stored for the visit. It then creates a FilterHolder and a MerchandisingListHolder with that
 * same state object, and onCreateView hands the ListView to the list holder. Filter, sort, search
 * and check-rule callbacks change the list state and then call refreshList. On pause, selected
 * filters, sort and search are written to DbBizVisit under a section key that later reads rebuild
 * the same way.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchGeneralCursorAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchProducsEquipmentCursorAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.enforcement.OnEnforcementChangeListener;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.FilterHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.list.MerchandisingListHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsBaseSC;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.DelayedAction;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll listener so that an edited row which scrolls out of view loses focus and
 * has its value saved.
 */
public class StandardPageFragment extends BizFragment implements AbsListView.OnScrollListener
{
    private static final String TAG = "StandardPageFragment";
    /**
     * Argument keys filled by newInstance; the target type id is read both in onCreate and in
     * getFormId.
     */
    public static final String EXTRA_TARGE_TYPE_ID = "MerchendisingFragment.TARGET_TYPE_ID";
    public static final String EXTRA_FACING_PLACE_TYPE = "MerchendisingFragment.FACING_PLACE_TYPE";
    public static final String EXTRA_FACING_PLACE_ID = "MerchendisingFragment.FACING_PLACE_ID";
    public static final String EXTRA_STANDARD_ID = "MerchendisingFragment.STANDARD_ID";

    /**
     * Keys used only within this class, by onSaveInstanceState and the restore branch of onCreate.
     */
    private final static String BUNDLE_IS_TOOLTIP_CONTAINER_OPEN = "BUNDLE_IS_TOOLTIP_CONTAINER_OPEN";
    private static final String BUNDLE_LIST_STATE_KEY = "MerchendisingFragment.BUNDLE_LIST_STATE_KEY";

    private ListView mList;
    private TextView mTvSubHeaderAdditional;
    private LinearLayout mUplListContainer;
    private FilterHolder mFilterHolder;
    /**
     * Flipped by the priority-list header click and saved in the bundle, so a recreated view
     * reopens the tooltip in the same state.
     */
    private boolean mIsUplTooltipContainerOpen;
    /**
     * True when onCreate received saved state; onResume then asks the list holder to restore.
     */
    private boolean mIsRestored;
    private View mUplTooltipContainer;
    /**
     * Starts as General, which is also the fallback when the arguments lack a target type;
     * refreshList compares it with the list state's target type to detect a change.
     */
    private TargetType mMerchType = TargetType.General;
    /**
     * One object handed to both holders at creation, and changed here by the sort, search and
     * filter callbacks.
     */
    private ListStateHolder mListState;
    private MerchandisingListHolder mListHolder;
    /**
     * Set by initTooltipContainer when no priority list entries exist; onCreateView then hides the
     * whole tooltip wrapper.
     */
    private boolean mIsUplTooltipContainerEmpty;

    /**
     * Packs the page's target type, facing place and standard into the arguments; the one-page
     * flag and the rules bundle go under keys this class never reads itself.
     */
    public static StandardPageFragment newInstance(int targetTypeId,
                                                   String facingPlaceTypeId,
                                                   String facingPlaceId,
                                                   int fpStandard,
                                                   Bundle rules) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_TARGE_TYPE_ID, targetTypeId);
        arguments.putString(EXTRA_FACING_PLACE_TYPE, facingPlaceTypeId);
        arguments.putString(EXTRA_FACING_PLACE_ID, facingPlaceId);
        arguments.putInt(EXTRA_STANDARD_ID, fpStandard);
        arguments.putBoolean("KEY_MERCH_ONE_PAGE", true);
        arguments.putBundle("ActivityCheckRule.CHECK_RULE_LIST", rules);
        StandardPageFragment fragment = new StandardPageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout root,
            Bundle savedInstanceState) {
        // The page shows no toolbar or connection indicator of its own.
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        // Inflated without a parent and attached to root further down, after the tooltip views are
        // set up.
        View contentView = inflater.inflate(R.layout.frg_merch_standard_page, null);
        mUplTooltipContainer = contentView.findViewById(R.id.merchandising_list_sub_header_upl_tooltip_container);
        // Applies the open state that onCreate may have restored before the view exists.
        mUplTooltipContainer.setVisibility(mIsUplTooltipContainerOpen ? View.VISIBLE : View.GONE);

        mTvSubHeaderAdditional = (TextView) contentView.findViewById(R.id.merchandising_list_sub_header_additional);
        View wrapperListTooltipView = contentView.findViewById(R.id.merchandising_list_sub_header_container);

        View listTooltipView = contentView.findViewById(R.id.merchandising_list_sub_header_priority_list);
        // Toggles visibility and the flag together, so the value saved in onSaveInstanceState
        // matches what is on screen.
        listTooltipView.setOnClickListener((v -> {
            mUplTooltipContainer.setVisibility(mUplTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsUplTooltipContainerOpen = !mIsUplTooltipContainerOpen;
            setupAutoHide(getView());
        }));

        mUplListContainer = (LinearLayout) contentView.findViewById(R.id.merchandising_list_sub_header_upl_list);
        // Relies on mListHolder, which onCreate builds before the fragment's view is created.
        initTooltipContainer();
        if (mIsUplTooltipContainerEmpty) {
            wrapperListTooltipView.setVisibility(View.GONE);
        }
        root.addView(contentView);

        mList = (ListView) contentView.findViewById(R.id.merchandising_list);
        mList.setSelector(android.R.color.transparent);
        // Must run after mList is found, since the list holder binds to that view.
        initListFragment();
    }

    private void initTooltipContainer() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Priority list descriptions for this outlet and target type; each one becomes a row in
        // the tooltip list.
        List<UplLastSoldDetails.UPLDescription> uplDescriptionList = UplLastSoldDetails.getUplDescriptionList(-1, mListHolder.getOutletId(), mMerchType.getId(), false);
        for (int i = 0; i < uplDescriptionList.size(); i++) {
            UplLastSoldDetails.UPLDescription uplDescription = uplDescriptionList.get(i);
            // The priority name is added only when more than one priority exists: name A with
            // count 2 and priority name High gives "A (High)", while a count of 1 gives just "A".
            String uplName = uplDescription.uplName + (uplDescription.uplPriorityCount > 1 ? " (" + uplDescription.uplPriorityName + ")" : "");
            // All rows share one LayoutParams object, filling the width and centred vertically.
            mUplListContainer.addView(uplLastSoldDetailsTextView(params, uplName, R.drawable.icon_priority_lists, uplDescription.uplHighlightColor));
        }

        mIsUplTooltipContainerEmpty = uplDescriptionList.isEmpty();
    }

    /**
     * Builds a tooltip row with a tinted icon at its start; the last argument is applied directly
     * as a color in a MULTIPLY color filter.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams params, String text, int drawableResId, int drawableColorResourceId) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(params);
        textView.setText(text);
        Drawable iconDrawable = getResources().getDrawable(drawableResId);
        if (iconDrawable != null) {
            // mutate() gives this drawable its own state, so tinting one row does not change other
            // drawables loaded from the same resource.
            iconDrawable.mutate().setColorFilter(drawableColorResourceId, PorterDuff.Mode.MULTIPLY);
        }
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        return textView;
    }

    private void initListFragment() {
        // The list holder binds the list using the current list state; the scroll listener is
        // registered afterwards.
        mListHolder.initListFragment(mList, mListState);
        mList.setOnScrollListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mIsRestored = savedInstanceState != null;
        if (mIsRestored) {
            mListState = (ListStateHolder) savedInstanceState.getParcelable(BUNDLE_LIST_STATE_KEY);
            mIsUplTooltipContainerOpen = savedInstanceState.getBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN);
            // On restore the target type comes from the saved list state, not from the arguments.
            mMerchType = mListState.mTargetType;
        } else {
            Bundle arguments = getArguments();
            // A missing argument keeps the current type, General, as the default.
            mMerchType = TargetType.fromId(
                    arguments.getInt(EXTRA_TARGE_TYPE_ID, mMerchType.getId()));
            mListState = new ListStateHolder(mMerchType);
            // The facing place fields must be set before the two stored-state reads below, because
            // those reads build their section key from them and from mMerchType.
            mListState.mFPTypeId = arguments.getString(EXTRA_FACING_PLACE_TYPE);
            mListState.mFPId = arguments.getString(EXTRA_FACING_PLACE_ID);
            mListState.mFPStandard = arguments.getInt(EXTRA_STANDARD_ID);
            mListState.mSearchText = getStoredSearch();
            mListState.mSortModel.mId = getStoredSortId();
        }
        // Requires the host activity's intent to carry extras with the outlet id; both holders are
        // built for that outlet.
        long outletId = getActivity().getIntent().getExtras().getLong("KEY_OUTLET_ID");
        mFilterHolder = new FilterHolder(getActivity(), outletId, mListState, mCheckRuleFilterList);
        // The parent fragment is cast to the enforcement listener, so a parent that does not
        // implement it throws here.
        mListHolder = new MerchandisingListHolder(outletId, mListState, (OnEnforcementChangeListener) getParentFragment());

        // The change listener is attached only when the parent implements the evaluations change
        // callback.
        if (getParentFragment() instanceof MerchEvaluationsBaseSC.OnChangeListener)
            mListHolder.setChangeListener(() ->
                    ((MerchEvaluationsBaseSC.OnChangeListener) getParentFragment())
                            .onChanged());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsRestored) {
            mListHolder.onRestore();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dialogs are dismissed before the filter, sort and search state is written for the visit
        // card.
        mListHolder.dismissDialogs(getActivity().getSupportFragmentManager());
        saveVisitFragmentState();
    }

    @Override
    protected SparseArray<JSONObject> getLastFilteringState() {
        SparseArray<JSONObject> result = new SparseArray<>();
        long oulCardId = getActivity().getIntent().getExtras().getLong("KEY_OLCARD_ID");
        // The section key joins the runtime class name, target type text, facing place id and
        // standard, for example "StandardPageFragment_T_12_5" for type text T, place 12, standard
        // 5; the save and the stored sort and search reads build the same string.
        String sectionName = String.format("%s_%s_%s_%s", this.getClass().getSimpleName(), mMerchType.toString(), mListState.mFPId, mListState.mFPStandard);
        String filterState = DbBizVisit.getActivityFiltersState(oulCardId, sectionName);

        // A null or empty stored value gives an empty result.
        if (!TextUtils.isEmpty(filterState)) {
            try {
                JSONArray activityFilters = new JSONArray(filterState);
                for (int i = 0; i < activityFilters.length(); i++) {
                    JSONObject jsonObject = activityFilters.getJSONObject(i);
                    // Each stored element holds a filter id and its JSON value; a repeated id
                    // overwrites the earlier one, and on a JSON error the entries parsed so far
                    // are kept.
                    result.put(jsonObject.getInt("id"), jsonObject.getJSONObject("value"));
                }
            } catch (JSONException ex) {

            }
        }
        return result;
    }

    private void saveVisitFragmentState() {
        // Writes only when a filter is set, a search query is present or the sort differs from the
        // default; otherwise this call stores nothing.
        if (hasFilters() || !TextUtils.isEmpty(getSearchQuery()) || (getSort() != null && getSort().mId != SortHelper.SORT_DEFAULT)) {
            try {
                JSONArray activityFilters = new JSONArray();
                SparseArray<Filter> filterList = getFiltersList();
                for (int i = 0; i < filterList.size(); i++) {
                    Filter filter = filterList.valueAt(i);
                    // Only selected filters are stored, and a filter without a value is stored
                    // with an empty JSON object.
                    if (filter.isSelected()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", filterList.keyAt(i));
                        jsonObject.put("value", filter.getFilterValue() != null ? filter.getFilterValue().getJsonValue() : new JSONObject());
                        activityFilters.put(jsonObject);
                    }
                }
                long oulCardId = getActivity().getIntent().getExtras().getLong("KEY_OLCARD_ID");
                String sectionName = String.format("%s_%s_%s_%s", this.getClass().getSimpleName(), mMerchType.toString(), mListState.mFPId, mListState.mFPStandard);
                // Sort and search come from the list state, which the sort and search callbacks
                // keep current.
                DbBizVisit.saveActivityState(oulCardId, sectionName, activityFilters.toString(), mListState.mSortModel.mId, mListState.mSearchText);
            } catch (JSONException e) {
                Log.d(TAG, "save visit activity state json error");
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Opens content items linked to this facing place and to this standard.
        if (item.getItemId() == R.id.merch_menu_action_bar_content) {
            Intent intent = new Intent(getActivity(), ContentActivity.class);
            // The first argument is the facing place id with its two facing place content types;
            // the second is the standard id, as a string, with the standards type.
            EntityArg[] mEntityKeyArray =
                    {new EntityArg(0, mListState.mFPId,
                             Integer.valueOf(ContentTypes.FacingPlaces.getValue()), Integer.valueOf(ContentTypes.GeneralFacingPlaces.getValue())),
                            new EntityArg(0, String.valueOf(mListState.mFPStandard),
                                    new Integer[]{Integer.valueOf(ContentTypes.MerchStandards.getValue())})};
            // Both arguments get the same search mode and the same three content types to check.
            mEntityKeyArray[0].setSearchMode(1);
            mEntityKeyArray[0].setEntityForCheck(
                    ContentTypes.MerchStandards.getValue(),
                    ContentTypes.FacingPlaces.getValue(),
                    ContentTypes.GeneralFacingPlaces.getValue());
            mEntityKeyArray[1].setSearchMode(1);
            mEntityKeyArray[1].setEntityForCheck(ContentTypes.MerchStandards.getValue(),
                    ContentTypes.FacingPlaces.getValue(),
                    ContentTypes.GeneralFacingPlaces.getValue());
            intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", mEntityKeyArray);
            startActivity(intent);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list state, which holds target type, facing place, sort and search, goes into the
        // bundle so onCreate can restore it.
        outState.putParcelable(BUNDLE_LIST_STATE_KEY, mListState);
        outState.putBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, mIsUplTooltipContainerOpen);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // On the first call, while no filters exist, the list is built from the stored visit state
        // against the list holder's SQL; later calls pass the existing list to the filter holder.
        // Each call also refreshes the list and the parent's filter mark.
        SparseArray<Filter> list = super.getFiltersList();
        if (!hasFilters()) {
            SparseArray<JSONObject> activityFilters = getLastFilteringState();
            list = mFilterHolder.initFiltersList(activityFilters, mListHolder.getSqlCommand());
            // When any stored filter, search, non-default sort or default filter is present, the
            // base sort and search are copied into the list state so the first load uses them.
            if (activityFilters.size() > 0 || !TextUtils.isEmpty(getSearchQuery()) || getSelectedSortId() != SortHelper.SORT_DEFAULT || mFilterHolder.hasDefaultFilter()) {
                mListState.mSortModel = getSort();
                mListState.mSearchText = !TextUtils.isEmpty(getSearchQuery()) ? getSearchQuery() : "";
            }
        } else
            mFilterHolder.setFiltersList(list);
        refreshList();
        mFilterHolder.onTargetChanged();
        updateFilterIcon(list);
        return list;
    }

    private void updateFilterIcon(SparseArray<Filter> list) {
        boolean hasFilters = false;
        for (int i = 0; i < list.size(); i++) {
            // list.get(list.keyAt(i)) yields the same filter as valueAt(i); the loop stops at the
            // first selected filter.
            if (list.get(list.keyAt(i)).isSelected()) {
                hasFilters = true;
                break;
            }
        }
        // Parent is cast to StandardFragment; only a null parent is skipped.
        StandardFragment standardFragment = (StandardFragment) getParentFragment();
        if (standardFragment != null) {
            standardFragment.setCustomFilterState(hasFilters);
        }
    }


    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        mFilterHolder.onFilterSelected(filter);
        StandardFragment standardFragment = (StandardFragment) getParentFragment();
        if (standardFragment != null) {
            // Sets the parent's filter mark from the whole filter set.
            updateFilterIcon(super.getFiltersList());
        }
        refreshList();
    }

    @Override
    public void onCheckRuleSelected(int position, DbActivityCheckRule.CheckRuleModel data) {
        // A rule whose expression fails validation leaves the current filters untouched and shows
        // an error.
        if (filterValidate(data.filterExpression, 1)) {
            // Filters are reset first so the rule's expression replaces, not adds to, the earlier
            // selection.
            mFilterHolder.resetFilters();
            mFilterHolder.onCheckRuleSelected(data);
            updateFilterIcon(super.getFiltersList());
            refreshFiltersList();
            refreshList();
        } else {
            showFilterError();
        }
    }

    @Override
    public boolean filterValidate(String filter, int ruleMode) {
        // Only rule mode 1 with a non-null expression that differs from the current rules
        // expression runs a check; everything else passes. For example, reselecting the active
        // rule returns true without running a query.
        boolean result = true;
        if (ruleMode == 1) {
            String rulesFilter = mListState.mRulesFilterExpression;
            if (filter != null) {
                if (!TextUtils.equals(filter, rulesFilter)) {
                    // The expression is spliced into the list holder's SQL at the placeholder
                    // comment; if the placeholder is absent, the SQL is checked unchanged.
                    String sqlCommand = mListHolder.getSqlCommand().replace("/*[filter_to_validate]*/", filter);
                    result = validateQuery(sqlCommand);
                }
            }
        }
        return result;
    }

    @Override
    public void onFiltersReset() {
        // The filter holder is reset and the parent's mark recomputed before the base class resets
        // its own filters.
        mFilterHolder.resetFilters();
        updateFilterIcon(super.getFiltersList());
        super.onFiltersReset();
        refreshList();
    }

    private boolean validateQuery(String fullSqlQuery) {
        return MainDbProvider.validateSql(fullSqlQuery);
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        // A new sort is stored in the shared list state and the list reloads with it.
        mListState.mSortModel = sort;
        refreshList();
    }

    @Override
    public int getSelectedSortId() {
        return mListState.mSortModel.mId;
    }

    private int getStoredSortId() {
        long oulCardId = getActivity().getIntent().getExtras().getLong("KEY_OLCARD_ID");
        String sectionName = String.format("%s_%s_%s_%s", this.getClass().getSimpleName(), mMerchType.toString(), mListState.mFPId, mListState.mFPStandard);
        int activitySortState = DbBizVisit.getActivitySortState(oulCardId, sectionName);
        // A stored -1 is replaced by the sort id 1000.
        return activitySortState == -1 ? 1000 : activitySortState;
    }

    @Override
    public void onSearchChanged(String query) {
        mListState.mSearchText = query;
        refreshList();
    }

    private String getStoredSearch() {
        long oulCardId = getActivity().getIntent().getExtras().getLong("KEY_OLCARD_ID");
        String sectionName = String.format("%s_%s_%s_%s", this.getClass().getSimpleName(), mMerchType.toString(), mListState.mFPId, mListState.mFPStandard);
        return DbBizVisit.getActivitySearchState(oulCardId, sectionName);
    }

    @Override
    public String getLastSearchQuery() {
        return mListState.mSearchText;
    }

    private void refreshList() {
        // A changed target type updates the header and rebuilds the list data; otherwise the
        // existing list data is refreshed with the current state.
        if (!mMerchType.equals(mListState.mTargetType)) {
            mMerchType = mListState.mTargetType;
            setHeaderValue();
            mListHolder.reInitListData(mListState);
        } else {
            mListHolder.refreshData(mListState);
        }
    }

    private void setHeaderValue() {
        // The subtitle string resource is parsed as HTML.
        mFragmentToolbar.setSubtitle(Html.fromHtml(getString(mFilterHolder.getHeaderResId())));
        int headerAdditionalResId = mFilterHolder.getHeaderAdditionalResId();
        // A resource id of 0 or less clears the extra header text and hides its parent container.
        mTvSubHeaderAdditional.setText(headerAdditionalResId > 0 ? getString(headerAdditionalResId).toUpperCase() : "");
        ViewGroup parent = ((ViewGroup) mTvSubHeaderAdditional.getParent());
        parent.setVisibility(headerAdditionalResId > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getFormId() {
        // Reads the arguments directly, so a restored fragment maps its form from the original
        // target type: 1 gives production, 2 equipment, anything else general.
        int targeTypeId = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            targeTypeId = arguments.getInt(EXTRA_TARGE_TYPE_ID);
        }
        switch (targeTypeId) {
            case 1:
                return FilterForms.Merchandising_Production.mFormId;
            case 2:
                return FilterForms.Merchandising_Equipment.mFormId;
            case 0:
            default:
                return FilterForms.Merchandising_General.mFormId;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // General pages use the general adapter; every other target type is handled with the
        // products and equipment adapter.
        if (mListState.mTargetType == TargetType.General && mList.getAdapter() != null) {
            int position = ((MerchGeneralCursorAdapter) mList.getAdapter()).getLastFocusedEditPosition();
            EditTextWithBackListener edt = ((MerchGeneralCursorAdapter) mList.getAdapter()).getLastFocusedEdit();
            if (position != -1) {
                // Fires only when the last edited row is off screen, for example visible rows 10
                // to 20 with row 5 edited: focus is cleared, the value saved, the selection reset
                // and the list redrawn.
                if ((view.getFirstVisiblePosition() > position || view.getLastVisiblePosition() < position)
                        && edt != null) {
                    MerchGeneralCursorAdapter adapter = ((MerchGeneralCursorAdapter) mList.getAdapter());
                    adapter.clearFocus();
                    adapter.saveLastChangedValues();
                    adapter.resetSelectedValues();
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // Same steps as the general branch, but through the products and equipment adapter's
            // own reset method.
            int position = ((MerchProducsEquipmentCursorAdapter) mList.getAdapter()).getLastFocusedEditPosition();
            EditTextWithBackListener edt = ((MerchProducsEquipmentCursorAdapter) mList.getAdapter()).getLastFocusedEdit();
            if (position != -1) {
                if ((view.getFirstVisiblePosition() > position || view.getLastVisiblePosition() < position)
                        && edt != null) {
                    MerchProducsEquipmentCursorAdapter adapter = ((MerchProducsEquipmentCursorAdapter) mList.getAdapter());
                    adapter.clearFocus();
                    adapter.saveLastChangedValues();
                    adapter.onResetSelectedValues();
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Clears the adapter's selected values, using the adapter type that matches the current target
     * type.
     */
    public void resetLastSelectedValues() {
        if (mListState.mTargetType == TargetType.General)
            ((MerchGeneralCursorAdapter) mList.getAdapter()).resetSelectedValues();
        else
            ((MerchProducsEquipmentCursorAdapter) mList.getAdapter()).onResetSelectedValues();
    }

    /**
     * Wraps initListFragment in a DelayedAction and keeps the Action0 that the wrapper returns.
     */
    private final Action0 mUpdateListAction = (Action0) (new DelayedAction<>((Action0) this::initListFragment)).getAction();
}
