/*
 * Two-argument predicate with and, or and negate combinators.
 */
package com.solroren.sw.scheduler.function.java;

import androidx.annotation.NonNull;

import java.util.Objects;

@FunctionalInterface
public interface BiPredicate<T, U> {
    boolean test(T t, U u);

    @NonNull
    default BiPredicate<T, U> and(@NonNull BiPredicate<? super T, ? super U> other) {
        Objects.requireNonNull(other);
        // Short-circuits: when this test is false, other is never evaluated, and or likewise skips
        // it when this test is true.
        return (T t, U u) -> test(t, u) && other.test(t, u);
    }

    @NonNull
    default BiPredicate<T, U> negate() {
        return (T t, U u) -> !test(t, u);
    }

    @NonNull
    default BiPredicate<T, U> or(@NonNull BiPredicate<? super T, ? super U> other) {
        Objects.requireNonNull(other);
        return (T t, U u) -> test(t, u) || other.test(t, u);
    }
}
