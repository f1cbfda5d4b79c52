/*
 * Binds the group content item layout, a LinearLayout root with one name TextView. inflate creates
 * the layout and passes it to bind, which returns the binding or throws when the name view is
 * missing.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class ItemGroupContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemGroupContentName;

  private ItemGroupContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemGroupContentName) {
    this.rootView = rootView;
    this.itemGroupContentName = itemGroupContentName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; attaching is done by addView below. If
    // attachToParent is true and parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_group_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item_group_content_name;
      TextView itemGroupContentName = rootView.findViewById(id);
      if (itemGroupContentName == null) {
        break missingId;
      }

      // Reached only after the lookup succeeds. A root that is not a LinearLayout throws
      // ClassCastException.
      return new ItemGroupContentBinding((LinearLayout) rootView, itemGroupContentName);
    }
    // getResourceName turns the int id into its resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
        .getResourceName(id)));
  }
}
