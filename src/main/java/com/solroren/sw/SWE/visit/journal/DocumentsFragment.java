/*
 * Both child lists are added once to the same container and switched by show and hide rather than
 * replaced, so neither is rebuilt on a tab change. showTab is the single path that records the
 * selected tab, toggles visibility and asks the shown list to reload. The selected index is saved
 * in onSaveInstanceState and read back before the children are shown again. The documents list
 * reports its filter state through updateFilterIndicator, and the host reaches the children by tag
 * through refreshChildFragments and getJournalTemplatesVisitPrefs.
 */
package com.solroren.sw.SWE.visit.journal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.journal.documents.JournalDocumentsFragment;
import com.solroren.sw.SWE.visit.journal.templates.JournalTemplatesFragment;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * The documents tab of an outlet's card: the journal of the outlet's documents and the outlet's
 * document templates, one at a time, switched by two tabs. The documents tab shows the filter
 * icon while a journal filter is on. The templates list puts its menu on this fragment's toolbar.
 */
public class DocumentsFragment extends ToolbarFragment implements JournalDocumentsFragment.IUpdateFiltersIndicatorsListener {
    /**
     * Argument keys filled by newInstance and read in onCreateView only when the two child
     * fragments are first made.
     */
    private static final String BUNDLE_OUTLET_ID = "DocumentsFragment.BUNDLE_OUTLET_ID";
    private static final String BUNDLE_ROUTE_ID = "DocumentsFragment.BUNDLE_ROUTE_ID";
    private static final String BUNDLE_DOCUMENTS_FOR_CURRENT_USER = "DocumentsFragment.BUNDLE_DOCUMENTS_FOR_CURRENT_USER";
    private static final String BUNDLE_START_FROM_VISIT = "DocumentsFragment.BUNDLE_START_FROM_VISIT";
    /**
     * Key under which the selected tab index survives recreation.
     */
    private static final String BUNDLE_SELECTED_TAB = "DocumentsFragment.BUNDLE_SELECTED_TAB";

    private static final String TAG_DOCUMENTS = "DocumentsFragment.TAG_DOCUMENTS";
    private static final String TAG_TEMPLATES = "DocumentsFragment.TAG_TEMPLATES";

    /**
     * Tab positions: they must match the order in which onCreateView adds the tabs, since showTab
     * maps them to TAG_DOCUMENTS and TAG_TEMPLATES.
     */
    private static final int TAB_DOCUMENTS = 0;
    private static final int TAB_TEMPLATES = 1;

    private TabLayout mTabs;
    /**
     * Starts on the documents tab unless a saved state gives another index.
     */
    private int mSelectedTab = TAB_DOCUMENTS;

    public static DocumentsFragment newInstance(long outletId, long routeId, boolean isCurrentUserDocs, boolean isStartedFromVisit) {
        DocumentsFragment fragment = new DocumentsFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_OUTLET_ID, outletId);
        args.putLong(BUNDLE_ROUTE_ID, routeId);
        args.putBoolean(BUNDLE_DOCUMENTS_FOR_CURRENT_USER, isCurrentUserDocs);
        args.putBoolean(BUNDLE_START_FROM_VISIT, isStartedFromVisit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_documents, container, false);
        container.addView(view);
        mTabs = view.findViewById(R.id.frg_documents_tabs);
        mTabs.addTab(mTabs.newTab().setText(R.string.label_documents_tab_documents));
        mTabs.addTab(mTabs.newTab().setText(R.string.label_document_templates_templates));
        // A restored index overrides the default before the tabs are selected below.
        if (savedInstanceState != null) {
            mSelectedTab = savedInstanceState.getInt(BUNDLE_SELECTED_TAB);
        }

        Bundle args = getArguments();
        FragmentManager fm = getChildFragmentManager();
        JournalDocumentsFragment documents = (JournalDocumentsFragment) fm.findFragmentByTag(TAG_DOCUMENTS);
        // Only when no documents child was restored are both children created. They are added in
        // one commitNow, so both exist at once when showTab looks them up by tag; after recreation
        // the restored pair is reused as it is.
        if (documents == null) {
            documents = JournalDocumentsFragment.getInstants(args.getLong(BUNDLE_OUTLET_ID),
                    args.getBoolean(BUNDLE_DOCUMENTS_FOR_CURRENT_USER), args.getBoolean(BUNDLE_START_FROM_VISIT));
            JournalTemplatesFragment templates = JournalTemplatesFragment.getInstance(args.getLong(BUNDLE_OUTLET_ID),
                    args.getLong(BUNDLE_ROUTE_ID), true);
            fm.beginTransaction()
                    .add(R.id.frg_documents_container, documents, TAG_DOCUMENTS)
                    .add(R.id.frg_documents_container, templates, TAG_TEMPLATES)
                    .commitNow();
        }
        // Set on every view creation, a restored child included, because a listener reference is
        // not part of saved state.
        documents.setUpdateFiltersIndicatorsListener(this);

        // The tab is selected before the listener is attached, so no callback fires for it.
        // TabLayout already selects the first tab added, so selectTab(0) changes nothing; the
        // explicit showTab call makes the visibility match in every case.
        mTabs.selectTab(mTabs.getTabAt(mSelectedTab));
        showTab(mSelectedTab);
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_documents;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_SELECTED_TAB, mSelectedTab);
    }

    /**
     * Example: tab 1 shows the templates list and hides the documents list. The transaction uses
     * commitNow, so the hide and show are applied before the visibility hint below reaches the
     * shown list.
     */
    private void showTab(int tab) {
        mSelectedTab = tab;
        Fragment documents = getChildFragmentManager().findFragmentByTag(TAG_DOCUMENTS);
        Fragment templates = getChildFragmentManager().findFragmentByTag(TAG_TEMPLATES);
        getChildFragmentManager().beginTransaction()
                .show(tab == TAB_DOCUMENTS ? documents : templates)
                .hide(tab == TAB_DOCUMENTS ? templates : documents)
                .commitNow();
        // The lists reload when they are told that they are shown (once they have a view; their
        // first load is in their own onResume).
        Fragment shown = tab == TAB_DOCUMENTS ? documents : templates;
        if (shown.getView() != null) {
            shown.setUserVisibleHint(true);
        }
    }

    /**
     * Reloads the shown list, after a visit or an order ended.
     */
    public void refreshChildFragments() {
        // Only the list of mSelectedTab is told to reload; the hidden one reloads later, when
        // showTab shows it.
        Fragment shown = getChildFragmentManager().findFragmentByTag(mSelectedTab == TAB_DOCUMENTS ? TAG_DOCUMENTS : TAG_TEMPLATES);
        if (shown != null) {
            shown.setUserVisibleHint(true);
        }
    }

    /**
     * The VisitPrefs of a visit started from a template, or null.
     */
    public VisitPrefs getJournalTemplatesVisitPrefs() {
        // Null until onCreateView has added the children, and also when the templates list has no
        // prefs.
        JournalTemplatesFragment templates = (JournalTemplatesFragment) getChildFragmentManager().findFragmentByTag(TAG_TEMPLATES);
        return templates == null ? null : templates.getVisitPrefs();
    }

    @Override
    public void updateFilterIndicator(boolean isSelected) {
        // mTabs is null until the view has been created. A true value puts the filter icon on the
        // documents tab, and a null icon removes it.
        if (mTabs != null) {
            TabLayout.Tab tab = mTabs.getTabAt(TAB_DOCUMENTS);
            if (isSelected) {
                tab.setIcon(R.drawable._ic_filter_on);
            } else {
                tab.setIcon(null);
            }
        }
    }
}
