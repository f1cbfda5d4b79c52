package com.solroren.sw.core.singel_view;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * Base of the toolbar screens that show one list view of their own (e.g. the order total view).
 */
public abstract class SingleViewOwnerFragment extends ToolbarFragment {
}
