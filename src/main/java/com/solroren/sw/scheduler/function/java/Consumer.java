/*
 * Single-argument consumer; andThen runs this one and then the given one on the same value, and
 * rejects null when composing.
 */
package com.solroren.sw.scheduler.function.java;

import androidx.annotation.NonNull;

import java.util.Objects;

@FunctionalInterface
public interface Consumer<T> {
    void accept(T t);
    @NonNull
    default Consumer<T> andThen(Consumer<? super T> after) {
        Objects.requireNonNull(after);
        return (T t) -> { accept(t); after.accept(t); };
    }
}
