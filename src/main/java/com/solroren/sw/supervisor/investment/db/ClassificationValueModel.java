/*
 * Represents one node of the investment classification tree for the multi-level filter. A node is
 * built from a database entity, a saved JSON object or a parcel. Its id is the row's id, its
 * parent link decides whether it sits at the top, and its child count tells the list whether it
 * opens further. The JSON and parcel forms carry the same four fields, so a restored node behaves
 * like the saved one.
 */
package com.solroren.sw.supervisor.investment.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.investment.ClassificationValueEntity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.BaseMLWValueModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of the investment classification tree (tblInvestmentClassification). The zero node
 * ("All") has no id, which means no classification filter.
 */
public class ClassificationValueModel extends BaseMLWValueModel {
    private static final String JSON_ID = "InvestmentClassificationId";
    private static final String JSON_NAME = "Name";
    private static final String JSON_PARENT_ID = "ParentId";
    private static final String JSON_CHILD_COUNT = "ChildCount";

    /**
     * The row id, which is also the filter id. It is null only for the zero node.
     */
    public String mGuid;
    public String mName;
    public String mParentId;
    public int mChildCount;

    public ClassificationValueModel() {
    }

    public ClassificationValueModel(ClassificationValueEntity entity) {
        mGuid = entity.mGuid;
        mName = entity.mName;
        mParentId = entity.mParentId;
        mChildCount = entity.mChildCount;
    }

    @Override
    public String getId() {
        return mGuid;
    }

    @Override
    public int getChildCount() {
        return mChildCount;
    }

    @Override
    public boolean hasParent() {
        // Null for roots, because the roots query returns ParentId as NULL even for rows whose
        // parent is missing.
        return mParentId != null;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json drops a key whose value is put as null. The zero node is therefore stored
        // without id or parent id, and parseModel's null fallbacks bring both back as null.
        json.put(JSON_ID, mGuid);
        json.put(JSON_NAME, mName);
        json.put(JSON_PARENT_ID, mParentId);
        json.put(JSON_CHILD_COUNT, mChildCount);
        return json;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        ClassificationValueModel model = new ClassificationValueModel();
        model.mGuid = jsonObject.optString(JSON_ID, null);
        model.mName = jsonObject.optString(JSON_NAME, null);
        model.mParentId = jsonObject.optString(JSON_PARENT_ID, null);
        // A missing count reads as 0.
        model.mChildCount = jsonObject.optInt(JSON_CHILD_COUNT);
        return model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGuid);
        dest.writeString(mName);
        dest.writeString(mParentId);
        dest.writeInt(mChildCount);
    }

    public static final Parcelable.Creator<ClassificationValueModel> CREATOR = new Parcelable.Creator<ClassificationValueModel>() {
        @Override
        public ClassificationValueModel createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel writes them; changing one side alone
            // shifts every later field.
            ClassificationValueModel model = new ClassificationValueModel();
            model.mGuid = in.readString();
            model.mName = in.readString();
            model.mParentId = in.readString();
            model.mChildCount = in.readInt();
            return model;
        }

        @Override
        public ClassificationValueModel[] newArray(int size) {
            return new ClassificationValueModel[size];
        }
    };
}
