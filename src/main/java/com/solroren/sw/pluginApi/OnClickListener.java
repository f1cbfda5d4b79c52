package com.solroren.sw.pluginApi;

import android.view.View;
import android.widget.AdapterView;

import java.util.UUID;

/**
 * A plugin's listener for clicks on the main board items; returning true consumes the click.
 */
public interface OnClickListener {

    UUID getId();

    boolean onClick(AdapterView<?> parent, View view, int position, long id);
}
