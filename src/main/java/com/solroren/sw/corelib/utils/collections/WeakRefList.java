package com.solroren.sw.corelib.utils.collections;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A list of weak references.
 */
public class WeakRefList<T> extends ArrayList<WeakReference<T>> {
}
