package com.solroren.sw.pluginApi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

/**
 * A view a plugin adds to a host screen.
 */
public interface IViewItem {

    UUID getId();

    View getView(Context ctx, ViewGroup parent);
}
