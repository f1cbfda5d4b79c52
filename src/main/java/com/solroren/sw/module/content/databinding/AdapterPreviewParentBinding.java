/*
 * Binds a layout holding a single RecyclerView under a LinearLayout root. inflate loads the
 * layout, and bind checks for the rvChild view, returning a binding whose fields are non-null or
 * throwing when that view is absent.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class AdapterPreviewParentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvChild;

  private AdapterPreviewParentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvChild) {
    this.rootView = rootView;
    this.rvChild = rvChild;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterPreviewParentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterPreviewParentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind gets the layout root itself, with the parent only supplying
    // layout params. The parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.adapter_preview_parent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterPreviewParentBinding bind(@NonNull View rootView) {
    int id = R.id.rvChild;
    RecyclerView rvChild = rootView.findViewById(id);
    // With only one required view there is no labeled block, and the missing ID is reported
    // directly.
    if (rvChild == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
    return new AdapterPreviewParentBinding((LinearLayout) rootView, rvChild);
  }
}
