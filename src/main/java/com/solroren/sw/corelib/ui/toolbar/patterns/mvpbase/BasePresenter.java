package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

import android.os.Bundle;

/**
 * The presenter of a screen contract: joins the view and the model, and keeps its state in the
 * screen's saved state.
 */
public interface BasePresenter<V extends BaseView, M extends BaseModel> {

    void setView(V view);

    void setModel(M model);

    /**
     * Called with the screen's saved state when the screen is recreated.
     */
    void restoreState(Bundle savedInstanceState);

    void saveState(Bundle outState);
}
