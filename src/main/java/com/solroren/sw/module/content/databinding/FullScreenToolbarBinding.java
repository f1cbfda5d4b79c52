/*
 * Binds the toolbar layout, whose root is itself a Toolbar holding back, delete and send icons and
 * a title text. inflate creates the layout and calls bind, which checks the four child ids in
 * order and throws for the first one missing.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class FullScreenToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView icBack;

  @NonNull
  public final ImageView iconDelete;

  @NonNull
  public final ImageView iconSend;

  @NonNull
  public final Toolbar screenSlideToolbar;

  @NonNull
  public final TextView toolbarTitle;

  private FullScreenToolbarBinding(@NonNull Toolbar rootView, @NonNull ImageView icBack,
      @NonNull ImageView iconDelete, @NonNull ImageView iconSend,
      @NonNull Toolbar screenSlideToolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.icBack = icBack;
    this.iconDelete = iconDelete;
    this.iconSend = iconSend;
    this.screenSlideToolbar = screenSlideToolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static FullScreenToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullScreenToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached by hand after inflation so that the Toolbar, not the parent, reaches
    // bind. If parent is null and attachToParent is true, addView throws.
    View root = inflater.inflate(R.layout.full_screen_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullScreenToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.icBack;
      ImageView icBack = rootView.findViewById(id);
      if (icBack == null) {
        break missingId;
      }

      id = R.id.iconDelete;
      ImageView iconDelete = rootView.findViewById(id);
      if (iconDelete == null) {
        break missingId;
      }

      id = R.id.iconSend;
      ImageView iconSend = rootView.findViewById(id);
      if (iconSend == null) {
        break missingId;
      }

      // The toolbar field is the root itself, so it needs no lookup and cannot be missing; it and
      // getRoot() return the same object. A root that is not a Toolbar throws ClassCastException
      // here.
      Toolbar screenSlideToolbar = (Toolbar) rootView;

      // The lookup order decides which id the exception reports. If both iconSend and toolbarTitle
      // are absent, the break after iconSend fires first, so iconSend is reported.
      id = R.id.toolbarTitle;
      TextView toolbarTitle = rootView.findViewById(id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new FullScreenToolbarBinding((Toolbar) rootView, icBack, iconDelete, iconSend,
          screenSlideToolbar, toolbarTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
        .getResourceName(id)));
  }
}
