/*
 * Consumer of a primitive double; andThen runs this one, then the given one, on the same value
 * without boxing.
 */
package com.solroren.sw.scheduler.function.java;

import androidx.annotation.NonNull;

import java.util.Objects;

@FunctionalInterface
public interface DoubleConsumer {
    void accept(double value);

    @NonNull
    default DoubleConsumer andThen(DoubleConsumer after) {
        Objects.requireNonNull(after);
        return (double t) -> {
            accept(t);
            after.accept(t);
        };
    }
}
