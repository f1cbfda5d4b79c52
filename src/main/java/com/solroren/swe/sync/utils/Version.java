/*
 * Parses, compares and prints dotted version numbers kept as an int array. compareTo pads the
 * shorter array with zeros, so trailing zero parts never change the order.
 */
package com.solroren.swe.sync.utils;

import java.io.Serializable;

/**
 * A dotted version number such as 2.73.30.11884. Missing parts compare as 0, so 1.36 equals
 * 1.36.0.0. A version with no parts is empty; it is what an empty or unreadable string gives.
 */
public class Version implements Comparable<Version>, Serializable {
    private final int[] parts;

    public Version() {
        parts = new int[0];
    }

    public Version(int... parts) {
        // The varargs array is cloned, so later changes to the caller's array leave this version
        // as it was.
        this.parts = parts.clone();
    }

    public Version(String str) {
        int[] res = new int[0];
        if (str != null && !str.trim().isEmpty()) {
            try {
                // split drops trailing empty strings, so "1.2." reads as 1.2, while ".1" or "1..2"
                // gives an empty item that parseInt rejects.
                String[] items = str.trim().split("\\.");
                res = new int[items.length];
                for (int i = 0; i < items.length; i++) {
                    res[i] = Integer.parseInt(items[i].trim());
                }
            } catch (NumberFormatException e) {
                // A single unreadable part empties the whole version, so "2.x" becomes empty
                // rather than 2.
                res = new int[0];
            }
        }
        parts = res;
    }

    public boolean isEmpty() {
        return parts.length == 0;
    }

    @Override
    public int compareTo(Version other) {
        // A null other compares as empty, so 0.0 equals null and any version with a nonzero part
        // is greater.
        int[] o = other == null ? new int[0] : other.parts;
        int n = Math.max(parts.length, o.length);
        for (int i = 0; i < n; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < o.length ? o[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
