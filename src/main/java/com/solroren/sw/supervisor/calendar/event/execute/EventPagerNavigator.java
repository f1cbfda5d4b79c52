/*
 * Builds the ordered set of pages for an event's pager as fragment classes, with parallel lists of
 * titles, icons and, for a live session, activity names, so an adapter can ask by position for a
 * tag, title, icon or new fragment. The no-argument constructor walks the current session's
 * activities in order, maps each activity name through a static table to a fragment class, and
 * keeps the page only when hasDataForActivity accepts it. The review constructor instead tests
 * every table entry against one review activity id. Both constructors reset DistributionFragment's
 * static scroll position and compute the outlet flag before building pages, because most data
 * checks read that flag. Titles and icons are derived from the finished page list, one per page,
 * so all lists share the same positions.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Activity;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.SessionDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.alt_classification.AltClassificationFragment;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;
import com.solroren.sw.general.outlets_task.tasks_list.EventTasksListFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.distribution.DistributionFragment;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;
import com.solroren.sw.supervisor.inventorization.InventorizationFragment;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.investment.InvestmentFragment;
import com.solroren.sw.supervisor.investment.db.DbInvestment;
import com.solroren.sw.supervisor.outlet_inventorization.OutletInventorizationFragment;
import com.solroren.sw.supervisor.pos.PosListFragment;
import com.solroren.sw.supervisor.presentation.PresentationFragment;
import com.solroren.sw.supervisor.presentation.db.DbPresentation;
import com.solroren.sw.supervisor.questionnaire.QuestionnaireList;
import com.solroren.sw.supervisor.warehouse.repairs.WarehousePosRepairsFragment;
import com.solroren.sw.supervisor.warehouse.repairs.db.DbWarehousePosEquipment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * helper class for event's Pager Fragment
 * <p/>
 * responsible for creating pages for pager view
 * and mapping one-to-one {main module - >(string_tag, string_title)}
 */

public class EventPagerNavigator {
    /**
     * Activity names as stored for the session; they are the keys of ALL_PAGES_MAP and the values
     * recorded in mPageListActivityId.
     */
    public static final String PAGE_INVESTMENT = "svm_Investment";
    public static final String PAGE_DISTRIBUTION = "svm_Distribution";
    public static final String PAGE_TASK = "svm_Task";
    public static final String PAGE_PRESENTATION = "svm_Presentation";
    public static final String PAGE_QUESTIONNAIRE = "svm_Questionnaire";
    public static final String PAGE_WAREHOUSE_POS_INVENTORY = "svm_WarehousePosInventory";
    public static final String PAGE_OUTLET_POS_INVENTORY = "svm_POSOutletInventory";
    public static final String PAGE_EQUIPMENT = "svm_POSEquipment";
    public static final String PAGE_WAREHOUSE_POS_REPAIRS = "svm_POSRepairInWarehouse";
    public static final String PAGE_ALTERNATIVE_CLASSIFICATION = "svm_AltClassification";

    public static final int PAGE_HIDDEN = -1;

    /**
     * True when DbEvent.getOutletForActivity() returns anything other than 0; most pages are
     * refused in both data checks when it is false.
     */
    private boolean mHasOutlet;

    /**
     * Pager position is the index into this list, and mPageListTitle and mPageListIcon use the
     * same indexing.
     */
    private List<Class<? extends Fragment>> mPageList;
    private List<String> mPageListTitle;
    private List<Integer> mPageListIcon;
    /**
     * Activity name per page, parallel to mPageList. Only createPageList fills it, so after the
     * review constructor it stays null, which is why its getters check for null.
     */
    private List<String> mPageListActivityId;

    /**
     * Maps each of the ten activity names to the fragment class that shows it. It is a HashMap, so
     * walking its keys gives no defined order.
     */
    private static HashMap<String, Class<? extends Fragment>> ALL_PAGES_MAP = new HashMap<String, Class<? extends Fragment>>();

