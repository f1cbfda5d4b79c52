package com.solroren.sw.corelib.db.binders;

import android.app.Service;
import android.os.Binder;

/**
 * The work of an XService: the service hands itself over on every start and calls onDestroy when
 * it ends.
 */
public abstract class XBinder extends Binder
{
    public void onCreate(Service service)
    {
    }

    public void onDestroy()
    {
    }
}
