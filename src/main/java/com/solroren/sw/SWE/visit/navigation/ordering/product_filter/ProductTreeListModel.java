package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.ProductTreeListEntity;

/**
 * One row of the product classification tree. categoryId, groupId and typeId hold
 * Long.MAX_VALUE for a level that is not selected. level is the row's depth in the tree (1 for
 * top rows), childLevel the level its children come from (2 groups, 3 types, 0 none). Rows are
 * equal when their ids are, so a row read again from the database matches the listed one.
 */
public class ProductTreeListModel implements Parcelable {
    public String id;
    public long categoryId;
    public long groupId;
    public long typeId;
    public String name;
    public int level;
    public int childLevel;

    public ProductTreeListModel(ProductTreeListEntity entity) {
        id = entity.id;
        categoryId = entity.categoryId;
        groupId = entity.groupId;
        typeId = entity.typeId;
        name = entity.name;
        level = entity.level;
        childLevel = entity.childLevel;
    }

    protected ProductTreeListModel(Parcel in) {
        id = in.readString();
        categoryId = in.readLong();
        groupId = in.readLong();
        typeId = in.readLong();
        name = in.readString();
        level = in.readInt();
        childLevel = in.readInt();
    }

    public static final Creator<ProductTreeListModel> CREATOR = new Creator<ProductTreeListModel>() {
        @Override
        public ProductTreeListModel createFromParcel(Parcel in) {
            return new ProductTreeListModel(in);
        }

        @Override
        public ProductTreeListModel[] newArray(int size) {
            return new ProductTreeListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(categoryId);
        dest.writeLong(groupId);
        dest.writeLong(typeId);
        dest.writeString(name);
        dest.writeInt(level);
        dest.writeInt(childLevel);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ProductTreeListModel && id != null && id.equals(((ProductTreeListModel) obj).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
