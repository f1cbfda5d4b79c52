/*
 * Shows one promo's details read from DbPromoDictionary: name, date range, mechanic, texts, up to
 * three products, supports and outlets with "show all" links, plus questionnaire and content
 * buttons. The promo id comes from the arguments or saved state in onCreate; onCreateView then
 * runs initData, which loads the model and fills a PromoDetailsViewHolder. The content button
 * depends on content readiness, checked in onStart and reInit and updated by a broadcast receiver
 * that is registered while content is not ready and unregistered in onStop. The host can switch
 * promos without recreating the fragment through onPromoSelection, which calls reInit.
 */
package com.solroren.sw.general.promo.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.questionnaire.QuestionnaireFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.promo.db.DbPromoDictionary;
import com.solroren.sw.general.promo.holder.PromoDetailsViewHolder;
import com.solroren.sw.general.promo.model.PromoDetailsModel;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PromoDetailsFragment extends ToolbarFragment implements View.OnClickListener, PromoDetailsActivity.OnPromoSelectionListener {

    /**
     * Key for the promo id in the argument bundle, the saved state and the extras sent to the
     * show-all and questionnaire screens.
     */
    final static public String TAG_PROMO_ID = "TAG_PROMO_ID";
    /**
     * Request code passed to startActivityForResult when the content screen is opened.
     */
    private static final int ACTIVITY_CODE_CONTENT = 2;
    private String mPromoId;
    private PromoDetailsModel mPromoDetailsModel;
    /**
     * Formats dates converted from Julian day numbers as two-digit day and month and four-digit
     * year. Locale.US keeps the digits the same whatever the device locale is.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    private PromoDetailsViewHolder mViewHolder;
    private View mContentButton;
    private View mContentProgress;
    /**
     * Boxed and null until onStart or reInit sets it. initContentButtons and the receiver read it,
     * so it must be set before they run.
     */
    private Boolean isReadyToUseContent;
    /**
     * Non-null only while registered. onStop unregisters it and clears it, and reInit checks it
     * for null so the same fragment never registers twice.
     */
    private ContentBroadCastReceiver mContentReceiver;

    /**
     * Creates the fragment with the promo id stored in its arguments, so the id survives
     * recreation.
     */
    public static PromoDetailsFragment getInstance(String promoId) {
        PromoDetailsFragment fragment = new PromoDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_PROMO_ID, promoId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reads the arguments first and then lets saved state override them. An id that reInit
        // switched to is written by onSaveInstanceState and wins after recreation.
        if (bundle != null && !bundle.isEmpty()) {
            mPromoId = getArguments().getString(TAG_PROMO_ID);
        }

        if (savedInstanceState != null) {
            mPromoId = savedInstanceState.getString(TAG_PROMO_ID);
        }

        // Sets toolbar fields inherited from ToolbarFragment. Inside PromoDetailsActivity the
        // fragment uses mode 2 with a back arrow and no common menu. Elsewhere it uses mode 0 with
        // the common menu.
        mUseNavigationDrawer = true;
        if (getActivity() instanceof PromoDetailsActivity) {
            mToolbarUseMode = 2;
            mShowCommonMenuToolbar = false;
            mShowNavigationBack = true;
        } else {
            mToolbarUseMode = 0;
            mShowCommonMenuToolbar = true;
            mShowNavigationBack = false;
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo_details, container, false);

        // The layout goes into mScrollContainer rather than the passed container, and initData
        // looks up its views from the scroll container's root view.
        mScrollContainer.addView(view);

        initData();
        // The title is set only in the standalone activity, from the model that initData just
        // loaded.
        if (getActivity() instanceof PromoDetailsActivity)
            getToolbarActivity().setTitle(mPromoDetailsModel.mPromoName);
    }

    @Override
    public void onStart() {
        super.onStart();
        // There are three outcomes. With no content, both the button and the progress view are
        // hidden. With content that is not ready, a receiver waits for the change broadcast and
        // leaves the button's visibility to it. With ready content, initContentButtons shows the
        // button and hides the progress view.
        if (mPromoId != null) {
            if (DbPromoDictionary.hasContent(mPromoId)) {
                isReadyToUseContent = DbPromoDictionary.isContentReadyToUse(String.valueOf(mPromoId));
                if (!isReadyToUseContent) {
                    mContentReceiver = new ContentBroadCastReceiver(this);
                    requireActivity().registerReceiver(mContentReceiver, mContentReceiver.filter);
                } else
                    initContentButtons();
            } else {
                // These views are null when initData took the empty-id branch and never looked
                // them up.
                if (mContentProgress != null && mContentButton != null) {
                    mContentProgress.setVisibility(View.GONE);
                    mContentButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart or reInit. Clearing the field lets the next
        // onStart register a fresh receiver.
        if (mContentReceiver != null) {
            requireActivity().unregisterReceiver(mContentReceiver);
            mContentReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a tablet in landscape, the standalone details activity closes itself when resumed.
        if (isLandscape() && isTablet() && getActivity() instanceof PromoDetailsActivity) {
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(TAG_PROMO_ID, mPromoId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads the model for mPromoId and binds every section. reInit calls it again, so each call
     * creates a new view holder and overwrites the texts, visibilities and listeners set before.
     */
    private void initData() {
        initCollection();
        View rootView = mScrollContainer.getRootView();
        if (rootView != null) {
            // TextUtils.isEmpty treats both null and "" as no promo. Then only the empty view is
            // shown and the content views are not looked up.
            if (TextUtils.isEmpty(mPromoId)) {
                rootView.findViewById(R.id.frg_promo_detail_empty_view).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.frg_promo_detail_empty_view).setVisibility(View.GONE);
                mViewHolder = new PromoDetailsViewHolder(rootView);
                mViewHolder.promoName.setText(mPromoDetailsModel.mPromoName);
                mViewHolder.dateFrom.setText(mDateFormat.format(JulianDay.julianDayToDate(mPromoDetailsModel.mDateFrom)));
                mViewHolder.dateTo.setText(mDateFormat.format(JulianDay.julianDayToDate(mPromoDetailsModel.mDateTo)));
                mViewHolder.mechanicName.setText(mPromoDetailsModel.getMechanicName());

                mViewHolder.activityCommentExpandable.setText(mPromoDetailsModel.getPromoDescription());
                // The activity description is visible only when this boolean preference is true.
                mViewHolder.activityCommentExpandable.setVisibility(Preferences.getObj().B_USE_INBEV_PROMO.get() ? View.VISIBLE : View.GONE);

                mViewHolder.mechanicCommentExpandable.setText(mPromoDetailsModel.getMechanicComment());

                initProductsView(mPromoDetailsModel.getPromoItemsList());
                initSupportsView();
                initQuestionnaireButton();
                mViewHolder.mOutletsContainer.setVisibility(View.VISIBLE);
                initOutletsView();

                // The content button's visibility is not set here. onStart, reInit and the
                // broadcast receiver decide it once readiness is known.
                mContentButton = rootView.findViewById(R.id.promo_content_button);
                mContentProgress = rootView.findViewById(R.id.promo_content_progress);
                mContentButton.setOnClickListener(this);
            }
        }
        // The toolbar is visible in the standalone activity or in portrait, and hidden when
        // embedded in landscape.
        initToolbarVisibility();
    }

    /**
     * labelBlockName may be null, as for outlets, which have no label. The other views must be
     * non-null.
     */
    private void hidePromoView(TextView labelBlockName, TextView text1, TextView text2, TextView text3, TextView showAll) {
        if (labelBlockName != null)
            labelBlockName.setVisibility(View.GONE);

        text1.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);
        text3.setVisibility(View.GONE);
        showAll.setVisibility(View.GONE);
    }

    private void initToolbarVisibility() {
        mFragmentToolbar.setVisibility(((getActivity() instanceof PromoDetailsActivity) || !isLandscape()) ? View.VISIBLE : View.GONE);
    }

    private void initCollection() {
        // String.valueOf turns a null id into the text "null", so the lookup never receives a null
        // reference.
        mPromoDetailsModel = DbPromoDictionary.getPromoDetails(String.valueOf(mPromoId));
    }

    /**
     * While content exists, the button stays visible and the progress view shows only until the
     * content is ready. Both views must already be looked up, and isReadyToUseContent must be
     * non-null before this is unboxed.
     */
    private void initContentButtons() {
        if (DbPromoDictionary.hasContent(String.valueOf(mPromoId))) {
            if (isReadyToUseContent)
                mContentProgress.setVisibility(View.GONE);
            else
                mContentProgress.setVisibility(View.VISIBLE);
            mContentButton.setVisibility(View.VISIBLE);
        } else {
            mContentProgress.setVisibility(View.GONE);
            mContentButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The content button gets this listener in initData. The show-all links get it in
        // showAllViews, and only when a list has more than three items.
        switch (view.getId()) {
            case R.id.promo_content_button:
                openContentDetails();
                break;
            case R.id.promo_detail_outlets_show_all:
                showAllOutlets();
                break;
            case R.id.promo_detail_supports_show_all:
                showAllSupports();
                break;
            case R.id.promo_detail_products_show_all:
                showAllProducts();
                break;
        }

    }

    private void openContentDetails() {
        Intent contentIntent = new Intent(getActivity(), ContentActivity.class);
        // Builds a single entity argument with target 0 for the promo id, limited to the promo
        // content type.
        EntityArg[] entityArgs = new EntityArg[]{
                new EntityArg(0, String.valueOf(mPromoId),
                        new Integer[]{ContentTypes.PromoContent.getValue()})};
        if (entityArgs[0].getEntityTarget() == 1) {
            entityArgs[0].setReadOnly(true);
        }

        // ContentActivity must read these literal keys exactly as written here.
        contentIntent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", entityArgs);
        contentIntent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
        startActivityForResult(contentIntent, ACTIVITY_CODE_CONTENT);
    }

    private void showAllProducts() {
        // Checks only the first item group, which is the same group the preview and the show-all
        // list display.
        if (mPromoDetailsModel.getPromoItemsList().valueAt(0).size() > 0) {
            Intent intent = new Intent(getActivity(), PromoDetailsShowAllActivity.class);
            intent.putExtra(TAG_PROMO_ID, mPromoId);
            intent.putExtra("TAG_ADAPTER_TYPE", "TAG_PROMO_PRODUCTS_LIST");
            startActivity(intent);
        }
    }

    private void showAllSupports() {
        Intent intent = new Intent(getActivity(), PromoDetailsShowAllActivity.class);
        intent.putExtra(TAG_PROMO_ID, mPromoId);
        intent.putExtra("TAG_ADAPTER_TYPE", "TAG_PROMO_SUPPORTS_LIST");
        startActivity(intent);
    }

    private void showAllOutlets() {
        Intent intent = new Intent(getActivity(), PromoDetailsShowAllActivity.class);
        intent.putExtra(TAG_PROMO_ID, mPromoId);
        intent.putExtra("TAG_ADAPTER_TYPE", "TAG_PROMO_OUTLETS_LIST");
        startActivity(intent);
    }

    /**
     * The model's SparseArray is read only at index 0. Its key is a string resource id used as the
     * section label, and its value is the list of product names.
     */
    private void initProductsView(SparseArray<ArrayList<String>> items) {
        if (mPromoDetailsModel.getPromoItemsList() == null || mPromoDetailsModel.getPromoItemsList().size() == 0) {
            hidePromoView(mViewHolder.labelProductsArticles,
                    mViewHolder.product1, mViewHolder.product2, mViewHolder.product3, mViewHolder.showAllProducts);
            return;
        }

        initView(mViewHolder.product1, mViewHolder.product2, mViewHolder.product3, mViewHolder.showAllProducts, items.valueAt(0));
        mViewHolder.labelProductsArticles.setVisibility(View.VISIBLE);
        mViewHolder.labelProductsArticles.setText(getResources().getString(items.keyAt(0)));
    }

    private void initSupportsView() {
        if (mPromoDetailsModel.getSupportsListNames() == null || mPromoDetailsModel.getSupportsListNames().size() <= 0) {
            hidePromoView(mViewHolder.labelSupports,
                    mViewHolder.support1, mViewHolder.support2, mViewHolder.support3, mViewHolder.showAllSupports);
            return;
        }

        initView(mViewHolder.support1, mViewHolder.support2, mViewHolder.support3, mViewHolder.showAllSupports,
                mPromoDetailsModel.getSupportsListNames());
        mViewHolder.labelSupports.setVisibility(View.VISIBLE);
    }

    private void initQuestionnaireButton() {
        // Zero defaults stand for no open outlet card. The check outletCardId > 0 below relies on
        // them.
        long visitId = 0;
        long outletCardId = 0;
        int outletId = 0;

        // Takes only the first row of the outlet card header with Edit=1 and QuickOrder=0. OL_Id,
        // OLCard_Id and Cust_Id map in order to the three locals. Try-with-resources closes the
        // cursor.
        try (Cursor c = MainDbProvider.query("SELECT OL_Id, OLCard_Id, Cust_Id FROM tblOutletCardH " +
                "WHERE Edit=1 AND QuickOrder=0")) {
            if (c.moveToFirst()) {
                visitId = c.getLong(0);
                outletCardId = c.getLong(1);
                outletId = c.getInt(2);
            }
        }
        // The && skips the questionnaire lookup when there is no open card. The button appears
        // only when a questionnaire item exists for this visit, card, outlet and promo.
        boolean isQuestionnaire = outletCardId > 0 && DbQuestionnaireList.getVisitQuestionnaireList(visitId, outletCardId, outletId, mPromoId, null).getItem() != null;
        mViewHolder.questionnaireButton.setVisibility(isQuestionnaire ? View.VISIBLE : View.GONE);
        // The listener is cleared when the button is hidden, so after reInit a promo without a
        // questionnaire keeps no stale handler.
        mViewHolder.questionnaireButton.setOnClickListener(isQuestionnaire ? v -> startQuestioning() : null);
    }

    private void startQuestioning() {
        Intent intentRootBiz = BizActivity.getStartIntent(getActivity(), QuestionnaireFragment.class, "act_Questionnaire");
        intentRootBiz.putExtra("KEY_ACTIVITY_ID", "act_Questionnaire");
        intentRootBiz.putExtra("BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU", true);
        intentRootBiz.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the current promo id so the questionnaire screen receives which promo it was
        // started for.
        intentRootBiz.putExtra(TAG_PROMO_ID, mPromoId);
        requireActivity().startActivity(intentRootBiz);
    }

    private void initOutletsView() {
        if (mPromoDetailsModel.getOutletsList() == null || mPromoDetailsModel.getOutletsList().size() <= 0) {
            // Outlets have no label view, so null is passed for it.
            hidePromoView(null, mViewHolder.outlet1, mViewHolder.outlet2, mViewHolder.outlet3, mViewHolder.showAllOutlets);
            return;
        }
        initView(mViewHolder.outlet1, mViewHolder.outlet2, mViewHolder.outlet3,
                mViewHolder.showAllOutlets, mPromoDetailsModel.getOutletsList());
    }

    /**
     * Fills up to three preview rows, and the switch ignores items past index 2. With 5 items,
     * rows 1 to 3 are filled and the show-all link appears. With 2 items, showAllViews hides rows
     * 2 and 3, the loop shows row 2 again, and row 3 stays hidden, which clears any text left by
     * an earlier promo.
     */
    private void initView(TextView text1, TextView text2, TextView text3, TextView showAll, ArrayList<String> items) {

        // Must run before the loop, because it hides rows 2 and 3 that the loop may show again.
        showAllViews(showAll, items, text2, text3);

        for (int i = 0; i < items.size(); i++) {
            switch (i) {
                case 0:
                    text1.setVisibility(View.VISIBLE);
                    text1.setText(items.get(i));
                    break;
                case 1:
                    text2.setVisibility(View.VISIBLE);
                    text2.setText(items.get(i));
                    break;
                case 2:
                    text3.setVisibility(View.VISIBLE);
                    text3.setText(items.get(i));
                    break;
            }
        }
    }

    private void showAllViews(TextView showAll, ArrayList<String> items, TextView text2, TextView text3) {
        // The link is needed only when there are more rows than the three preview slots.
        if (items.size() > 3) {
            showAll.setVisibility(View.VISIBLE);
            showAll.setOnClickListener(this);
        } else {
            showAll.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            text3.setVisibility(View.GONE);
        }
    }

    /**
     * Always stores the new id, but rebuilds the views only while the fragment is visible.
     * Otherwise onStart and later view creation use the stored id.
     */
    public void reInit(String promoId) {
        mPromoId = promoId;
        if (isVisible()) {
            initData();
            if (mContentButton != null) {
                isReadyToUseContent = DbPromoDictionary.isContentReadyToUse(String.valueOf(mPromoId));
                // Registers only if the new promo has content that is not ready and no receiver is
                // active yet, which avoids a second registration of the same receiver.
                if (!isReadyToUseContent && mContentReceiver == null && DbPromoDictionary.hasContent(String.valueOf(mPromoId))) {
                    mContentReceiver = new ContentBroadCastReceiver(this);
                    requireActivity().registerReceiver(mContentReceiver, mContentReceiver.filter);
                }
                initContentButtons();
            }
            // Requests a redraw of the whole view tree after all sections have been rebound.
            mScrollContainer.getRootView().invalidate();
        }
    }

    @Override
    public void onPromoSelection(String id) {
        reInit(id);
    }

    @Override
    protected int getAllowedBtns() {
        return 0;
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    /**
     * The static class with a WeakReference keeps the registered receiver from holding the
     * fragment strongly. It reacts to the content-file change action only.
     */
    private static class ContentBroadCastReceiver extends BroadcastReceiver {
        IntentFilter filter;
        WeakReference<PromoDetailsFragment> ref;

        ContentBroadCastReceiver(PromoDetailsFragment fragment) {
            filter = new IntentFilter();
            filter.addAction("com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE");
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PromoDetailsFragment fragment = ref.get();
            if (fragment != null) {
                // Readiness is only ever set to true here. After that, initContentButtons hides
                // the progress view while the button stays shown.
                if (DbPromoDictionary.isContentReadyToUse(String.valueOf(fragment.mPromoId)))
                    fragment.isReadyToUseContent = true;
                if (!TextUtils.isEmpty(String.valueOf(fragment.mPromoId)))
                    fragment.initContentButtons();
            }
        }
    }
}
