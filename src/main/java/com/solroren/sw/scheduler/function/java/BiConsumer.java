/*
 * Two-argument consumer; andThen runs this one, then the given one, on the same pair, and rejects
 * a null follower at once.
 */
package com.solroren.sw.scheduler.function.java;

import androidx.annotation.NonNull;

import java.util.Objects;

@FunctionalInterface
public interface BiConsumer<T, U> {
    void accept(T t, U u);

    @NonNull
    default BiConsumer<T, U> andThen(BiConsumer<? super T, ? super U> after) {
        Objects.requireNonNull(after);
        return (l, r) -> {
            accept(l, r);
            after.accept(l, r);
        };
    }
}
