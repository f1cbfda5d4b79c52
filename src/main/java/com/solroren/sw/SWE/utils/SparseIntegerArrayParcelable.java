/*
 * Writes the size, then each key and value pair in index order, and the Parcel constructor reads
 * them back in that same order, rebuilding the array with put.
 */
package com.solroren.sw.SWE.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/**
 * A SparseIntArray (list position to item id) that can be kept in a saved instance state.
 */
public class SparseIntegerArrayParcelable extends SparseIntArray implements Parcelable {

    public SparseIntegerArrayParcelable() {
        super();
    }

    protected SparseIntegerArrayParcelable(Parcel in) {
        super();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // The key is read before the value, matching the order in which writeToParcel writes
            // each pair.
            int key = in.readInt();
            put(key, in.readInt());
        }
    }

    /**
     * Drops the mapping of the given key, as SparseArray.remove does.
     */
    public void remove(int key) {
        delete(key);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The size comes first so the reading constructor knows how many pairs follow.
        int size = size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            dest.writeInt(keyAt(i));
            dest.writeInt(valueAt(i));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this CREATOR field to rebuild the array from a parcel, for example from a
     * saved instance state.
     */
    public static final Creator<SparseIntegerArrayParcelable> CREATOR = new Creator<SparseIntegerArrayParcelable>() {
        @Override
        public SparseIntegerArrayParcelable createFromParcel(Parcel in) {
            return new SparseIntegerArrayParcelable(in);
        }

        @Override
        public SparseIntegerArrayParcelable[] newArray(int size) {
            return new SparseIntegerArrayParcelable[size];
        }
    };
}
