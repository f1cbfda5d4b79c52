package com.solroren.sw.SWE.outlet_editor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.outlet_editor.db.Outlet;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.tracking.SWFragment;

/**
 * A page of the outlet editor. Once its view exists the page finds its controls, hides the ones
 * it does not use, shows the outlet's data, sets up its listeners and disables what may not be
 * edited; from then on it is ready to save.
 */
public abstract class BaseEditOutletFragment extends SWFragment {

    protected Outlet mOutlet;
    protected boolean isCreate;
    protected boolean mIsStartedFromSupervisor;
    /**
     * Any of the edit bits 2, 4, 8 or 0x10 of the outlet's edit mode, and not in Mars mode; the
     * edit mode of an outlet not synced yet (a new one) has them all.
     */
    protected boolean isEditEnabled;
    protected boolean mIsReadyToSave;

    public void setOutlet(Outlet outlet, boolean isCreate, boolean isStartedFromSupervisor) {
        mOutlet = outlet;
        this.isCreate = isCreate;
        mIsStartedFromSupervisor = isStartedFromSupervisor;
        int editMode = DbOutlet.getOutletEditMode(outlet.getOutletId());
        isEditEnabled = (editMode & (2 | 4 | 8 | 0x10)) != 0 && !Preferences.getObj().B_MARS_MODE.get();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findControls();
        hideControls();
        updatePageData();
        setupListeners();
        disableViews();
        mIsReadyToSave = true;
    }

    public boolean isReadyToSave() {
        return mIsReadyToSave;
    }

    protected abstract void findControls();

    protected abstract void hideControls();

    protected abstract void updatePageData();

    protected abstract void setupListeners();

    /**
     * Disables every control of the page.
     */
    protected void disableViews() {
        View view = getView();
        if (view != null)
            disable(view);
    }

    private static void disable(View view) {
        view.setEnabled(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                disable(group.getChildAt(i));
        }
    }

    /**
     * Marks the fields that keep the page from being saved.
     */
    public abstract boolean validateViews();

    /**
     * Whether the outlet's data of this page may be saved; a page with no required data always
     * may.
     */
    public boolean validateData() {
        return true;
    }

    public abstract void saveData();
}
