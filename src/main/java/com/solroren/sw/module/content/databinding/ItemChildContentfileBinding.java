/*
 * Binds the child content file layout: a FrameLayout root holding one GridViewForListView, exposed
 * as a field. inflate creates the layout and passes its root to bind, which also works on a root
 * inflated elsewhere and throws if the grid id is absent.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.widget.GridViewForListView;

public final class ItemChildContentfileBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final GridViewForListView itemChildContentfileGridview;

  private ItemChildContentfileBinding(@NonNull FrameLayout rootView,
      @NonNull GridViewForListView itemChildContentfileGridview) {
    this.rootView = rootView;
    this.itemChildContentfileGridview = itemChildContentfileGridview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChildContentfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChildContentfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_child_contentfile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChildContentfileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If this lookup fails, getResourceName turns the int id into its resource name, so the
      // message shows the layout id rather than a number.
      id = R.id.item_child_contentfile_gridview;
      GridViewForListView itemChildContentfileGridview = rootView.findViewById(id);
      if (itemChildContentfileGridview == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new ItemChildContentfileBinding((FrameLayout) rootView, itemChildContentfileGridview);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
        .getResourceName(id)));
  }
}
