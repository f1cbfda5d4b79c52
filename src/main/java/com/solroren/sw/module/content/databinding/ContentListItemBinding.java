/*
 * Binds a list item holding a name label, an edit image, a divider, and a panel with image and
 * video buttons. inflate creates the item from its layout and passes the root to bind. bind finds
 * each of the six children in order and builds the binding only when all of them exist. Otherwise
 * it throws a NullPointerException whose message carries the resource name of the first view not
 * found.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class ContentListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton contentListItemAddImage;

  @NonNull
  public final LinearLayout contentListItemAddPanel;

  @NonNull
  public final ImageButton contentListItemAddVideo;

  /**
   * Held as a plain View, so the divider can be any view type in the layout.
   */
  @NonNull
  public final View contentListItemDivider;

  @NonNull
  public final ImageView editContentName;

  @NonNull
  public final TextView itemName;

  private ContentListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton contentListItemAddImage,
      @NonNull LinearLayout contentListItemAddPanel, @NonNull ImageButton contentListItemAddVideo,
      @NonNull View contentListItemDivider, @NonNull ImageView editContentName,
      @NonNull TextView itemName) {
    this.rootView = rootView;
    this.contentListItemAddImage = contentListItemAddImage;
    this.contentListItemAddPanel = contentListItemAddPanel;
    this.contentListItemAddVideo = contentListItemAddVideo;
    this.contentListItemDivider = contentListItemDivider;
    this.editContentName = editContentName;
    this.itemName = itemName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind gets the item root rather than the parent. The parent only
    // gives layout params and must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.content_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID before searching, so a break leaves id at the failed lookup. For
    // example, if the add panel is missing, the message names content_list_item_add_panel and the
    // later lookups are skipped.
    missingId: {
      id = R.id.content_list_item_add_image;
      ImageButton contentListItemAddImage = rootView.findViewById(id);
      if (contentListItemAddImage == null) {
        break missingId;
      }

      id = R.id.content_list_item_add_panel;
      LinearLayout contentListItemAddPanel = rootView.findViewById(id);
      if (contentListItemAddPanel == null) {
        break missingId;
      }

      id = R.id.content_list_item_add_video;
      ImageButton contentListItemAddVideo = rootView.findViewById(id);
      if (contentListItemAddVideo == null) {
        break missingId;
      }

      id = R.id.content_list_item_divider;
      View contentListItemDivider = rootView.findViewById(id);
      if (contentListItemDivider == null) {
        break missingId;
      }

      id = R.id.editContentName;
      ImageView editContentName = rootView.findViewById(id);
      if (editContentName == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = rootView.findViewById(id);
      if (itemName == null) {
        break missingId;
      }

      // All six views were found; the cast expects a RelativeLayout root and throws
      // ClassCastException otherwise.
      return new ContentListItemBinding((RelativeLayout) rootView, contentListItemAddImage,
          contentListItemAddPanel, contentListItemAddVideo, contentListItemDivider, editContentName,
          itemName);
    }
    // Runs only after a break; getResourceName gives the full name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
