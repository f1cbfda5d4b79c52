/*
 * Binds a layout that pairs a ViewPager with a material TabLayout under a LinearLayout root. bind
 * looks up the pager first and the tab layout second, returning a binding with both or throwing
 * with the name of the first one missing. inflate loads the layout and forwards its root to bind.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.module.content.R;

public final class ContentViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager contentPager;

  @NonNull
  public final TabLayout contentTabLayout;

  private ContentViewBinding(@NonNull LinearLayout rootView, @NonNull ViewPager contentPager,
      @NonNull TabLayout contentTabLayout) {
    this.rootView = rootView;
    this.contentPager = contentPager;
    this.contentTabLayout = contentTabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the layout root. When attachToParent is true, the
    // parent must be non-null.
    View root = inflater.inflate(R.layout.content_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentViewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so if the pager exists but the tab layout does not, the break
    // leaves id at R.id.content_tab_layout for the message.
    missingId: {
      id = R.id.content_pager;
      ViewPager contentPager = rootView.findViewById(id);
      if (contentPager == null) {
        break missingId;
      }

      id = R.id.content_tab_layout;
      TabLayout contentTabLayout = rootView.findViewById(id);
      if (contentTabLayout == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new ContentViewBinding((LinearLayout) rootView, contentPager, contentTabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
