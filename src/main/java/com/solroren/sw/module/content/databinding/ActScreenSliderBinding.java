/*
 * Binds the act_screen_slider layout to a single typed reference, the TouchImageViewSlidePager
 * with id screen_slide_pager_new. Both inflate overloads inflate the layout and pass the root to
 * bind. bind finds the pager, casts the root to LinearLayout and builds the binding.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.photo_slider.TouchImageViewSlidePager;

public final class ActScreenSliderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TouchImageViewSlidePager screenSlidePagerNew;

  private ActScreenSliderBinding(@NonNull LinearLayout rootView,
      @NonNull TouchImageViewSlidePager screenSlidePagerNew) {
    this.rootView = rootView;
    this.screenSlidePagerNew = screenSlidePagerNew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActScreenSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActScreenSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards keeps the return value
    // the layout root. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.act_screen_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActScreenSliderBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    missingId: {
      id = R.id.screen_slide_pager_new;
      TouchImageViewSlidePager screenSlidePagerNew = rootView.findViewById(id);
      if (screenSlidePagerNew == null) {
        break missingId;
      }

      return new ActScreenSliderBinding((LinearLayout) rootView, screenSlidePagerNew);
    }
    // Reached only when the pager lookup returns null. The id is turned into its resource name for
    // the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
