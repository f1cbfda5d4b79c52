package com.solroren.sw.corelib.function;

/**
 * An action with 1 argument and no result.
 */
@FunctionalInterface
public interface Action1<T1> {
    void run(T1 t1);
}
