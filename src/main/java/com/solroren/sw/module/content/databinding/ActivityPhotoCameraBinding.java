/*
 * Holds typed references to seventeen named views of the activity_photo_camera layout. These are
 * the CameraX PreviewView, a capture ImageView, four guidelines, a grid overlay, a zoom slider
 * with its container, a frame, a container and six preview image views. bind is the single
 * construction point; both inflate overloads inflate the layout and then call it. bind resolves
 * every view in field order and returns a binding only when all are present; otherwise it throws,
 * naming the first missing id.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.photo_puzzle_content.widgets.ui.GridGuidelineView;

public final class ActivityPhotoCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomInvisiblePreview;

  @NonNull
  public final ImageView bottomPreviewPicture;

  /**
   * The capture control is declared as an ImageView, not a Button, so clicks are handled through
   * the plain View listener API.
   */
  @NonNull
  public final ImageView captureButton;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FrameLayout frame;

  /**
   * Custom overlay view from the puzzle widgets package. The binding only stores it and does
   * nothing to draw it.
   */
  @NonNull
  public final GridGuidelineView gridGuideline;

  /**
   * Each of the four Guideline fields is here because it has an id in the layout. Guideline is a
   * ConstraintLayout helper that positions other views and draws nothing itself.
   */
  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final ImageView leftPreviewImage;

  @NonNull
  public final ImageView rightPreviewImage;

  @NonNull
  public final ImageView topInvisiblePreview;

  @NonNull
  public final ImageView topPreviewPicture;

  /**
   * The CameraX PreviewView, which shows the camera feed once a Preview use case is connected to
   * its surface provider.
   */
  @NonNull
  public final PreviewView viewFinder;

  @NonNull
  public final ConstraintLayout zoomContainer;

  /**
   * Zoom slider. This class sets neither its range nor a listener; it only exposes the view.
   */
  @NonNull
  public final SeekBar zoomSeekBar;

  private ActivityPhotoCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomInvisiblePreview, @NonNull ImageView bottomPreviewPicture,
      @NonNull ImageView captureButton, @NonNull ConstraintLayout container,
      @NonNull FrameLayout frame, @NonNull GridGuidelineView gridGuideline,
      @NonNull Guideline guidelineBottom, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull Guideline guidelineTop,
      @NonNull ImageView leftPreviewImage, @NonNull ImageView rightPreviewImage,
      @NonNull ImageView topInvisiblePreview, @NonNull ImageView topPreviewPicture,
      @NonNull PreviewView viewFinder, @NonNull ConstraintLayout zoomContainer,
      @NonNull SeekBar zoomSeekBar) {
    this.rootView = rootView;
    this.bottomInvisiblePreview = bottomInvisiblePreview;
    this.bottomPreviewPicture = bottomPreviewPicture;
    this.captureButton = captureButton;
    this.container = container;
    this.frame = frame;
    this.gridGuideline = gridGuideline;
    this.guidelineBottom = guidelineBottom;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.guidelineTop = guidelineTop;
    this.leftPreviewImage = leftPreviewImage;
    this.rightPreviewImage = rightPreviewImage;
    this.topInvisiblePreview = topInvisiblePreview;
    this.topPreviewPicture = topPreviewPicture;
    this.viewFinder = viewFinder;
    this.zoomContainer = zoomContainer;
    this.zoomSeekBar = zoomSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with a null parent means the root element's layout parameters are not applied
    // until the view is added to some container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater. The view is inflated detached and then added
    // by hand, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_photo_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoCameraBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Seventeen lookups in a row share the one id variable, and each assignment happens before its
    // search, so a break leaves id naming the failed view. For example, a layout without
    // zoomSeekBar passes the first sixteen checks and then throws with the zoomSeekBar resource
    // name.
    missingId: {
      id = R.id.bottomInvisiblePreview;
      ImageView bottomInvisiblePreview = rootView.findViewById(id);
      if (bottomInvisiblePreview == null) {
        break missingId;
      }

      id = R.id.bottomPreviewPicture;
      ImageView bottomPreviewPicture = rootView.findViewById(id);
      if (bottomPreviewPicture == null) {
        break missingId;
      }

      id = R.id.capture_button;
      ImageView captureButton = rootView.findViewById(id);
      if (captureButton == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = rootView.findViewById(id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.gridGuideline;
      GridGuidelineView gridGuideline = rootView.findViewById(id);
      if (gridGuideline == null) {
        break missingId;
      }

      id = R.id.guidelineBottom;
      Guideline guidelineBottom = rootView.findViewById(id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guidelineEnd;
      Guideline guidelineEnd = rootView.findViewById(id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = rootView.findViewById(id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.guidelineTop;
      Guideline guidelineTop = rootView.findViewById(id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.leftPreviewImage;
      ImageView leftPreviewImage = rootView.findViewById(id);
      if (leftPreviewImage == null) {
        break missingId;
      }

      id = R.id.rightPreviewImage;
      ImageView rightPreviewImage = rootView.findViewById(id);
      if (rightPreviewImage == null) {
        break missingId;
      }

      id = R.id.topInvisiblePreview;
      ImageView topInvisiblePreview = rootView.findViewById(id);
      if (topInvisiblePreview == null) {
        break missingId;
      }

      id = R.id.topPreviewPicture;
      ImageView topPreviewPicture = rootView.findViewById(id);
      if (topPreviewPicture == null) {
        break missingId;
      }

      id = R.id.view_finder;
      PreviewView viewFinder = rootView.findViewById(id);
      if (viewFinder == null) {
        break missingId;
      }

      id = R.id.zoomContainer;
      ConstraintLayout zoomContainer = rootView.findViewById(id);
      if (zoomContainer == null) {
        break missingId;
      }

      id = R.id.zoomSeekBar;
      SeekBar zoomSeekBar = rootView.findViewById(id);
      if (zoomSeekBar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every lookup succeeds, so a wrong root
      // type surfaces as ClassCastException rather than as the missing-view error.
      return new ActivityPhotoCameraBinding((ConstraintLayout) rootView, bottomInvisiblePreview,
          bottomPreviewPicture, captureButton, container, frame, gridGuideline, guidelineBottom,
          guidelineEnd, guidelineStart, guidelineTop, leftPreviewImage, rightPreviewImage,
          topInvisiblePreview, topPreviewPicture, viewFinder, zoomContainer, zoomSeekBar);
    }
    // Resolves the numeric id to its resource name for the exception message. getResourceName
    // itself throws if the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
