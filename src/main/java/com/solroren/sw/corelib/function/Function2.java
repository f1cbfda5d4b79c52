package com.solroren.sw.corelib.function;

/**
 * A function with 2 arguments returning a value of type R.
 */
@FunctionalInterface
public interface Function2<T1, T2, R> {
    R run(T1 t1, T2 t2);
}
