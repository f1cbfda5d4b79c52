/*
 * Predicate on a primitive int with and, or and negate combinators.
 */
package com.solroren.sw.scheduler.function.java;

import androidx.annotation.NonNull;

import java.util.Objects;

@FunctionalInterface
public interface IntPredicate {

    boolean test(int value);

    @NonNull
    default IntPredicate and(@NonNull IntPredicate other) {
        Objects.requireNonNull(other);
        // The second test runs only when this one is true; in or, it runs only when this one is
        // false.
        return (value) -> test(value) && other.test(value);
    }

    @NonNull
    default IntPredicate negate() {
        return (value) -> !test(value);
    }

    @NonNull
    default IntPredicate or(@NonNull IntPredicate other) {
        Objects.requireNonNull(other);
        return (value) -> test(value) || other.test(value);
    }
}