    static {
        ALL_PAGES_MAP.put(PAGE_INVESTMENT, InvestmentFragment.class); // Investment
        ALL_PAGES_MAP.put(PAGE_DISTRIBUTION, DistributionFragment.class);     // Distribution
        ALL_PAGES_MAP.put(PAGE_TASK, EventTasksListFragment.class);           // Tasks
        ALL_PAGES_MAP.put(PAGE_PRESENTATION, PresentationFragment.class);     // Presentation
        ALL_PAGES_MAP.put(PAGE_QUESTIONNAIRE, QuestionnaireList.class);       // Questionnaire
        ALL_PAGES_MAP.put(PAGE_WAREHOUSE_POS_INVENTORY, InventorizationFragment.class); // Wh Pos Inventory
        ALL_PAGES_MAP.put(PAGE_OUTLET_POS_INVENTORY, OutletInventorizationFragment.class); // Outlet POS Inventory
        ALL_PAGES_MAP.put(PAGE_EQUIPMENT, PosListFragment.class);               // POS Equipment
        ALL_PAGES_MAP.put(PAGE_WAREHOUSE_POS_REPAIRS, WarehousePosRepairsFragment.class);  // WH Pos Repairs
        ALL_PAGES_MAP.put(PAGE_ALTERNATIVE_CLASSIFICATION, AltClassificationFragment.class); // Additional Classification
    }

    /**
     * Session mode: pages follow the order of the current session's activities.
     */
    public EventPagerNavigator() {
        // Clears the static scroll position held on DistributionFragment before any page is built.
        DistributionFragment.mListViewScrollPos = null;
        // Must be set before createPageList runs, because hasDataForActivity reads it for most
        // page types.
        mHasOutlet = DbEvent.getOutletForActivity() != 0;
        mPageList = createPageList();
        initTitleAndIcon();
    }

    /**
     * Review mode: every known page is tested for review data under reviewActId.
     * mPageListActivityId is never filled, so getPageActivityId returns "" and
     * getPagePosition(String) returns -1.
     */
    public EventPagerNavigator(String reviewActId) {
        DistributionFragment.mListViewScrollPos = null;
        mHasOutlet = DbEvent.getOutletForActivity() != 0;
        mPageList = createReviewPageList(reviewActId);
        initTitleAndIcon();
    }

    /**
     * Both lists are computed from mPageList, so this must run after the page list is assigned.
     */
    private void initTitleAndIcon() {
        mPageListTitle = createPageListTitle();
        mPageListIcon = createPageListIcon();
    }


    /**
     * Get the module's codified name by its position in pager
     *
     * @param position position in pager
     * @return codified name by position
     */
    public String getPageTag(int position) {
        // The tag is the fragment class's simple name, not the activity name; a page built from
        // "svm_Investment" is tagged "InvestmentFragment".
        return mPageList.get(position).getSimpleName();
    }

    /**
     * Get the module's title by it's position in pager
     *
     * @param position position in pager
     * @return title
     */
    public CharSequence getPageTitle(int position) {
        return mPageListTitle.get(position);
    }

    /**
     * Get the module's act_id by it's position in pager
     *
     * @param position position in pager
     * @return activity id
     */
    public String getPageActivityId(int position) {
        // A null or empty list, as in review mode, yields "" for any position; with a filled list
        // an out-of-range position still throws.
        if(mPageListActivityId!=null && !mPageListActivityId.isEmpty()) {
            return mPageListActivityId.get(position);
        }else{
            return "";
        }
    }

    /**
     * @return pageList correspondence activity id
     */
    public List<String> getPageActivityIdList() {
        // Returns the stored list itself when present; a fresh empty list stands in for null.
        return mPageListActivityId == null ? new ArrayList<>() : mPageListActivityId;
    }


    /**
     * Get the module's icon by it's position in pager
     *
     * @param position position in pager
     * @return drawable for icon
     */
    public int getPageIcon(int position) {
        return mPageListIcon.get(position);
    }


