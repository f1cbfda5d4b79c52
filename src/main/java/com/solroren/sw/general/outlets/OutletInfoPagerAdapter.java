/*
 * The tabs of the outlet card. The tab list is fixed in the constructor from the mobile module
 * mode, and mPages maps each position to a page kind. Positions therefore shift when the documents
 * tab is absent. getItem builds each tab's fragment, and instantiateItem keeps the info and
 * documents fragments so the card can reach them.
 */
package com.solroren.sw.general.outlets;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.journal.DocumentsFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the outlet card: information, the outlet's documents (sales rep only), debts,
 * payments, the last visit's questionnaires and the visit comments. Each tab gets a copy of the
 * card's bundle as its arguments.
 */
public class OutletInfoPagerAdapter extends FragmentPagerAdapter {

    /**
     * These are page kinds, not positions. Without the documents tab, debts sit at position 1, not
     * 2.
     */
    private static final int PAGE_INFO = 0;
    private static final int PAGE_DOCUMENTS = 1;
    private static final int PAGE_DEBTS = 2;
    private static final int PAGE_PAYMENTS = 3;
    private static final int PAGE_QUESTIONNAIRE = 4;
    private static final int PAGE_VISIT_COMMENTS = 5;

    private final Context mContext;
    private final long mOutletId;
    private final String mSubstituteStaffId;
    private final Bundle mArgs;
    /**
     * Position to page kind, in tab order.
     */
    private final List<Integer> mPages = new ArrayList<>();

    private OutletInfoFragment mOutletInfoFragment;
    private DocumentsFragment mDocumentsFragment;

    @SuppressWarnings("deprecation")
    public OutletInfoPagerAdapter(FragmentManager fm, Context context, long outletId, String substituteStaffId, Bundle args) {
        super(fm);
        mContext = context;
        mOutletId = outletId;
        mSubstituteStaffId = substituteStaffId;
        mArgs = args;

        mPages.add(PAGE_INFO);
        // The mode is read once here. A later change to the preference does not alter the tabs of
        // this adapter.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
            mPages.add(PAGE_DOCUMENTS);
        mPages.add(PAGE_DEBTS);
        mPages.add(PAGE_PAYMENTS);
        mPages.add(PAGE_QUESTIONNAIRE);
        mPages.add(PAGE_VISIT_COMMENTS);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Looked up by kind, so that titles and fragments follow the same order.
        switch (mPages.get(position)) {
            case PAGE_DOCUMENTS:
                // Returns early and so skips setArguments. The documents tab takes its values
                // directly: a route id of 0 when the bundle lacks one, and true for the third
                // argument when the substitute staff id is null or empty.
                return DocumentsFragment.newInstance(mOutletId,
                        mArgs.getLong(OutletInfoPagerFragment.BUNDLE_ROUTE_ID),
                        TextUtils.isEmpty(mSubstituteStaffId),
                        mArgs.getBoolean(OutletInfoPagerFragment.BUNDLE_START_FROM_VISIT));
            case PAGE_DEBTS:
                fragment = new DebtsFragment();
                break;
            case PAGE_PAYMENTS:
                fragment = new PaymentsListFragment();
                break;
            case PAGE_QUESTIONNAIRE:
                fragment = new QuestionnaireLastVisitFragment();
                break;
            case PAGE_VISIT_COMMENTS:
                fragment = new VisitCommentsListFragment();
                break;
            default:
                fragment = new OutletInfoFragment();
                break;
        }
        // Each tab gets its own copy, so a tab that changes its arguments does not affect the
        // others or the card's bundle.
        fragment.setArguments(new Bundle(mArgs));
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // After recreation the base class hands back the fragment the manager restored, without
        // calling getItem. Keeping the references here rather than in getItem covers those
        // restored fragments too.
        Object item = super.instantiateItem(container, position);
        if (item instanceof OutletInfoFragment)
            mOutletInfoFragment = (OutletInfoFragment) item;
        else if (item instanceof DocumentsFragment)
            mDocumentsFragment = (DocumentsFragment) item;
        return item;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (mPages.get(position)) {
            case PAGE_DOCUMENTS:
                return mContext.getString(R.string.label_outlet_menu_documents);
            case PAGE_DEBTS:
                return mContext.getString(R.string.label_outlet_menu_debts);
            case PAGE_PAYMENTS:
                return mContext.getString(R.string.label_outlet_menu_payments);
            case PAGE_QUESTIONNAIRE:
                return mContext.getString(R.string.label_outlet_request_menu_questionnaire);
            case PAGE_VISIT_COMMENTS:
                return mContext.getString(R.string.label_outlet_menu_visit_comments);
            default:
                // Page kinds without their own case, which is only the info page, get the outlet
                // info title.
                return mContext.getString(R.string.label_outlet_task_requisite_outlet_info_title);
        }
    }

    /**
     * Null until the info tab has been instantiated.
     */
    public OutletInfoFragment getOutletInfoFragment() {
        return mOutletInfoFragment;
    }

    public DocumentsFragment getDocumentsFragment() {
        return mDocumentsFragment;
    }
}
