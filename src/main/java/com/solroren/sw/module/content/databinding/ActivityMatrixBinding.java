/*
 * Binds the activity_matrix layout, whose only required child is the FrameLayout flMatrix inside a
 * ConstraintLayout root. The inflate overloads inflate the layout and delegate to bind. bind finds
 * flMatrix, or throws a NullPointerException naming its id when it is absent.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class ActivityMatrixBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flMatrix;

  private ActivityMatrixBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flMatrix) {
    this.rootView = rootView;
    this.flMatrix = flMatrix;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMatrixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMatrixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. When attachToParent is true the root is added to parent here,
    // so parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_matrix, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMatrixBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    missingId: {
      id = R.id.flMatrix;
      FrameLayout flMatrix = rootView.findViewById(id);
      if (flMatrix == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so bind requires a view of that type.
      return new ActivityMatrixBinding((ConstraintLayout) rootView, flMatrix);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