    /**
     * Create fragment for page according to
     * it's position in pager
     *
     * @param position position in pager
     * @return created fragment
     */
    public Fragment createPageFragment(int position) {
        // The fragment is created reflectively through its public no-argument constructor. Any
        // exception, an out-of-range position included, is swallowed and null is returned, so
        // callers must cope with null.
        Fragment fragment = null;
        try {
            fragment = mPageList.get(position).newInstance();
            // Only the warehouse inventory fragment is told its own pager position.
            if (fragment instanceof InventorizationFragment) {
                ((InventorizationFragment) fragment).setEventPosition(position);
            }
        } catch (Exception e) {
            //DO NOTHING
        }
        return fragment;
    }


    /**
     * @return number of pages for this pager
     */
    public int getCount() {
        return mPageList.size();
    }

    /**
     * @param clazz class of the view page
     * @return position in pager
     */
    public int getPagePosition(Class<? extends Fragment> clazz) {
        // Classes are compared by identity. The first matching index is returned, or -1 when the
        // class is not among this pager's pages.
        for (Class<? extends Fragment> classFragment : mPageList) {
            if (classFragment == clazz) {
                return mPageList.indexOf(classFragment);
            }
        }
        return -1;
    }

    /**
     * @param activityId activity id of the view page
     * @return position in pager
     */
    public int getPagePosition(String activityId) {
        // Going through getPageActivityIdList makes a null list behave as empty, so review mode
        // returns -1 without dereferencing the null field.
        for (String tempActivityId : getPageActivityIdList()) {
            if (tempActivityId.equals(activityId)) {
                return mPageListActivityId.indexOf(tempActivityId);
            }
        }
        return -1;
    }


    /**
     * Create page list for pager instance
     * according to the activities of the current session
     *
     * @return ordered list of pages
     */
    private ArrayList<Class<? extends Fragment>> createPageList() {

        ArrayList<Class<? extends Fragment>> listPages = new ArrayList<>();
        // Reset here so the activity names are rebuilt alongside the page list.
        mPageListActivityId = new ArrayList<>();
        // Only activities of the current session are considered, in the order the DAO returns
        // them.
        List<Activity> activities = SessionDao.get().getActivitiesForCurrentSession(0);

        for (Activity activity : activities) {
            // An activity name without a table entry gives null and is skipped.
            Class<? extends Fragment> fragmentClass = ALL_PAGES_MAP.get(activity.mActName);
            // A page and its activity name are added together, keeping both lists aligned. If the
            // session lists the same name twice and both checks pass, the page appears twice.
            if (fragmentClass != null && hasDataForActivity(fragmentClass)) {
                listPages.add(fragmentClass);
                mPageListActivityId.add(activity.mActName);
            }
        }

        return listPages;
    }

    private ArrayList<Class<? extends Fragment>> createReviewPageList(String reviewActId) {

        ArrayList<Class<? extends Fragment>> listPages = new ArrayList<>();
        // Page order here follows HashMap iteration, not session order, and may differ from a
        // session-mode pager.
        for (String pagesMap : ALL_PAGES_MAP.keySet()) {
            Class<? extends Fragment> fragmentClass = ALL_PAGES_MAP.get(pagesMap);
            // The null test never fails, since the value comes from one of the map's own keys.
            if (fragmentClass != null && hasReviewDataForActivity(fragmentClass, reviewActId)) {
                listPages.add(fragmentClass);
            }
        }

        return listPages;
    }


