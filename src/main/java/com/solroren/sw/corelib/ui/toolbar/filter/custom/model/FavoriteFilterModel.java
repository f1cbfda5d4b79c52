/*
 * A saved ("favorite") filter of a form: its SQL expression under a name, possibly the form's
 * default.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import com.solroren.dbProviders.mainDb.filters.customFilters.FavoriteFilterEntity;

public class FavoriteFilterModel {
    public String mFilterTag;
    public String mFilterId;
    public String mFilterName;
    public String mFilterExpression;
    public boolean mIsDefault;

    public FavoriteFilterModel(FavoriteFilterEntity entity) {
        mFilterTag = entity.mFilterTag;
        mFilterId = entity.mFilterId;
        mFilterName = entity.mFilterName;
        mFilterExpression = entity.mFilterExpression;
        mIsDefault = entity.mIsDefault != null && entity.mIsDefault != 0;
    }
}
