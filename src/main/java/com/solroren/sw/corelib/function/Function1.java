package com.solroren.sw.corelib.function;

/**
 * A function with 1 argument returning a value of type R.
 */
@FunctionalInterface
public interface Function1<T1, R> {
    R run(T1 t1);
}
