/*
 * Binds the content item layout, a LinearLayout row holding an icon ImageView and a name TextView.
 * inflate creates the row and calls bind, which looks up the icon and then the name and throws for
 * the first one it cannot find.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class ItemContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemContentIcon;

  @NonNull
  public final TextView itemContentName;

  private ItemContentBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemContentIcon,
      @NonNull TextView itemContentName) {
    this.rootView = rootView;
    this.itemContentIcon = itemContentIcon;
    this.itemContentName = itemContentName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. The row is added to parent below only when attachToParent is
    // true, so bind always receives the row and not the parent.
    View root = inflater.inflate(R.layout.item_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Example: a layout that has the name view but no icon breaks here, and the exception
      // message ends with item_content_icon.
      id = R.id.item_content_icon;
      ImageView itemContentIcon = rootView.findViewById(id);
      if (itemContentIcon == null) {
        break missingId;
      }

      id = R.id.item_content_name;
      TextView itemContentName = rootView.findViewById(id);
      if (itemContentName == null) {
        break missingId;
      }

      // This cast throws ClassCastException for a root that is not a LinearLayout.
      return new ItemContentBinding((LinearLayout) rootView, itemContentIcon, itemContentName);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
        .getResourceName(id)));
  }
}
