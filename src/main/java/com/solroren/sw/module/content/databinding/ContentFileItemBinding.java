/*
 * Binds an item layout with a check box, an image, a plain view, a StretchImageView, a name label
 * and a FrameLayout under a RelativeLayout root. inflate loads the layout detached and forwards
 * its root to bind. bind resolves the six children in order and stores them in final fields. The
 * first child that cannot be found aborts binding with a NullPointerException naming its resource
 * ID, so every field of a binding instance is set.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.widget.StretchImageView;

public final class ContentFileItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox contentFileItemCheckbox;

  @NonNull
  public final ImageView contentFileItemComment;

  /**
   * Typed as plain View, so a view of any class under this ID satisfies the lookup.
   */
  @NonNull
  public final View contentFileItemFilterview;

  @NonNull
  public final StretchImageView contentFileItemIcon;

  @NonNull
  public final TextView contentFileItemName;

  @NonNull
  public final FrameLayout frameLayout;

  private ContentFileItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox contentFileItemCheckbox, @NonNull ImageView contentFileItemComment,
      @NonNull View contentFileItemFilterview, @NonNull StretchImageView contentFileItemIcon,
      @NonNull TextView contentFileItemName, @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.contentFileItemCheckbox = contentFileItemCheckbox;
    this.contentFileItemComment = contentFileItemComment;
    this.contentFileItemFilterview = contentFileItemFilterview;
    this.contentFileItemIcon = contentFileItemIcon;
    this.contentFileItemName = contentFileItemName;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentFileItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is kept detached during inflation so that bind works on the item root. The parent
    // supplies layout params and must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.content_file_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFileItemBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, and on a break it still holds that ID. For example, with
    // the checkbox and comment present but the filter view missing, id is
    // R.id.content_file_item_filterview, and the lookups for icon, name and frame layout never
    // run.
    missingId: {
      id = R.id.content_file_item_checkbox;
      CheckBox contentFileItemCheckbox = rootView.findViewById(id);
      if (contentFileItemCheckbox == null) {
        break missingId;
      }

      id = R.id.content_file_item_comment;
      ImageView contentFileItemComment = rootView.findViewById(id);
      if (contentFileItemComment == null) {
        break missingId;
      }

      id = R.id.content_file_item_filterview;
      View contentFileItemFilterview = rootView.findViewById(id);
      if (contentFileItemFilterview == null) {
        break missingId;
      }

      id = R.id.content_file_item_icon;
      StretchImageView contentFileItemIcon = rootView.findViewById(id);
      if (contentFileItemIcon == null) {
        break missingId;
      }

      id = R.id.content_file_item_name;
      TextView contentFileItemName = rootView.findViewById(id);
      if (contentFileItemName == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = rootView.findViewById(id);
      if (frameLayout == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the RelativeLayout cast throws
      // ClassCastException for a root of another type.
      return new ContentFileItemBinding((RelativeLayout) rootView, contentFileItemCheckbox,
          contentFileItemComment, contentFileItemFilterview, contentFileItemIcon,
          contentFileItemName, frameLayout);
    }
    // Reached only through a break; getResourceName resolves the failed ID to its name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
