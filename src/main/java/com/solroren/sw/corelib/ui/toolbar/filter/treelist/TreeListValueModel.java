/*
 * Holds the nodes picked in a tree filter, plus a type code that tells how to rebuild them from
 * JSON. The code is set from the first item whenever the list is replaced: 1 when that item is a
 * ProductFiltersTreeListValueModel, otherwise 0. getJsonValue writes the code and, when there are
 * items, an array of each item's own JSON; parseModel reads that back into this instance. The
 * Parcel form writes the list first and then the code.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.treelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeListValueModel implements FilterValueModel {
    public static final String JSON_KEY_VALUE_TYPE = "JSON_KEY_VALUE_TYPE";
    public static final String JSON_KEY_ARRAY = "JSON_KEY_ARRAY";
    /**
     * Type code written under JSON_KEY_VALUE_TYPE; 0 means either no items or items of another
     * kind.
     */
    private static final int PRODUCT_FILTERS_TREE_LIST_VALUE_MODEL = 1;

    private List<ITLWValueModel> mSelectedItems;
    private int mValueType;

    public static final Parcelable.Creator<TreeListValueModel> CREATOR = new Parcelable.Creator<TreeListValueModel>() {
        @Override
        public TreeListValueModel createFromParcel(Parcel source) {
            return new TreeListValueModel(source);
        }

        @Override
        public TreeListValueModel[] newArray(int size) {
            return new TreeListValueModel[size];
        }
    };

    public TreeListValueModel() {
        mSelectedItems = new ArrayList<>();
    }

    public TreeListValueModel(Parcel in) {
        this.mSelectedItems = new ArrayList<>();
        in.readList(this.mSelectedItems, ITLWValueModel.class.getClassLoader());
        this.mValueType = in.readInt();
    }

    public void setSelectedItems(List<ITLWValueModel> selectedItems) {
        // A null argument empties the current list in place and resets the type code, rather than
        // storing null.
        if (selectedItems == null) {
            mSelectedItems.clear();
            mValueType = 0;
        } else {
            // The caller's list is kept by reference, so later changes the caller makes to it show
            // up here.
            mSelectedItems = selectedItems;
            mValueType = (selectedItems.size() > 0 && selectedItems.get(0) instanceof ProductFiltersTreeAdapter.ProductFiltersTreeListValueModel)
                    ? PRODUCT_FILTERS_TREE_LIST_VALUE_MODEL : 0;
        }
    }

    public List<ITLWValueModel> getSelectedItems() {
        return mSelectedItems;
    }

    public int getmValueType() {
        return mValueType;
    }

    public String getName() {
        if (!isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // The separator starts empty so no comma comes before the first name; items A, B and C
            // give "A, B, C".
            String separator = "";
            for (ITLWValueModel itlwValueModel : mSelectedItems) {
                builder.append(separator).append(itlwValueModel.getName());
                separator = ", ";
            }
            return builder.toString();
        } else {
            return null;
        }
    }

    public void clearData() {
        mSelectedItems.clear();
        mValueType = 0;
    }

    public boolean isEmpty() {
        return mSelectedItems == null || mSelectedItems.isEmpty();
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JSON_KEY_VALUE_TYPE, mValueType);
        // The array key is left out for an empty selection, and parseModel then keeps whatever
        // list it already has.
        if (mSelectedItems != null && !mSelectedItems.isEmpty()) {
            JSONArray productJsonArray = new JSONArray();
            for (FilterValueModel filterValueModel : mSelectedItems) {
                productJsonArray.put(filterValueModel.getJsonValue());
            }
            jsonObject.put(JSON_KEY_ARRAY, productJsonArray);
        }
        return jsonObject;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            mValueType = jsonObject.optInt(JSON_KEY_VALUE_TYPE);
            if (jsonObject.has(JSON_KEY_ARRAY)) {
                JSONArray jsonArray = jsonObject.optJSONArray(JSON_KEY_ARRAY);
                mSelectedItems = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (mValueType == PRODUCT_FILTERS_TREE_LIST_VALUE_MODEL) {
                        ITLWValueModel itlwValueModel = new ProductFiltersTreeAdapter.ProductFiltersTreeListValueModel().parseModel(jsonArray.optJSONObject(i));
                        mSelectedItems.add(itlwValueModel);
                    }
                }
            }
        }
        return this;
    }

    @Override
    public String getFilterTextValue() {
        return null;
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
        // The list goes first and the code second, which is the order the Parcel constructor reads
        // them in.
        dest.writeList(mSelectedItems);
        dest.writeInt(mValueType);
    }

}
