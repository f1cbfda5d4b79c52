/*
 * Holds one selected list filter entry as an int id, a string id and a display value, and converts
 * it to and from JSON for storage and to and from a Parcel for passing between Android components.
 * The JSON keys and the Parcel layout are both fixed in this class, so getJsonValue and parseModel
 * must change together, as must writeToParcel and the Parcel constructor. The text shown for the
 * filter is the plain value string.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.ListItemValueEntity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItemValueModel implements FilterValueModel {
    public int filterIntId;
    public String filterStringId;
    public String filterValue;

    private static final String FILTER_INT_ID = "FilterIntId";
    private static final String FILTER_STRING_ID = "FilterStringId";
    private static final String FILTER_VALUE = "FilterValue";

    @Override
    public boolean equals(Object object) {
        ListItemValueModel valueModel = (ListItemValueModel) object;
        if (valueModel != null) {
            if (valueModel.filterStringId == null && filterStringId == null) {
            } else if (valueModel.filterStringId == null) {
                return false;
            } else if (filterStringId == null) {
                return false;
            } else if (!valueModel.filterStringId.equals(filterStringId)) {
                return false;
            }
            if (valueModel.filterValue == null && filterValue == null) {
            } else if (valueModel.filterValue == null) {
                return false;
            } else if (filterValue == null) {
                return false;
            } else if (!valueModel.filterValue.equals(filterValue)) {
                return false;
            }
            if (valueModel.filterIntId == filterIntId) {
                return true;
            }

        }
        return false;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(FILTER_INT_ID, filterIntId);
        jsonObject.put(FILTER_STRING_ID, filterStringId);
        jsonObject.put(FILTER_VALUE, filterValue);
        return jsonObject;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        ListItemValueModel listItemValueModel = new ListItemValueModel();
        if (jsonObject != null) {
            listItemValueModel.filterIntId = jsonObject.optInt(FILTER_INT_ID);
            listItemValueModel.filterStringId = jsonObject.optString(FILTER_STRING_ID);
            listItemValueModel.filterValue = jsonObject.optString(FILTER_VALUE);
        }
        return listItemValueModel;
    }

    @Override
    public String getFilterTextValue() {
        return filterValue;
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
        dest.writeInt(this.filterIntId);
        // Both strings go as one array so the reader can restore them in order: slot 0 is the
        // string id and slot 1 is the value.
        dest.writeStringArray(new String[]{this.filterStringId, this.filterValue});
    }

    public ListItemValueModel() {
    }

    public ListItemValueModel(ListItemValueModel model) {
        this.filterIntId = model.filterIntId;
        this.filterStringId = model.filterStringId;
        this.filterValue = model.filterValue;
    }

    public ListItemValueModel(ListItemValueEntity value) {
        filterIntId = value.filterIntId;
        filterStringId = value.filterStringId;
        filterValue = value.filterValue;
    }

    private ListItemValueModel(Parcel in) {
        this.filterIntId = in.readInt();
        // The array is sized 2 to match what writeToParcel writes, and readStringArray fills it in
        // place, so the two lengths must stay equal.
        String[] values = new String[2];
        in.readStringArray(values);
        this.filterStringId = values[0];
        this.filterValue = values[1];
    }

    public static final Parcelable.Creator<ListItemValueModel> CREATOR = new Parcelable.Creator<ListItemValueModel>() {
        @Override
        public ListItemValueModel createFromParcel(Parcel source) {
            return new ListItemValueModel(source);
        }

        @Override
        public ListItemValueModel[] newArray(int size) {
            return new ListItemValueModel[size];
        }
    };
}
