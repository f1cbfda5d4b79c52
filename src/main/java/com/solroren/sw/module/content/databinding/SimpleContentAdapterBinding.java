/*
 * Binds the simple_content_adapter layout: a RelativeLayout tree with name and status texts, a
 * deactivation image, a horizontal scroller and a RecyclerView with id photo_matrix. inflate
 * creates the tree and hands it to bind. bind checks seven child ids in a fixed order and stops at
 * the first missing one with a NullPointerException carrying its resource name. The container
 * field is never looked up, because it is the root itself, so container and getRoot return the
 * same object.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class SimpleContentAdapterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView: bind assigns the cast root here instead of searching for a child.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView deactivateContent;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  /**
   * Found by the id item_container, and a different view from container above.
   */
  @NonNull
  public final RelativeLayout itemContainer;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final LinearLayout itemNameStatus;

  @NonNull
  public final TextView itemStatus;

  @NonNull
  public final RecyclerView photoMatrix;

  private SimpleContentAdapterBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull ImageView deactivateContent,
      @NonNull HorizontalScrollView horizontalScrollView, @NonNull RelativeLayout itemContainer,
      @NonNull TextView itemName, @NonNull LinearLayout itemNameStatus,
      @NonNull TextView itemStatus, @NonNull RecyclerView photoMatrix) {
    this.rootView = rootView;
    this.container = container;
    this.deactivateContent = deactivateContent;
    this.horizontalScrollView = horizontalScrollView;
    this.itemContainer = itemContainer;
    this.itemName = itemName;
    this.itemNameStatus = itemNameStatus;
    this.itemStatus = itemStatus;
    this.photoMatrix = photoMatrix;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleContentAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleContentAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params without attaching; attachment happens only when
    // attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.simple_content_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleContentAdapterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    RelativeLayout container = (RelativeLayout) rootView;

    int id;
    // The order of checks decides which id is reported when several are missing. deactivateContent
    // is tested first and photo_matrix last, so a layout lacking both reports deactivateContent.
    missingId: {
      id = R.id.deactivateContent;
      ImageView deactivateContent = rootView.findViewById(id);
      if (deactivateContent == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView;
      HorizontalScrollView horizontalScrollView = rootView.findViewById(id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = R.id.item_container;
      RelativeLayout itemContainer = rootView.findViewById(id);
      if (itemContainer == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = rootView.findViewById(id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_name_status;
      LinearLayout itemNameStatus = rootView.findViewById(id);
      if (itemNameStatus == null) {
        break missingId;
      }

      id = R.id.item_status;
      TextView itemStatus = rootView.findViewById(id);
      if (itemStatus == null) {
        break missingId;
      }

      id = R.id.photo_matrix;
      RecyclerView photoMatrix = rootView.findViewById(id);
      if (photoMatrix == null) {
        break missingId;
      }

      // The root is cast a second time here, and the earlier cast into container already
      // guarantees that this one succeeds.
      return new SimpleContentAdapterBinding((RelativeLayout) rootView, container,
          deactivateContent, horizontalScrollView, itemContainer, itemName, itemNameStatus,
          itemStatus, photoMatrix);
    }
    // Resolves the id of the first missing view to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
