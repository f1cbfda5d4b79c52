/*
 * Consumer of a primitive long; andThen runs this one, then the given one, on the same value, and
 * rejects a null follower at once.
 */
package com.solroren.sw.scheduler.function.java;

import androidx.annotation.NonNull;

import java.util.Objects;

@FunctionalInterface
public interface LongConsumer {
    void accept(long value);

    @NonNull
    default LongConsumer andThen(@NonNull LongConsumer after) {
        Objects.requireNonNull(after);
        return (long t) -> {
            accept(t);
            after.accept(t);
        };
    }
}
