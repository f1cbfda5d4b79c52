/*
 * Gives typed access to the five required views of the activity_camera_screen layout: two image
 * buttons, two frame containers and a linear pane. Construction goes only through bind, which the
 * inflate overloads also call after inflating the layout. As a result, every public field is set
 * once and is non-null in a built binding. The root view must be a LinearLayout, since bind casts
 * it without checking.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class ActivityCameraScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton cameraMakePhoto;

  @NonNull
  public final FrameLayout cameraScreenContainer;

  @NonNull
  public final ImageButton cameraSwitch;

  @NonNull
  public final FrameLayout fullscreenContent;

  @NonNull
  public final LinearLayout leftPane;

  private ActivityCameraScreenBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton cameraMakePhoto, @NonNull FrameLayout cameraScreenContainer,
      @NonNull ImageButton cameraSwitch, @NonNull FrameLayout fullscreenContent,
      @NonNull LinearLayout leftPane) {
    this.rootView = rootView;
    this.cameraMakePhoto = cameraMakePhoto;
    this.cameraScreenContainer = cameraScreenContainer;
    this.cameraSwitch = cameraSwitch;
    this.fullscreenContent = fullscreenContent;
    this.leftPane = leftPane;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that inflates with no parent, so the layout parameters of the root element
    // are resolved against no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately with addView rather than by the inflater, so root is always the
    // inflated layout. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_camera_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraScreenBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Each lookup sets id before searching, so on the first null the break leaves id pointing at
    // that view. A layout missing both camera_switch and leftPane reports only camera_switch,
    // because it is checked first.
    missingId: {
      id = R.id.camera_make_photo;
      ImageButton cameraMakePhoto = rootView.findViewById(id);
      if (cameraMakePhoto == null) {
        break missingId;
      }

      id = R.id.camera_screen_container;
      FrameLayout cameraScreenContainer = rootView.findViewById(id);
      if (cameraScreenContainer == null) {
        break missingId;
      }

      id = R.id.camera_switch;
      ImageButton cameraSwitch = rootView.findViewById(id);
      if (cameraSwitch == null) {
        break missingId;
      }

      id = R.id.fullscreen_content;
      FrameLayout fullscreenContent = rootView.findViewById(id);
      if (fullscreenContent == null) {
        break missingId;
      }

      id = R.id.leftPane;
      LinearLayout leftPane = rootView.findViewById(id);
      if (leftPane == null) {
        break missingId;
      }

      return new ActivityCameraScreenBinding((LinearLayout) rootView, cameraMakePhoto,
          cameraScreenContainer, cameraSwitch, fullscreenContent, leftPane);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
