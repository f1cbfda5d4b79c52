package com.solroren.sw.SWE.utils;

import android.os.Build;

/**
 * The SalesWorks name of the core library's Commons: GUIDs for new rows, platform checks and unit
 * conversion all come from there; this adds only the Jelly Bean MR2 check.
 */
public class Commons extends com.solroren.sw.corelib.utils.Commons {

    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
