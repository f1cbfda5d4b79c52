package com.solroren.sw.module.questionnaire.components;

/**
 * Holds an object that is built on first use: getObj calls init when nothing is held, init stores
 * the result in mObj, and destroy drops it so the next getObj builds it again.
 */
public abstract class Lazy<T> {

    protected T mObj;

    protected abstract void init();

    public T getObj() {
        if (mObj == null) {
            init();
        }
        return mObj;
    }

    public void destroy() {
        mObj = null;
    }
}
