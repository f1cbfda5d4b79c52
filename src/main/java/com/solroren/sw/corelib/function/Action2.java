package com.solroren.sw.corelib.function;

/**
 * An action with 2 arguments and no result.
 */
@FunctionalInterface
public interface Action2<T1, T2> {
    void run(T1 t1, T2 t2);
}
