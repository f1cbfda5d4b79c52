package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

import android.os.Bundle;

import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * A toolbar activity driven by a presenter: createPresenter builds it on creation, it gets the
 * saved state back (after recreation), and onCreateActivity(Bundle, P) hands it to the activity.
 */
public abstract class MvpActivity<P extends BasePresenter> extends ToolbarActivity {

    private P mPresenter;

    protected abstract P createPresenter();

    protected abstract void onCreateActivity(Bundle savedInstanceState, P presenter);

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    protected final void onCreateActivity(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        if (savedInstanceState != null) {
            mPresenter.restoreState(savedInstanceState);
        }
        onCreateActivity(savedInstanceState, mPresenter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mPresenter != null) {
            mPresenter.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }
}
