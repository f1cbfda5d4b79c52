package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

import android.os.Bundle;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * A toolbar fragment driven by a presenter: createPresenter builds it on creation, it gets the
 * saved state back (after recreation), and onCreate(Bundle, P) hands it to the fragment.
 */
public abstract class MvpFragment<P extends BasePresenter> extends ToolbarFragment {

    private P mPresenter;

    protected abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        if (savedInstanceState != null) {
            mPresenter.restoreState(savedInstanceState);
        }
        onCreate(savedInstanceState, mPresenter);
    }

    protected void onCreate(Bundle savedInstanceState, P presenter) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mPresenter != null) {
            mPresenter.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }
}
