/*
 * Binds the simple_frame_layout layout, whose only named view is its FrameLayout root. bind does
 * no child lookup: it checks the root for null and exposes it both through getRoot and as
 * mainFrame.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class SimpleFrameLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout mainFrame;

  private SimpleFrameLayoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout mainFrame) {
    this.rootView = rootView;
    this.mainFrame = mainFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleFrameLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleFrameLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.simple_frame_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleFrameLayoutBinding bind(@NonNull View rootView) {
    // This explicit check gives a NullPointerException with the message rootView before any cast,
    // since no findViewById call is made that would fail first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // mainFrame is the root itself, so a root that is not a FrameLayout fails here with a
    // ClassCastException.
    FrameLayout mainFrame = (FrameLayout) rootView;

    return new SimpleFrameLayoutBinding((FrameLayout) rootView, mainFrame);
  }
}
