/*
 * Consumer of a primitive int; andThen calls this one and then the given one with the same value.
 */
package com.solroren.sw.scheduler.function.java;

import androidx.annotation.NonNull;

import java.util.Objects;

@FunctionalInterface
public interface IntConsumer {
    void accept(int value);

    @NonNull
    default IntConsumer andThen(@NonNull IntConsumer after) {
        Objects.requireNonNull(after);
        return (int t) -> {
            accept(t);
            after.accept(t);
        };
    }
}
