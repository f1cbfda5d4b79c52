/*
 * Hosts a merchandising standard screen as a tabbed pager, with one page per enabled target type
 * for a facing place and standard taken from the activity intent. onCreate reads the intent extras
 * and may prefill results. onCreateView sets up the required-evaluation controller, loads the
 * enabled pages and builds PagesAdapter, which creates StandardPageFragment instances and caches
 * them by position. Toolbar sort, search and filter events, and check-rule selections, are
 * forwarded to the cached fragment for the current position. Back navigation is blocked first by
 * missing evaluations and then by a missing after-visit photo. Tab titles show a
 * remaining-evaluation count that is refreshed when enforcement changes.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.CheckMerchPhotoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.merchendising.db.DbMerchandisingStandards;
import com.solroren.sw.SWE.visit.navigation.merchendising.db.DbMerchendising;
import com.solroren.sw.SWE.visit.navigation.merchendising.enforcement.OnEnforcementChangeListener;
import com.solroren.sw.SWE.visit.navigation.merchendising.enforcement.RequiredEvalPhotoController;
import com.solroren.sw.SWE.visit.navigation.merchendising.enforcement.RequiredStandartParams;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.db.DbMerchFilters;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.content.MerchContentActivity;
import com.solroren.sw.SWE.visit.navigation.merchendising.utils.MerchandisingUtils;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.general.report.ReportEnvironmentHelper;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportEnvironmentCallback;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.HashSet;
import java.util.List;

public class StandardFragment extends BizFragment implements OnEnforcementChangeListener, 
        ViewPager.OnPageChangeListener {

    /**
     * These keys are read from the host activity's intent in onCreate, not from fragment
     * arguments, so callers must put them on the Intent that starts the activity.
     */
    public static final String EXTRA_STANDARD_ID =
            "MerchendisingFragment.STANDARD_ID";
    public static final String EXTRA_STANDARD_IS_REQUIRED =
            "MerchendisingFragment.STANDARD_IS_REQUIRED";
    public static final String EXTRA_FACING_PLACE_TYPE =
            "MerchendisingFragment.FACING_PLACE_TYPE";
    public static final String EXTRA_FACING_PLACE_ID =
            "MerchendisingFragment.FACING_PLACE_ID";

    /**
     * Bundle key that records whether the photo reminder was visible, so onCreateView can show it
     * again after recreation.
     */
    private static final String KEY_DIALOG_SHOWING = "KeyDialogShowing";

    /**
     * Facing place and standard identity; these stay null, 0 or false when the intent has no
     * extras, and they are passed on to the controller, adapter and database queries.
     */
    private String mFpId;
    private int mStandardId;
    private boolean mStdIsRequired;
    private String mFpTypeId;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private PagesAdapter mPagerAdapter;
    /**
     * Created eagerly but only usable after init in onCreateView; checkForEvaluations and
     * onEnforcementChange rely on that call having happened.
     */
    private RequiredEvalPhotoController mRequiredControllerHolder =
            new RequiredEvalPhotoController();
    /**
     * Registered in onResume and unregistered in onPause, so the report environment is supplied
     * only while this screen is in the foreground.
     */
    private ReportEnvironmentCallback mReportCallback = new ReportsCallback();

    /**
     * True when the fragment was recreated from saved state; it suppresses the restored-data toast
     * and allows the reminder dialog to be shown again.
     */
    private boolean mIsRestored;
    private Menu mOptionsMenu;
    /**
     * Enabled pages in tab order: index i is the pager position, and filterIntId holds the
     * TargetType id used to map check rules and titles to pages.
     */
    private List<ListItemValueModel> mPageListTypes;
    /**
     * Kept so it can be dismissed in onDestroy and its visibility saved in onSaveInstanceState.
     */
    private AlertDialog mRemindPhotoDialog;

    /**
     * Passed to checkEvaluationEnforcement; nothing in this class assigns it after initialization.
     */
    private TargetType mMerchType = TargetType.General;
    /**
     * Position shown before the latest page change; onPageSelected uses it to reset that page's
     * selection before updating it.
     */
    private int mLastPagePosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUseNavigationDrawer = false;
        mShowNavigationBack = true;
        mIsRestored = savedInstanceState != null;

        Bundle arguments = getActivity().getIntent().getExtras();
        if (arguments != null) {
            mFpTypeId = arguments.getString(EXTRA_FACING_PLACE_TYPE);
            mFpId = arguments.getString(EXTRA_FACING_PLACE_ID);
            mStandardId = arguments.getInt(EXTRA_STANDARD_ID);
            mStdIsRequired = arguments.getBoolean(EXTRA_STANDARD_IS_REQUIRED);
        }
        // Prefill from the last visit runs only when the preference is on and the visit mode is
        // not 2; the toast appears only when the database call reports that it filled data.
        if (UserPrefs.getObj().FILL_MERCHANDISING_WITH_DATA_FROM_LAST_VISIT.get() && getVisitMode() != BizVisit.VISIT_MODE_EDIT)
            if (DbMerchendising.fillMerchWithDataFromLastVisit(getOutletId(), mFpId, mStandardId))
                Toast.makeText(getActivity(), R.string.msg_fill_data_from_last_visit, Toast.LENGTH_LONG).show();

        // In visit mode 1 the hibernated data is loaded after any last-visit prefill, so it is
        // applied last.
        if (getVisitMode() == BizVisit.VISIT_MODE_NEW)
            DbMerchendising.fillMerchWithDataFromHibernation();

        Logger.log(Event.MerchendisingPager, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.log(Event.MerchendisingPager, Activity.Open);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the fragment, and clearing the
        // field drops the reference.
        if (mRemindPhotoDialog != null) {
            mRemindPhotoDialog.dismiss();
            mRemindPhotoDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the visibility flag is saved; onCreateView rebuilds a new dialog from it.
        boolean isDialogShowing = mRemindPhotoDialog != null &&
                mRemindPhotoDialog.isShowing();
        outState.putBoolean(KEY_DIALOG_SHOWING, isDialogShowing);
    }

    @Override
    public void onCheckRuleSelected(int rowId, DbActivityCheckRule.CheckRuleModel checkRuleModel) {
        //select page and refresh content
        int position = getPagePositionByFormFilterId(checkRuleModel.formFilter);

        //select required page
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }

        StandardPageFragment pageFragment = (StandardPageFragment) mPagerAdapter
                .getItemByPosition(position);
        pageFragment.onCheckRuleSelected(rowId, checkRuleModel);
        refreshFiltersList();
    }

    /**
     * Linear search over the enabled pages that falls back to position 0 when no page has the
     * target type, for example a Products rule when the products page is not enabled.
     */
    private int getPagePositionByFormFilterId(int formFilterId) {
        int targetTypeId = getTargetTypeIdFromFormFilterId(formFilterId);

        int position = 0;
        for (int i = 0; i < mPageListTypes.size(); i++) {
            if (mPageListTypes.get(i).filterIntId == targetTypeId) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Only the production and equipment forms map to specific types; every other form id is
     * treated as General.
     */
    private int getTargetTypeIdFromFormFilterId(int formFilterId) {
        int targetTypeId = TargetType.General.getId();

        if (formFilterId == FilterForms.Merchandising_Production.mFormId) {
            targetTypeId = TargetType.Products.getId();
        } else if (formFilterId == FilterForms.Merchandising_Equipment.mFormId) {
            targetTypeId = TargetType.Pos.getId();
        }
        return targetTypeId;
    }

    @Override
    public void onPageSelected(int newPosition) {
        // Clears the selection on the page being left before mLastPagePosition moves to the new
        // page.
        Logger.log(Event.MerchendisingPage, Activity.Open);

        StandardPageFragment pageFragment = (StandardPageFragment) mPagerAdapter
                .getItemByPosition(mLastPagePosition);
        if (pageFragment != null) {
            pageFragment.resetLastSelectedValues();
        }

        mLastPagePosition = newPosition;

        // Hides the soft keyboard so that input opened from a field on the previous page does not
        // stay on screen.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Ignore
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Ignore
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentLayout,
            Bundle savedInstance) {
        // The title goes through the field-name customizer, so a customized label can replace the
        // default merchandising title.
        mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_merchandising_title,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        // Inflated without a parent and then added to contentLayout by hand.
        View rootView = inflater.inflate(R.layout.frg_merchendising_standard, null);

        mViewPager = (ViewPager) rootView.findViewById(R.id.merchandising_standard_pager);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.merchandising_standard_tabs);

        contentLayout.addView(rootView);

        // The controller has to be initialized with standard, facing place and outlet before it
        // gets a listener and before any enforcement check runs.
        mRequiredControllerHolder.init(String.valueOf(mStandardId), mFpId, getOutletId());
        mRequiredControllerHolder.setOnEnforcementChangeListener(this);

        List<ListItemValueModel> listItem = DbMerchFilters.getEnabledPages(mFpId, mStandardId).getItems();

        // The adapter and the tabs are created only when at least one page is enabled;
        // mPageListTypes is assigned only in this case.
        if (listItem.size() > 0) {
            mPageListTypes = listItem;
            mPagerAdapter = new PagesAdapter(getActivity(),
                    getChildFragmentManager(),
                    mPageListTypes,
                    mFpTypeId,
                    mFpId,
                    mStandardId,
                    mCheckRuleListBundle);
            mViewPager.setAdapter(mPagerAdapter);

            mTabLayout.setupWithViewPager(mViewPager);
        }
        mViewPager.addOnPageChangeListener(this);

        // mIsRestored is tested first, so the bundle flag is read only after a recreation.
        if (mIsRestored && savedInstance.getBoolean(KEY_DIALOG_SHOWING)) {
            showForcePhotoAlert();
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.merch_standard_overflow_toobar_menu, menu);
        // Stored before changeMenuItemState, which reads mOptionsMenu.
        mOptionsMenu = menu;

        changeMenuItemState();
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();

        Reports.registerCallback(mReportCallback);        
        // Shows the toast on a fresh open when hibernated results exist; it is skipped after
        // recreation.
        if (!mIsRestored && MerchResultsData.hasHiberData()) {
            Toast.makeText(getActivity(), R.string.msg_merchandising_data_restored, Toast.LENGTH_SHORT).show();
        }     
    }

    @Override
    public void onPause() {
        super.onPause();
        Reports.unregisterCallback(mReportCallback);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.merch_menu_action_bar_content) {            
            final Intent intent = new Intent(getActivity(), ContentActivity.class);
                       
        	// The content screen gets two entities: the facing place as parent, typed as a facing
        	// place or a general facing place, and the standard as child. Both use search mode 1
        	// and the same three check types, and they are passed together as an array.
        	EntityArg fpParentArg = new EntityArg(0,
                    mFpId,
                    Integer.valueOf(ContentTypes.FacingPlaces.getValue()),
                    Integer.valueOf(ContentTypes.GeneralFacingPlaces.getValue()));
        	EntityArg fpChildArg = new EntityArg(0,
        	        String.valueOf(mStandardId),
        	        new Integer[]{Integer.valueOf(ContentTypes.MerchStandards.getValue())});
        	
        	fpParentArg.setSearchMode(1);
        	fpParentArg.setEntityForCheck(
        	        ContentTypes.MerchStandards.getValue(),
        	        ContentTypes.FacingPlaces.getValue(),
        	        ContentTypes.GeneralFacingPlaces.getValue());
        	fpChildArg.setSearchMode(1);
        	fpChildArg.setEntityForCheck(
        	        ContentTypes.MerchStandards.getValue(),
        	        ContentTypes.FacingPlaces.getValue(),
        	        ContentTypes.GeneralFacingPlaces.getValue());
        	
        	intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", new EntityArg[] { fpParentArg, fpChildArg });
            startActivity(intent);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    /**
     * The base class handles the event first, and then the fragment at the current pager position
     * gets it through the adapter's cache.
     */
    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        ((ToolbarFragment) mPagerAdapter.getItemByPosition(mViewPager.getCurrentItem())).onSortChanged(sortModel);
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        ((ToolbarFragment) mPagerAdapter.getItemByPosition(mViewPager.getCurrentItem())).onSearchChanged(query);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        ((ToolbarFragment) mPagerAdapter.getItemByPosition(mViewPager.getCurrentItem())).onFilterSelected(filter);
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        ((ToolbarFragment) mPagerAdapter.getItemByPosition(mViewPager.getCurrentItem())).onFiltersReset();
    }

    @Override
    protected int getSelectedSortId() {
        // The sort id and search query come from the visible page, so the toolbar reflects that
        // page's own state.
        return ((StandardPageFragment) mPagerAdapter.getItemByPosition(mViewPager.getCurrentItem())).getSelectedSortId();
    }

    @Override
    protected String getLastSearchQuery() {
        return ((StandardPageFragment) mPagerAdapter.getItemByPosition(mViewPager.getCurrentItem())).getLastSearchQuery();
    }

    private void changeMenuItemState() {
        // In SalesWorks mode the content action is removed; in other modes MerchandisingUtils sets
        // its state from the facing place and the standard.
        if (Preferences.getObj().getMMMode() != MobileModuleMode.SalesWorks) {
                MerchandisingUtils.changeMenuItemState(
                mOptionsMenu,
                R.id.merch_menu_action_bar_content,
                mFpId,
                String.valueOf(mStandardId));
        } else {
            mOptionsMenu.removeItem(R.id.merch_menu_action_bar_content);
        }

    }

    @Override
    public boolean onBackPress() {
        // Returning false keeps the user on this screen. The photo check runs only when
        // evaluations are complete, so one back press shows at most one dialog.
        if (!checkForEvaluations()) { //if evaluations not filled
            return false;
        }
        if (checkForPhotoEnforce()) { //if photos not filled
            return false;
        }
        // The back event is logged only when isCheckRuleFinish reports true, but navigation goes
        // on either way.
        if (isCheckRuleFinish()) {
            Logger.log(Event.MerchendisingPager, Activity.Back);
        }
        return super.onBackPress();
    }

    private boolean checkForEvaluations() {
        //get data changed info and re-calculate enforcements
        RequiredStandartParams requiredParams = mRequiredControllerHolder
                .checkEvaluationEnforcement(mFpTypeId, mFpId, mMerchType, mStandardId);

        //check evaluations
        boolean hasEval = true;
        if (requiredParams.enforcement.hasNotCheckEvaluations) {
            hasEval = false;
            if (requiredParams.enforcement.getMoveMessageId() > 0) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.label_login_error_attention)
                        .setMessage(requiredParams.enforcement.getMoveMessageId())
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        }
        // RESULT_OK is set whenever the data changed, even when leaving is blocked, so the calling
        // activity learns of the change.
        if (requiredParams.wasChanged) {
            getActivity().setResult(android.app.Activity.RESULT_OK);
        }

        return hasEval;
    }

    /**
     * For a required standard, checks whether the photo after the visit must be taken
     * and is still missing; if so, shows the reminder dialog.
     */
    private boolean checkForPhotoEnforce() {
        // True means leaving is blocked. A standard that is not required, or a disabled photo
        // preference, never blocks.
        boolean shouldExit = false;

        if (mStdIsRequired) {
            boolean isUseSetting = UserPrefs.getObj().SHOW_PHOTOS_ON_MERCHANDISING_DISPLAY.get();
            if (!isUseSetting) {
                shouldExit = false;
            } else {
                // Blocks only when an after-visit photo is required for the facing place and no
                // after content exists yet.
                CheckMerchPhotoModel requiredPhoto = DbMerchendising.checkMerchPhoto(mFpId);
                // take picture is enabled and picture is not taken after Merch page
                if (requiredPhoto.isAfterVisitRequired() && !requiredPhoto.hasAfterContent()) {
                    showForcePhotoAlert();
                    shouldExit = true;
                }
            }
        }
        return shouldExit;
    }

    private void showForcePhotoAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.msq_merchandising_warning_force_make_photo_after_visit);

        // The only button opens the photo content screen for this visit's OL card and facing place
        // with content type 1.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            Intent intent = new Intent(getActivity(), MerchContentActivity.class);
            intent.putExtra("KEY_OLCARD_ID", getBizModel()
                    .getVisit().getOlCardId());
            intent.putExtra("FpId", mFpId);
            intent.putExtra("ContentType", 1);
            startActivity(intent);
        });

        // Kept in a field so onDestroy can dismiss it and onSaveInstanceState can check whether it
        // is showing.
        mRemindPhotoDialog = builder.create();

        mRemindPhotoDialog.show();
    }

    @Override
    public void onEnforcementChange(Object o) {
        //get data changed info and re-calculate enforcements
        mRequiredControllerHolder.getFPEnforcement(
                mFpTypeId,
                mFpId);

        updateRemainEvalCount();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_merchandising_title;
    }

    /**
     * Only the current tab is retitled; getPageTitle queries the remaining count again from the
     * database. getTabAt may return null, and the code checks for it.
     */
    private void updateRemainEvalCount() {
        int currentIndex = mViewPager.getCurrentItem();
        CharSequence pageTitle = mPagerAdapter.getPageTitle(currentIndex);
        TabLayout.Tab tab = mTabLayout.getTabAt(currentIndex);
        //tab can be null
        if (tab != null) {
            tab.setText(pageTitle);
        }
    }

    @Override
    public void setCustomFilterState(boolean forceToEnabled) {
        super.setCustomFilterState(forceToEnabled);
    }

    @Override
    protected int getFormId() {
        // Returns -1 so the base class gets no filter form id for this container; pages handle
        // their own filters.
        return -1;
    }

    /**
     * Supplies the visit's report environment and marks merchandising as the activity in the
     * requested report set.
     */
    private class ReportsCallback implements ReportEnvironmentCallback {

        @Override
        public void getReportEnvironment(ContentValues contentValues,
                HashSet<EReportActivity> reportEntityIdSet) {
            ReportEnvironmentHelper.fillEnvironment(contentValues, getBizModel().getVisit());

            reportEntityIdSet.add(EReportActivity.act_Merchandising);
        }
    }

    /**
     * Creates one StandardPageFragment per enabled page and caches each instance by position. The
     * cache is sized from the list at construction, so the list must not grow afterwards.
     */
    public static class PagesAdapter extends FragmentPagerAdapter {
        private Context mContext;
        private List<ListItemValueModel> mData;
        private String mFpTypeId;
        private String mFpId;
        private int mStandardId;
        private Fragment mFragments[];

        private Bundle mCheckRuleListBundle;

        public PagesAdapter(Context context, FragmentManager fm, List<ListItemValueModel> data, String fpTypeId,
                String fpId, int standardId, Bundle checkRuleListBundle) {
            super(fm);
            mContext = context;
            mData = data;
            mFpTypeId = fpTypeId;
            mFpId = fpId;
            mStandardId = standardId;
            mFragments = new Fragment[data.size()];
            mCheckRuleListBundle = checkRuleListBundle;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for an empty or missing list; getCount is 0 in that case, so the pager
            // should not ask for items.
            if (mData == null || mData.isEmpty()) {
                return null;
            }
            // Each page gets its target type id together with the shared facing place, standard
            // and check-rule bundle.
            StandardPageFragment page
                    = StandardPageFragment.newInstance(
                    mData.get(position).filterIntId,
                    mFpTypeId,
                    mFpId,
                    mStandardId,
                    mCheckRuleListBundle);
            
            mFragments[position] = page;
            return page;
        }

        /**
         * Returns null for a position whose fragment has not been created or restored yet.
         */
        public Fragment getItemByPosition(int position) {
            return mFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the fragment manager can reuse existing fragments without calling
            // getItem, so the cache is refilled here as well.
            StandardPageFragment fragment = (StandardPageFragment) super.instantiateItem(container, position);

            //keep the reference to the fragment in the array
            mFragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The label is picked by target type, and unmatched types use the general label. A
            // nonzero remaining count is appended: a count of 3 gives "label (3)", and a count of
            // 0 gives the plain label.
            int targetTypeId = mData.get(position).filterIntId;
            TargetType targetType = TargetType.fromId(targetTypeId);
            String targetName;
            switch (targetType) {
                case General:
                    targetName = mContext.getString(R.string.label_merchandising_general);
                    break;
                case Products:
                    targetName = mContext.getString(R.string.label_merchandising_product);
                    break;
                case Pos:
                    targetName = mContext.getString(R.string.label_merchandising_equipment);
                    break;
                default:
                    targetName = mContext.getString(R.string.label_merchandising_general);
            }
            // A database query on every call; tab setup and updateRemainEvalCount both call this
            // method.
            int remainEvaluationsCount = DbMerchandisingStandards.getRemainEvaluationsCount(
                    targetTypeId,
                    mFpId,
                    mStandardId);
            if (remainEvaluationsCount == 0) {
                return targetName;
            } else {
                return String.format("%s (%s)", targetName, remainEvaluationsCount);
            }
        }
    }
}
