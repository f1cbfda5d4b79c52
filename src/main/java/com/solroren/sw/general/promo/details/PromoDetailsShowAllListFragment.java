/*
 * Shows the full list behind one of PromoDetailsFragment's "show all" links. The promo id and a
 * list type come from the arguments, and onCreateView inflates the list layout, builds the
 * matching adapter in initAdapter and attaches it. Products and supports come from the promo's
 * details model, while outlets come from a separate DbPromoDictionary query.
 */
package com.solroren.sw.general.promo.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.promo.db.DbPromoDictionary;
import com.solroren.sw.general.promo.details.adapters.PromoDetailsListTextAdapter;
import com.solroren.sw.general.promo.details.adapters.PromoDetailsOutletsAdapter;
import com.solroren.sw.general.promo.details.adapters.PromoDetailsSupportsAdapter;
import com.solroren.sw.general.promo.model.PromoDetailsModel;

import java.util.ArrayList;

public class PromoDetailsShowAllListFragment extends ToolbarFragment {
    /**
     * Key used only for saved state. It differs from the "TAG_PROMO_ID" argument key, so the two
     * bundles are not interchangeable.
     */
    private static String PROMO_ID = "promo_id";
    private ListViewEmpty mListView;
    private ArrayAdapter mAdapter;
    private String mPromoId;
    private PromoDetailsModel mDetailsModel;
    private String mAdapterType;
    private ArrayList mModelList;


    public static PromoDetailsShowAllListFragment getInstance(String promoId, String adapter) {
        PromoDetailsShowAllListFragment fragment = new PromoDetailsShowAllListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TAG_PROMO_ID", promoId);
        bundle.putString("TAG_ADAPTER_TYPE", adapter);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The id can later be overridden by saved state, but the adapter type comes only from the
        // arguments.
        if (bundle != null && !bundle.isEmpty()) {
            mPromoId = getArguments().getString("TAG_PROMO_ID");
            mAdapterType = getArguments().getString("TAG_ADAPTER_TYPE");
        }
        if (savedInstanceState != null)
            mPromoId = savedInstanceState.getString(PROMO_ID, "");

        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    private void initAdapter() {
        // With no id, mAdapter is left unset, so the list gets whatever adapter value the field
        // already holds.
        if (mPromoId != null && !mPromoId.isEmpty()) {
            mDetailsModel = DbPromoDictionary.getPromoDetails(mPromoId);
            // mAdapterType must be non-null because switching on a null String throws. An unknown
            // type creates no adapter.
            switch (mAdapterType) {
                case "TAG_PROMO_PRODUCTS_LIST":
                    // Uses only the first item group, the same one the details screen previews and
                    // checks.
                    mAdapter = new PromoDetailsListTextAdapter(getContext(), mDetailsModel.getPromoItemsList().valueAt(0));
                    break;
                case "TAG_PROMO_SUPPORTS_LIST":
                    mAdapter = new PromoDetailsSupportsAdapter(getContext(), mDetailsModel.getSupportsList());
                    break;
                case "TAG_PROMO_OUTLETS_LIST":
                    // Outlets are loaded by their own query and kept in mModelList instead of
                    // taken from the details model.
                    mModelList = DbPromoDictionary.getOutletsForPromoActivities(mPromoId);
                    mAdapter = new PromoDetailsOutletsAdapter(getContext(), mModelList);
                    break;
            }
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.promo_dictionary_details_title);
        View view = inflater.inflate(R.layout.fragment_promo_details_outlets_list, container, false);
        mListView = new ListViewEmpty(getContext());
        mListView = (ListViewEmpty) view.findViewById(R.id.promo_details_outlets_list);

        // The adapter has to be built before setAdapter and may still be null at this point.
        initAdapter();
        mListView.setAdapter(mAdapter);

        // Unlike PromoDetailsFragment, this view is added to the passed container directly.
        container.addView(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PROMO_ID, mPromoId);
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }
}
