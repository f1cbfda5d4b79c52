/*
 * Binds the content info item layout: a RelativeLayout root with a name TextView, a state
 * ImageView, a progress TextView and a state and date TextView. inflate builds the item and calls
 * bind, which resolves the four children in that order. Each found view goes into a public final
 * field, and the first missing one makes bind throw. Callers that already hold an inflated root
 * can call bind directly.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class ItemContentInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemContentInfoName;

  @NonNull
  public final ImageView itemIvContentInfoState;

  @NonNull
  public final TextView itemTvContentInfoProgress;

  @NonNull
  public final TextView itemTvContentInfoStateDate;

  /**
   * Private and reached only from bind, so all four view fields are non-null once an instance
   * exists.
   */
  private ItemContentInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemContentInfoName, @NonNull ImageView itemIvContentInfoState,
      @NonNull TextView itemTvContentInfoProgress, @NonNull TextView itemTvContentInfoStateDate) {
    this.rootView = rootView;
    this.itemContentInfoName = itemContentInfoName;
    this.itemIvContentInfoState = itemIvContentInfoState;
    this.itemTvContentInfoProgress = itemTvContentInfoProgress;
    this.itemTvContentInfoStateDate = itemTvContentInfoStateDate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the returned view as the item root. Attaching happens just below
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_content_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContentInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned just before its lookup. For example, if the progress view is missing, id
    // holds item_tv_content_info_progress when the block is left, and the exception reports that
    // name.
    missingId: {
      id = R.id.item_content_info_name;
      TextView itemContentInfoName = rootView.findViewById(id);
      if (itemContentInfoName == null) {
        break missingId;
      }

      id = R.id.item_iv_content_info_state;
      ImageView itemIvContentInfoState = rootView.findViewById(id);
      if (itemIvContentInfoState == null) {
        break missingId;
      }

      id = R.id.item_tv_content_info_progress;
      TextView itemTvContentInfoProgress = rootView.findViewById(id);
      if (itemTvContentInfoProgress == null) {
        break missingId;
      }

      id = R.id.item_tv_content_info_state_date;
      TextView itemTvContentInfoStateDate = rootView.findViewById(id);
      if (itemTvContentInfoStateDate == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here.
      return new ItemContentInfoBinding((RelativeLayout) rootView, itemContentInfoName,
          itemIvContentInfoState, itemTvContentInfoProgress, itemTvContentInfoStateDate);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
        .getResourceName(id)));
  }
}
