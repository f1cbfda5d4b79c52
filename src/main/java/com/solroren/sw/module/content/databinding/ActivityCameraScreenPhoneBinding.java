/*
 * Exposes the five views of the activity_camera_screen_phone layout under the same ids and field
 * names as the camera screen binding. Code holding either binding therefore reaches the photo
 * button, switch button, containers and side pane the same way. Both inflate overloads route into
 * bind, which resolves the views in a fixed order and either returns a complete binding or throws.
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

public final class ActivityCameraScreenPhoneBinding implements ViewBinding {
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

  private ActivityCameraScreenPhoneBinding(@NonNull LinearLayout rootView,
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
  public static ActivityCameraScreenPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must place getRoot into a view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraScreenPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument to inflate is always false. Attaching happens through the explicit
    // addView below, so the binding wraps the layout root, not the parent.
    View root = inflater.inflate(R.layout.activity_camera_screen_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraScreenPhoneBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // The labelled block acts as an early exit. Any failed lookup jumps past the constructor call
    // to the error path, with id still set to the view that was missing.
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

      return new ActivityCameraScreenPhoneBinding((LinearLayout) rootView, cameraMakePhoto,
          cameraScreenContainer, cameraSwitch, fullscreenContent, leftPane);
    }
    // getResourceName converts the numeric id to its resource name so the NullPointerException
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
