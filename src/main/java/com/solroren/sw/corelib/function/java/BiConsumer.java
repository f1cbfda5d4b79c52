package com.solroren.sw.corelib.function.java;

/**
 * The two-argument consumer of the function package, the same type as the scheduler's.
 */
@FunctionalInterface
public interface BiConsumer<T, U> extends com.solroren.sw.scheduler.function.java.BiConsumer<T, U> {
}
