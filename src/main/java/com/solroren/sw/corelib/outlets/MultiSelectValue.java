/*
 * Value of a multi-select list filter: the picked list entries. The panel text is their names
 * joined by commas.
 */
package com.solroren.sw.corelib.outlets;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectValue implements FilterValueModel {
    private static final String JSON_SELECTED = "Selected";

    /**
     * The picked entries, in the order they were added. getSelected hands out this same list
     * rather than a copy, so a caller that edits it changes this value. deselectAll empties it in
     * place.
     */
    private final ArrayList<ListItemValueModel> mSelected = new ArrayList<>();

    public static final Parcelable.Creator<MultiSelectValue> CREATOR = new Parcelable.Creator<MultiSelectValue>() {
        @Override
        public MultiSelectValue createFromParcel(Parcel source) {
            MultiSelectValue value = new MultiSelectValue();
            // Reads the entries in the order writeToParcel wrote them with writeTypedList, so the
            // two methods must stay matched.
            source.readTypedList(value.mSelected, ListItemValueModel.CREATOR);
            return value;
        }

        @Override
        public MultiSelectValue[] newArray(int size) {
            return new MultiSelectValue[size];
        }
    };

    public MultiSelectValue() {
    }

    public MultiSelectValue(List<ListItemValueModel> selected) {
        mSelected.addAll(selected);
    }

    public ArrayList<ListItemValueModel> getSelected() {
        return mSelected;
    }

    public int getSelectedSize() {
        return mSelected.size();
    }

    public void deselectAll() {
        mSelected.clear();
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        // Builds {"Selected": [entry, ...]} with one JSON object per picked entry. An empty
        // selection gives an empty array.
        JSONArray array = new JSONArray();
        for (ListItemValueModel model : mSelected) {
            array.put(model.getJsonValue());
        }
        JSONObject json = new JSONObject();
        json.put(JSON_SELECTED, array);
        return json;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        // Builds a new value and leaves this one untouched, so any instance can serve as the
        // parser.
        MultiSelectValue value = new MultiSelectValue();
        JSONArray array = jsonObject.optJSONArray(JSON_SELECTED);
        // optJSONArray gives null when "Selected" is missing or isn't an array. In that case the
        // loop is skipped and the result has no picked entries, with no exception.
        for (int i = 0; array != null && i < array.length(); i++) {
            value.mSelected.add((ListItemValueModel) new ListItemValueModel().parseModel(array.optJSONObject(i)));
        }
        return value;
    }

    @Override
    public String getFilterTextValue() {
        ArrayList<String> names = new ArrayList<>();
        for (ListItemValueModel model : mSelected) {
            // For entries whose filterValue is "North" and "South", the text is "North, South". No
            // picked entries give an empty string.
            names.add(model.filterValue);
        }
        return TextUtils.join(", ", names);
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the picked list is written. createFromParcel reads it back into a fresh value.
        dest.writeTypedList(mSelected);
    }
}
