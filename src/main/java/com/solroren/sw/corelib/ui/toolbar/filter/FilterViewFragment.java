/*
 * Base of the views the filter panel opens for custom filters. The panel (FilterHelper) shows the
 * fragment in its content frame and gives it the listeners: the selection listener hears value
 * changes, the validate listener checks SQL against the screen, the state listener hears the bar
 * state. The panel's buttons reach the view through onButtonClicked; the view leaves the panel
 * with selfDetach (kept for reuse) or selfRemove.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.IConfigParamsListener;

public abstract class FilterViewFragment extends Fragment {

    public static final int BUTTON_RESET = 1;
    public static final int BUTTON_DONE = 2;
    public static final int BUTTON_BACK = 3;
    public static final int BUTTON_CLOSE = 4;

    protected CustomFilter mFilter;
    protected boolean mHasGpsCoord;
    protected FragmentManager mFragmentManager;

    private IFilterListener mSelectionListener;
    private IFilterValidateCallback mValidateListener;
    private IFilterBarStateListener mStateListener;
    private IConfigParamsListener mConfigurationParamsListener;
    private IFilterViewHost mHost;
    private boolean mIsStateRestored;

    /**
     * The panel hosting the view; told when the view leaves it.
     */
    public interface IFilterViewHost {
        void onFilterViewClosed(FilterViewFragment view);
    }

    protected abstract View onCreateFilterLayout(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState);

    public abstract String getFilterTag();

    public abstract void setFilter(Filter filter);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mFragmentManager == null) {
            mFragmentManager = getParentFragmentManager();
        }
        View view = onCreateFilterLayout(inflater, container, savedInstanceState);
        // A value set before the view existed (e.g. restored by the screen) is shown once per view.
        if (!mIsStateRestored && mFilter != null && mFilter.isSelected() && mFilter.getFilterValue() != null) {
            mIsStateRestored = true;
            onRestoreStateFromValue();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsStateRestored = false;
    }

    /**
     * Applies the filter's current value to the view.
     */
    protected void onRestoreStateFromValue() {
    }

    /**
     * Panel buttons the view needs besides back.
     */
    public Integer[] getRequiredBtn() {
        return new Integer[]{BUTTON_RESET, BUTTON_DONE};
    }

    public void onButtonClicked(int clicked) {
        switch (clicked) {
            case BUTTON_RESET:
                if (mFilter != null) {
                    mFilter.resetFilter(false);
                    if (mSelectionListener != null) {
                        mSelectionListener.onFilterSelected(mFilter);
                    }
                }
                break;
            case BUTTON_DONE:
                if (mSelectionListener != null) {
                    mSelectionListener.onFilteringDone();
                }
                break;
            case BUTTON_BACK:
                selfDetach();
                break;
            case BUTTON_CLOSE:
                selfRemove();
                break;
        }
    }

    public void selfDetach() {
        FragmentManager fm = mFragmentManager != null ? mFragmentManager : getFragmentManager();
        if (fm != null && !isDetached()) {
            fm.beginTransaction().detach(this).commitAllowingStateLoss();
        }
        if (mHost != null) {
            mHost.onFilterViewClosed(this);
        }
    }

    public void selfRemove() {
        FragmentManager fm = mFragmentManager != null ? mFragmentManager : getFragmentManager();
        if (fm != null) {
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (mHost != null) {
            mHost.onFilterViewClosed(this);
        }
    }

    /**
     * Checks a filter's SQL with the screen; passes when there is no validator.
     */
    protected boolean performValidate(String sql) {
        return mValidateListener == null || mValidateListener.filterValidate(sql);
    }

    /**
     * Same, telling the screen which kind of filter the SQL comes from.
     */
    protected boolean performValidate(String sql, int operation) {
        return mValidateListener == null || mValidateListener.filterValidate(sql, operation);
    }

    public void setHost(IFilterViewHost host) {
        mHost = host;
    }

    public IFilterListener getSelectionListener() {
        return mSelectionListener;
    }

    public void setSelectionListener(IFilterListener selectionListener) {
        mSelectionListener = selectionListener;
    }

    public IFilterValidateCallback getValidateListener() {
        return mValidateListener;
    }

    public void setValidateListener(IFilterValidateCallback validateListener) {
        mValidateListener = validateListener;
    }

    public IFilterBarStateListener getStateListener() {
        return mStateListener;
    }

    public void setStateListener(IFilterBarStateListener stateListener) {
        mStateListener = stateListener;
    }

    public IConfigParamsListener getConfigurationParamsListener() {
        return mConfigurationParamsListener;
    }

    public void setConfigurationParamsListener(IConfigParamsListener configurationParamsListener) {
        mConfigurationParamsListener = configurationParamsListener;
    }
}
