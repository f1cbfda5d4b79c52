/*
 * Holds typed references to the toolbar and the fragment container of the
 * act_outlet_content_activity layout. Callers either inflate the layout through one of the two
 * inflate overloads or pass an already inflated view to bind. Both paths end in bind, which looks
 * up each required child by id and then either builds the binding or throws if a child is absent.
 * The root must be a LinearLayout because bind casts it.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class ActOutletContentActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar activityToolbar;

  @NonNull
  public final FrameLayout fragmentOutletContentContainer;

  private ActOutletContentActivityBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar activityToolbar, @NonNull FrameLayout fragmentOutletContentContainer) {
    this.rootView = rootView;
    this.activityToolbar = activityToolbar;
    this.fragmentOutletContentContainer = fragmentOutletContentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActOutletContentActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActOutletContentActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand afterwards, so the
    // returned root is the inflated layout itself rather than the parent. When attachToParent is
    // true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.act_outlet_content_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActOutletContentActivityBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Lookups run in field order, and the first null breaks out of the labelled block with id
    // still naming that view. So if the toolbar is found but the container is not, the exception
    // names fragment_outlet_content_container.
    missingId: {
      id = R.id.activity_toolbar;
      Toolbar activityToolbar = rootView.findViewById(id);
      if (activityToolbar == null) {
        break missingId;
      }

      id = R.id.fragment_outlet_content_container;
      FrameLayout fragmentOutletContentContainer = rootView.findViewById(id);
      if (fragmentOutletContentContainer == null) {
        break missingId;
      }

      return new ActOutletContentActivityBinding((LinearLayout) rootView, activityToolbar,
          fragmentOutletContentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
