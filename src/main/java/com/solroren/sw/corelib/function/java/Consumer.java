package com.solroren.sw.corelib.function.java;

/**
 * The consumer of the function package, the same type as the scheduler's.
 */
@FunctionalInterface
public interface Consumer<T> extends com.solroren.sw.scheduler.function.java.Consumer<T> {
}
