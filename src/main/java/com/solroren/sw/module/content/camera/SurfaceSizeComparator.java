/*
 * Gives camera sizes a raw Comparator that sorts them from the smallest to the largest area. The
 * composition methods are passed straight through, so chained comparators behave as the interface
 * defaults do.
 */
package com.solroren.sw.module.content.camera;

import android.hardware.Camera;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

/**
 * Single shared comparator for Camera.Size: sizes compare by their area, width times height.
 */
public final class SurfaceSizeComparator implements Comparator {
    public static final SurfaceSizeComparator INSTANCE = new SurfaceSizeComparator();

    /**
     * Private, so INSTANCE is the only comparator of this type.
     */
    private SurfaceSizeComparator() {
    }

    @Override
    public final int compare(Object lCamera$Size, Object rCamera$Size) {
        Camera.Size lhs = (Camera.Size) lCamera$Size;
        Camera.Size rhs = (Camera.Size) rCamera$Size;
        // signum reduces the area difference to -1, 0 or 1. Example: 1920x1080 (2073600) against
        // 1280x720 (921600) gives 1, so the first sorts after the second; equal areas such as
        // 1600x900 and 1200x1200 compare as 0.
        return Long.signum(lhs.width * lhs.height - rhs.width * rhs.height);
    }

    /**
     * The composition methods hand off to the default implementations of Comparator.
     */
    @Override
    public Comparator reversed() {
        return Comparator.super.reversed();
    }

    @Override
    public Comparator thenComparing(Comparator other) {
        return Comparator.super.thenComparing(other);
    }

    @Override
    public Comparator thenComparing(Function keyExtractor) {
        return Comparator.super.thenComparing(keyExtractor);
    }

    @Override
    public Comparator thenComparing(Function keyExtractor, Comparator keyComparator) {
        return Comparator.super.thenComparing(keyExtractor, keyComparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction keyExtractor) {
        return Comparator.super.thenComparingDouble(keyExtractor);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction keyExtractor) {
        return Comparator.super.thenComparingInt(keyExtractor);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction keyExtractor) {
        return Comparator.super.thenComparingLong(keyExtractor);
    }
}
