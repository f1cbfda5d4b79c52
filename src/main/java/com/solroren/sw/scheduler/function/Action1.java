package com.solroren.sw.scheduler.function;

/**
 * The one-argument action handed out by the scheduler, the same type as the function package's.
 */
@FunctionalInterface
public interface Action1<T> extends com.solroren.sw.corelib.function.Action1<T> {
}
