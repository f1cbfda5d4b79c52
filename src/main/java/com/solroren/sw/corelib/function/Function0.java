package com.solroren.sw.corelib.function;

/**
 * A function with 0 arguments returning a value of type R.
 */
@FunctionalInterface
public interface Function0<R> {
    R run();
}
