/*
 * Shows the outlet's pricing contracts one page at a time inside the ordering host. onCreateView
 * binds the views, wires previous and next to showContract with the index one lower or one higher,
 * creates PricingContracts for the visit's outlet and shows the current index. showContract clamps
 * the index, tells PricingContracts which contract is current and fills the fields from that
 * contract. Only the index is saved across re-creation; the contracts are loaded again each time
 * the view is built. The page saves nothing itself, so the Ordering save hooks are empty or return
 * fixed values.
 */
package com.solroren.sw.SWE.visit.navigation.pricing;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.pricing.PROutletContractInfo;
import com.solroren.sw.SWE.biz.pricing.PricingContracts;
import com.solroren.sw.SWE.visit.navigation.ordering.Ordering;
import com.solroren.sw.corelib.gamification.ETransportActivity;

import java.util.Date;
import java.util.Locale;

/**
 * The pricing page of the visit (act_Pricing, and a page of the ordering pager): the outlet's
 * pricing contracts (PricingContracts, loaded when pricing is enabled), one contract at a time
 * with its state, period and the monitored target and competitor prices; previous/next step
 * through the contracts' pages.
 */
public class PricingFragment extends Ordering {

    /**
     * Bundle key for the index of the shown contract.
     */
    private static final String BUNDLE_CURRENT_CONTRACT = "PricingFragment.BUNDLE_CURRENT_CONTRACT";

    private PricingContracts mContracts;
    /**
     * Index of the contract on screen. A restored value can be out of range until showContract
     * clamps it.
     */
    private int mCurrentContract;

    private TextView mEmpty;
    private View mContractView;
    private TextView mName;
    private TextView mDescription;
    private TextView mState;
    private TextView mPeriod;
    private TextView mPriceTarget;
    private TextView mPriceConc;
    private TextView mPage;
    private Button mPrev;
    private Button mNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored here so that onCreateView shows the same page after re-creation.
            mCurrentContract = savedInstanceState.getInt(BUNDLE_CURRENT_CONTRACT);
        }
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Pricing.getName();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_pricing, root, true);
        mEmpty = view.findViewById(R.id.frg_pricing_empty);
        mContractView = view.findViewById(R.id.frg_pricing_contract);
        mName = view.findViewById(R.id.frg_pricing_name);
        mDescription = view.findViewById(R.id.frg_pricing_description);
        mState = view.findViewById(R.id.frg_pricing_state);
        mPeriod = view.findViewById(R.id.frg_pricing_period);
        mPriceTarget = view.findViewById(R.id.frg_pricing_price_target);
        mPriceConc = view.findViewById(R.id.frg_pricing_price_conc);
        mPage = view.findViewById(R.id.frg_pricing_page);
        mPrev = view.findViewById(R.id.frg_pricing_prev);
        mNext = view.findViewById(R.id.frg_pricing_next);
        // The buttons pass unclamped indexes. showContract clamps them, so a step past either end
        // just shows the edge page again.
        mPrev.setOnClickListener(v -> showContract(mCurrentContract - 1));
        mNext.setOnClickListener(v -> showContract(mCurrentContract + 1));

        // The contracts are loaded again every time the view is created, for the outlet of the
        // current visit.
        mContracts = new PricingContracts(getBizModel().getVisit().getOutletId());
        showContract(mCurrentContract);
    }

    private void showContract(int index) {
        // With no pages, the empty text is shown and the method returns before mCurrentContract
        // changes, so the saved index is kept.
        int count = mContracts.getContractPages().size();
        mEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        mContractView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        if (count == 0) {
            return;
        }
        // Clamps the index to the range 0 to count-1. For example, with count 3, index 5 becomes 2
        // and index -1 becomes 0.
        mCurrentContract = Math.max(0, Math.min(index, count - 1));
        // The index must be set before getCurrentContract, hasPrev and hasNext, which all work
        // from it.
        mContracts.setCurrentContract(mCurrentContract);
        PROutletContractInfo contract = mContracts.getCurrentContract();

        mName.setText(contract.m_strName);
        mDescription.setText(contract.m_strDescription);
        mState.setText(getStateText(contract.m_eState));
        mPeriod.setText(getString(R.string.label_pricing_contract_period,
                formatDate(contract.m_dtDateStart), formatDate(contract.m_dtDateEnd)));
        // Locale.ENGLISH keeps a decimal point whatever the device locale is. For example, 12.5
        // shows as "12.50".
        mPriceTarget.setText(String.format(Locale.ENGLISH, "%.2f", contract.m_dPriceOutTarget));
        mPriceConc.setText(String.format(Locale.ENGLISH, "%.2f", contract.m_dPriceOutConc));
        // The page number shown is 1-based: index 0 of 3 contracts shows as page 1 of 3.
        mPage.setText(getString(R.string.label_pricing_contract_page, mCurrentContract + 1, count));
        mPrev.setEnabled(mContracts.hasPrev());
        mNext.setEnabled(mContracts.hasNext());
    }

    /**
     * Any state other than active or finished falls through to the label for a new contract.
     */
    private int getStateText(PROutletContractInfo.eContractState state) {
        switch (state) {
            case csActive:
                return R.string.label_pricing_contract_state_active;
            case csFinished:
                return R.string.label_pricing_contract_state_finished;
            default:
                return R.string.label_pricing_contract_state_new;
        }
    }

    private String formatDate(Date date) {
        // A null date shows as empty text; any other date uses the device's short date format.
        return date == null ? "" : DateFormat.getDateFormat(getActivity()).format(date);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_CURRENT_CONTRACT, mCurrentContract);
    }

    @Override
    public void setOrderNo(long orderNo) {
    }

    @Override
    public boolean canSave() {
        return true;
    }

    @Override
    public void onCantSaveAction() {
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_pricing;
    }
}
