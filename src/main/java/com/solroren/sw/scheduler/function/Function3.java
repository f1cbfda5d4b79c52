package com.solroren.sw.scheduler.function;

/**
 * A function with 3 arguments returning a value of type R.
 */
@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R run(T1 t1, T2 t2, T3 t3);
}
