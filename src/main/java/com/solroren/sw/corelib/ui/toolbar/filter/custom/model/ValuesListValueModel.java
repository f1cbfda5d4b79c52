/*
 * Value of a custom filter that is a list of other value models (e.g. evaluation entries), with
 * the label shown for it. In JSON every entry keeps its class name, so parseModel rebuilds the
 * entries through their own no-argument constructor and parseModel.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON takes the form {"Values":[{"Class":<entry class name>,"Value":<entry's own
 * JSON>}],"Label":...}.
 */
public class ValuesListValueModel extends LabeledValueModel<List<? extends FilterValueModel>> {
    private static final String JSON_VALUES = "Values";
    private static final String JSON_CLASS = "Class";

    public static final Parcelable.Creator<ValuesListValueModel> CREATOR = new Parcelable.Creator<ValuesListValueModel>() {
        @Override
        public ValuesListValueModel createFromParcel(Parcel in) {
            ArrayList<FilterValueModel> values = new ArrayList<>();
            // readList rebuilds each entry from the class information writeList stored, and uses
            // this class's loader to find its creator.
            in.readList(values, ValuesListValueModel.class.getClassLoader());
            return new ValuesListValueModel(values, in.readString());
        }

        @Override
        public ValuesListValueModel[] newArray(int size) {
            return new ValuesListValueModel[size];
        }
    };

    public ValuesListValueModel() {
        super(new ArrayList<>(), null);
    }

    public ValuesListValueModel(List<? extends FilterValueModel> value, String label) {
        super(value, label);
    }

    @Override
    String getJsonValueName() {
        return JSON_VALUES;
    }

    @Override
    Object getJsonOfValue() throws JSONException {
        JSONArray array = new JSONArray();
        // Each entry keeps its runtime class name, so renaming or moving an entry class makes
        // previously saved JSON unreadable.
        for (FilterValueModel model : mValue) {
            JSONObject item = new JSONObject();
            item.put(JSON_CLASS, model.getClass().getName());
            item.put(JSON_VALUE, model.getJsonValue());
            array.put(item);
        }
        return array;
    }

    @Override
    public ValuesListValueModel parseModel(JSONObject jsonObject) {
        List<FilterValueModel> values = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray(JSON_VALUES);
        // A missing "Values" key yields an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            try {
                // The entry class needs a no-argument constructor. The new instance only serves to
                // call parseModel, and that call's result is what gets stored.
                FilterValueModel prototype = (FilterValueModel) Class.forName(item.getString(JSON_CLASS))
                        .getDeclaredConstructor().newInstance();
                values.add(prototype.parseModel(item.getJSONObject(JSON_VALUE)));
            } catch (ReflectiveOperationException | JSONException | ClassCastException e) {
                // Any unreadable entry aborts the whole parse, and the index in the message points
                // to the entry that failed.
                throw new IllegalArgumentException("Unreadable filter value entry " + i, e);
            }
        }
        return new ValuesListValueModel(values, jsonObject.optString(JSON_LABEL, null));
    }

    @Override
    void writeValueToParcel(Parcel dest) {
        dest.writeList(mValue);
    }
}
