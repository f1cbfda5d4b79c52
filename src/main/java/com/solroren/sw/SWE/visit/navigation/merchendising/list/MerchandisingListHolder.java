package com.solroren.sw.SWE.visit.navigation.merchendising.list;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchGeneralCursorAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchProducsEquipmentCursorAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.enforcement.OnEnforcementChangeListener;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsBaseSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsGeneralSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsObjectsSC;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;

/**
 * The evaluation list of one page of a merchandising standard: the query for the page's target
 * (general evaluations, or product / POS objects with theirs) and the list adapter. Every result
 * change reloads the list and tells the standard (enforcement listener) and the change listener.
 */
public class MerchandisingListHolder implements MerchProducsEquipmentCursorAdapter.OnEvaluationClickListeners {

    /**
     * Told when the user chose an answer that changed the list's data.
     */
    public interface OnAnswerChosenListener {
        void updateListData();
    }

    private final long mOutletId;
    private final OnEnforcementChangeListener mEnforcementChangeListener;
    private MerchEvaluationsBaseSC.OnChangeListener mChangeListener;
    private ListStateHolder mState;
    private MerchEvaluationsBaseSC<?> mCmd;
    private ListView mList;
    private MerchGeneralCursorAdapter mGeneralAdapter;
    private MerchProducsEquipmentCursorAdapter mObjectsAdapter;

    public MerchandisingListHolder(long outletId, ListStateHolder state, OnEnforcementChangeListener enforcementChangeListener) {
        mOutletId = outletId;
        mState = state;
        mEnforcementChangeListener = enforcementChangeListener;
        mCmd = createCommand(state.mTargetType);
        applyState(state);
    }

    public long getOutletId() {
        return mOutletId;
    }

    public void setChangeListener(MerchEvaluationsBaseSC.OnChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    /**
     * The query of the page as it stands, with the check rule mark in it.
     */
    public String getSqlCommand() {
        applyState(mState);
        return mCmd.getSqlCommand();
    }

    /**
     * Binds the list to an adapter for the page's target with its current rows.
     */
    public void initListFragment(ListView list, ListStateHolder state) {
        mList = list;
        mState = state;
        applyState(state);
        mCmd.initDataSynchronously();
        if (state.mTargetType == TargetType.General) {
            mObjectsAdapter = null;
            mGeneralAdapter = new MerchGeneralCursorAdapter(list.getContext(), (MerchEvaluationsGeneralSC) mCmd,
                    state.mTargetType, this::onResultChanged);
            list.setAdapter(mGeneralAdapter);
        } else {
            mGeneralAdapter = null;
            mObjectsAdapter = new MerchProducsEquipmentCursorAdapter(list.getContext(), (MerchEvaluationsObjectsSC) mCmd,
                    state.mTargetType, state.getObjectType(), this);
            list.setAdapter(mObjectsAdapter);
        }
    }

    /**
     * The target of the page changed: a new query and adapter.
     */
    public void reInitListData(ListStateHolder state) {
        mCmd.destroy();
        mCmd = createCommand(state.mTargetType);
        if (mList != null) {
            initListFragment(mList, state);
        } else {
            mState = state;
        }
    }

    /**
     * Queries the rows again with the page's state (filters, search, sort).
     */
    public void refreshData(ListStateHolder state) {
        mState = state;
        applyState(state);
        mCmd.initDataSynchronously();
        if (mGeneralAdapter != null) {
            mGeneralAdapter.notifyDataSetChanged();
        } else if (mObjectsAdapter != null) {
            mObjectsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After recreation the results may have changed meanwhile.
     */
    public void onRestore() {
        refreshData(mState);
    }

    /**
     * Closes the dialogs the list opened (date pickers are fragments of the activity).
     */
    public void dismissDialogs(FragmentManager fragmentManager) {
        Fragment dateDialog = fragmentManager.findFragmentByTag(EvaluationHandler.class.getName());
        if (dateDialog instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) dateDialog).dismissAllowingStateLoss();
        }
        if (mGeneralAdapter != null) {
            mGeneralAdapter.dismissDialogs();
        } else if (mObjectsAdapter != null) {
            mObjectsAdapter.dismissDialogs();
        }
    }

    @Override
    public void onPosProdEvaluationClick(int posIndex, int evalIndex) {
        if (mObjectsAdapter != null) {
            mObjectsAdapter.editEvaluation(posIndex, evalIndex);
        }
    }

    @Override
    public void onPosProdEvaluationLongClick(int posIndex, int evalIndex) {
        if (mObjectsAdapter != null) {
            mObjectsAdapter.clearEvaluation(posIndex, evalIndex);
        }
    }

    @Override
    public void refreshData() {
        onResultChanged();
    }

    private void onResultChanged() {
        refreshData(mState);
        if (mEnforcementChangeListener != null) {
            mEnforcementChangeListener.onEnforcementChange(this);
        }
        if (mChangeListener != null) {
            mChangeListener.onChanged();
        }
    }

    private void applyState(ListStateHolder state) {
        mCmd.setSearchText(state.mSearchText);
        mCmd.setSortType(toSortType(state.mSortModel));
        mCmd.setQueryParams(state);
    }

    private static MerchEvaluationsBaseSC<?> createCommand(TargetType targetType) {
        return targetType == TargetType.General ? new MerchEvaluationsGeneralSC() : new MerchEvaluationsObjectsSC();
    }

    private static eSortType toSortType(SortHelper.SortModel sortModel) {
        if (sortModel == null) {
            return eSortType.eOff;
        }
        switch (sortModel.mId) {
            case SortHelper.SORT_ASC:
                return eSortType.eAsc;
            case SortHelper.SORT_DESC:
                return eSortType.eDesc;
            default:
                return eSortType.eOff;
        }
    }
}
