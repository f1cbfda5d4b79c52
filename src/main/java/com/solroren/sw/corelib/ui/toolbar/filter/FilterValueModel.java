/*
 * The value a toolbar filter holds. Every model can be parcelled with its filter, written to JSON
 * for saved screen states and read back by parseModel on a fresh instance, and gives the text the
 * filter panel shows for it.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public interface FilterValueModel extends Parcelable {

    JSONObject getJsonValue() throws JSONException;

    /**
     * Builds a model of the same kind from JSON written by getJsonValue.
     */
    FilterValueModel parseModel(JSONObject jsonObject);

    String getFilterTextValue();

    /**
     * State a custom filter view restores when it is rebuilt from this value, or null.
     */
    Object getPreviousState();
}