    /**
     * collect localized string for page titles
     *
     * @return {@List} filled with titles of pages
     * placed in the order defined by this object
     */
    private List<String> createPageListTitle() {
        int titleIndex = 0;
        // titleIndex always equals titles.size() when used, so each add(index, value) appends.
        // Every class in ALL_PAGES_MAP has a branch, so each page gets exactly one title at its
        // own position.
        List<String> titles = new ArrayList<>(mPageList.size());
        // Titles are resolved from the application context, so they follow the app's current
        // locale.
        Context appContext = SalesWorksApplication.getContext();

        for (Class<? extends Fragment> pageClass : mPageList) {
            if (pageClass == InvestmentFragment.class) { // Investment
                titles.add(titleIndex++, appContext.getString(R.string.svm_event_execution_title_investment));
            } else if (pageClass == DistributionFragment.class) { // Distribution
                titles.add(titleIndex++, appContext.getString(R.string.svm_event_execution_title_distribution));
            } else if (pageClass == EventTasksListFragment.class) { // Tasks
                titles.add(titleIndex++, appContext.getString(R.string.svm_event_execution_title_tasks));
            } else if (pageClass == PresentationFragment.class) { // Presentation
                titles.add(titleIndex++, appContext.getString(R.string.svm_event_execution_title_presentation));
            } else if (pageClass == QuestionnaireList.class) { // Questionnaire
                titles.add(titleIndex++, appContext.getString(R.string.svm_event_execution_title_questionnaire));
            } else if (pageClass == InventorizationFragment.class) { // Warehouse POS Inventory
                titles.add(titleIndex++, appContext.getString(R.string.label_mk_inventorization_title));
            } else if (pageClass == WarehousePosRepairsFragment.class) { // Warehouse POS Repairs
                titles.add(titleIndex++, appContext.getString(R.string.warehouse_repairs_event_title));
            } else if (pageClass == OutletInventorizationFragment.class) { // Outlet POS Inventory
                titles.add(titleIndex++, appContext.getString(R.string.svm_event_execution_title_inventorization));
            } else if (pageClass == PosListFragment.class) { // POS Equipment
                titles.add(titleIndex++, appContext.getString(R.string.svm_event_execution_title_equipment));
            } else if (pageClass == AltClassificationFragment.class) {  // Alternative Classification
                titles.add(titleIndex++, appContext.getResources().getString(R.string.label_alt_classification_title));
            }
        }

        return titles;
    }


    /**
     * resolve integer constants for icons according to
     * constants defined in this class
     *
     * @return {@List} of integer constants for icons
     * placed in the order defined by this object
     */
    private List<Integer> createPageListIcon() {
        // Same append pattern as the titles: one icon per page, at the page's own index.
        int iconIndex = 0;
        List<Integer> icons = new ArrayList<>(mPageList.size());
        for (Class<? extends Fragment> pageClass : mPageList) {
            if (pageClass == InvestmentFragment.class) { // Investment
                icons.add(iconIndex++, R.drawable._ic_investment_header);
            } else if (pageClass == DistributionFragment.class) { // Distribution
                icons.add(iconIndex++, R.drawable._ic_distribution_header);
            } else if (pageClass == EventTasksListFragment.class) { // Tasks
                icons.add(iconIndex++, R.drawable._ic_tasks_for_tt_header);
            } else if (pageClass == PresentationFragment.class) { // Presentation
                icons.add(iconIndex++, R.drawable._ic_presentation_header);
            } else if (pageClass == QuestionnaireList.class) { // Questionnaire
                icons.add(iconIndex++, R.drawable._ic_questionnaire_header);
            } else if (pageClass == InventorizationFragment.class) { // Warehouse POS Inventory
                icons.add(iconIndex++, R.drawable._ic_inventory_header);
            } else if (pageClass == WarehousePosRepairsFragment.class) { // Warehouse POS Repairs
                icons.add(iconIndex++, R.drawable._ic_local_pos_header);
            } else if (pageClass == PosListFragment.class) {// POS Equipment
                icons.add(iconIndex++, R.drawable._ic_equipment_header);
            } else if (pageClass == OutletInventorizationFragment.class) { // Outlet POS Inventory
                // Outlet inventory reuses the warehouse inventory icon.
                icons.add(iconIndex++, R.drawable._ic_inventory_header);
            } else if (pageClass == AltClassificationFragment.class) {  // Alternative Classification
                icons.add(iconIndex++, R.drawable._ic_classification_header);
            }
        }
        return icons;
    }


