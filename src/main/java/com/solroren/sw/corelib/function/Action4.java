package com.solroren.sw.corelib.function;

/**
 * An action with 4 arguments and no result.
 */
@FunctionalInterface
public interface Action4<T1, T2, T3, T4> {
    void run(T1 t1, T2 t2, T3 t3, T4 t4);
}
