/*
 * Carries string pairs across a Parcel by writing the pair count and then each key and value,
 * which the Parcel constructor reads back in that same order to rebuild the map. CREATOR is what
 * the platform uses to call that constructor when the object is unpacked from an intent.
 */
package com.solroren.sw.corelib.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * String values by name that travel in an intent (the report parameters of a screen).
 */
public class HashMapParcelable implements Parcelable {
    private final HashMap<String, String> mMap = new HashMap<>();

    public HashMapParcelable() {
    }

    /**
     * Reads exactly as many key and value pairs as the count says, so it must mirror
     * writeToParcel. A repeated key keeps the last value.
     */
    protected HashMapParcelable(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            mMap.put(in.readString(), in.readString());
        }
    }

    public void put(String key, String value) {
        mMap.put(key, value);
    }

    public String get(String key) {
        return mMap.get(key);
    }

    /**
     * This is the map's own entry view, so removing through it changes this object.
     */
    public Set<Map.Entry<String, String>> getEntrySet() {
        return mMap.entrySet();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count has to come first so the reader knows how many pairs follow.
        dest.writeInt(mMap.size());
        for (Map.Entry<String, String> entry : mMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HashMapParcelable> CREATOR = new Creator<HashMapParcelable>() {
        @Override
        public HashMapParcelable createFromParcel(Parcel in) {
            return new HashMapParcelable(in);
        }

        @Override
        public HashMapParcelable[] newArray(int size) {
            return new HashMapParcelable[size];
        }
    };
}