    /**
     * Sends the review check to the data class that matches the page. The outlet inventory page
     * uses a different DbInventorization class from the warehouse one. In review mode only
     * alternative classification also needs an outlet, and any class without a branch returns
     * false.
     */
    private boolean hasReviewDataForActivity(Class<? extends Fragment> clazz, String reviewActivityId) {
        if (clazz == InvestmentFragment.class) {         // Investment
            return DbInvestment.hasReviewDataForActivity(reviewActivityId);
        } else if (clazz == DistributionFragment.class) { // Distribution
            return DbDistribution.hasReviewDataForActivity(reviewActivityId);
        } else if (clazz == EventTasksListFragment.class) {
            return DbOutletTasks.hasReviewDataForActivity(reviewActivityId);
        } else if (clazz == PresentationFragment.class) { // Presentation
            return DbPresentation.hasReviewDataForActivity(reviewActivityId);
        } else if (clazz == QuestionnaireList.class) {     // Questionnaire
            return DbQuestionnaireList.hasReviewDataForActivity(reviewActivityId);
        } else if (clazz == InventorizationFragment.class) { // Warehouse POS Inventory
            return DbInventorization.hasReviewDataForActivity(reviewActivityId);
        } else if (clazz == WarehousePosRepairsFragment.class) { // Warehouse POS Repairs
            return DbWarehousePosEquipment.hasReviewDataForActivity(reviewActivityId);
        } else if (clazz == OutletInventorizationFragment.class) { // Outlet POS Inventory
            // Written out in full because the imported DbInventorization is the warehouse class
            // with the same simple name.
            return com.solroren.sw.general.outlet_inventorization.db.DbInventorization.hasReviewDataForActivity(reviewActivityId);
        } else if (clazz == PosListFragment.class) {         // POS Equipment
            return DbPosEquipment.hasReviewDataForActivity(reviewActivityId);
        } else if (clazz == AltClassificationFragment.class) { // Alt Classification
            return mHasOutlet && DbAltClassification.hasReviewDataForActivity(reviewActivityId);
        }
        return false;
    }


    /**
     * @return whether there is any data for the relevant fragment in this act
     */
    private boolean hasDataForActivity(Class<? extends Fragment> clazz) {

        // Presentation, warehouse inventory and warehouse repairs depend only on their data. Every
        // other page also requires an outlet.
        if (clazz == InvestmentFragment.class)
        {
            return mHasOutlet && DbInvestment.hasDataForActivity();

        } else if (clazz == DistributionFragment.class)
        {
            return mHasOutlet && DbDistribution.hasDataForActivity();

        } else if (clazz == EventTasksListFragment.class)// task_lists
        {
            return mHasOutlet && DbOutletTasks.hasDataForActivity();

        } else if (clazz == PresentationFragment.class)
        {
            return DbPresentation.hasDataForActivity();

        } else if (clazz == QuestionnaireList.class) //question_lists
        {
            return mHasOutlet && DbQuestionnaireList.hasDataForActivity();

        } else if (clazz == InventorizationFragment.class) { //inventorization
            return DbInventorization.hasDataForActivity();

        } else if (clazz == WarehousePosRepairsFragment.class) {
            return DbWarehousePosEquipment.hasDataForActivity();

        } else if (clazz == PosListFragment.class) { //POS equipment_types
            if (!mHasOutlet)
                return false;

            // Any POS classification type other than 2 shows the equipment page without checking
            // data. With type 2 the apply-changes flag decides: type 1 gives true, type 2 with the
            // flag false hides the page.
            if (Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() != 2)
                return true;

            return Preferences.getObj().B_APPLY_POS_CHANGES.get();

        } else if (clazz == OutletInventorizationFragment.class) { //outlet inventorization
            if (!mHasOutlet)
                return false;

            // Uses the outlet inventorization data class, not the warehouse DbInventorization.
            return com.solroren.sw.general.outlet_inventorization.db.DbInventorization.hasDataForActivity();
        } else if (clazz == AltClassificationFragment.class) { // Additional Outlet Classification
            if (mHasOutlet) {
                // Shown according to a user preference, not stored data.
                return UserPrefs.getObj().SHOW_ADDITIONAL_OUTLET_CLASSIFICATION.get();
            } else {
                return false;
            }
        } else {
            // Reached only for classes outside ALL_PAGES_MAP, since every mapped class has its own
            // branch.
            return false;
        }
    }
}
