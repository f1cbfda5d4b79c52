package com.solroren.sw.corelib.function;

/**
 * An action with 0 arguments and no result.
 */
@FunctionalInterface
public interface Action0 {
    void run();
}
