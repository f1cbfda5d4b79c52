/*
 * Binds the views of the main_part_photo_type_and_comment_new layout to typed fields, so callers
 * can reach them without repeated lookups. Either inflate overload builds the view tree from the
 * layout resource and passes its root to bind. bind expects a ScrollView root and looks up nine
 * child views by id. It builds the binding only when every one of them is found. A caller that
 * already holds an inflated tree can call bind directly, and the root is handed back through
 * getRoot.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

/**
 * Every field is final and set once by the private constructor, so instances come only from bind,
 * directly or through inflate.
 */
public final class MainPartPhotoTypeAndCommentNewBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and returned by getRoot. It is the same object that was
   * passed to bind, cast to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ExpandableListView actEditPhotosTypesExpandableListView;

  @NonNull
  public final EditText actEditPhotosTypesVisitPhotoComment;

  @NonNull
  public final RecyclerView actPhotoTypesGalleryRecyclerView;

  @NonNull
  public final LinearLayout containerPhotosTypesForm;

  @NonNull
  public final LinearLayout containerPhotosTypesRecyclerView;

  @NonNull
  public final RadioGroup containerRadiobuttonsEntity;

  @NonNull
  public final Spinner contentSpinner;

  @NonNull
  public final RadioButton radiobtnLeft;

  @NonNull
  public final RadioButton radiobtnRight;

  /**
   * Private, so a binding exists only after bind has found every required view. It stores the
   * references exactly as given.
   */
  private MainPartPhotoTypeAndCommentNewBinding(@NonNull ScrollView rootView,
      @NonNull ExpandableListView actEditPhotosTypesExpandableListView,
      @NonNull EditText actEditPhotosTypesVisitPhotoComment,
      @NonNull RecyclerView actPhotoTypesGalleryRecyclerView,
      @NonNull LinearLayout containerPhotosTypesForm,
      @NonNull LinearLayout containerPhotosTypesRecyclerView,
      @NonNull RadioGroup containerRadiobuttonsEntity, @NonNull Spinner contentSpinner,
      @NonNull RadioButton radiobtnLeft, @NonNull RadioButton radiobtnRight) {
    this.rootView = rootView;
    this.actEditPhotosTypesExpandableListView = actEditPhotosTypesExpandableListView;
    this.actEditPhotosTypesVisitPhotoComment = actEditPhotosTypesVisitPhotoComment;
    this.actPhotoTypesGalleryRecyclerView = actPhotoTypesGalleryRecyclerView;
    this.containerPhotosTypesForm = containerPhotosTypesForm;
    this.containerPhotosTypesRecyclerView = containerPhotosTypesRecyclerView;
    this.containerRadiobuttonsEntity = containerRadiobuttonsEntity;
    this.contentSpinner = contentSpinner;
    this.radiobtnLeft = radiobtnLeft;
    this.radiobtnRight = radiobtnRight;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The root gets no layout params from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static MainPartPhotoTypeAndCommentNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater, but attach is always false there, so the root takes its
   * layout params from parent while attachment is done below. attachToParent true needs a non-null
   * parent, because addView is called on it.
   */
  @NonNull
  public static MainPartPhotoTypeAndCommentNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_part_photo_type_and_comment_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainPartPhotoTypeAndCommentNewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its id in id before the lookup. When a view is missing, the break leaves id
    // holding that view's id. Checks run in the listed order and stop at the first missing view,
    // so only one missing id is reported.
    missingId: {
      id = R.id.act_edit_photos_types_expandable_list_view;
      ExpandableListView actEditPhotosTypesExpandableListView = rootView.findViewById(id);
      if (actEditPhotosTypesExpandableListView == null) {
        break missingId;
      }

      id = R.id.act_edit_photos_types_visit_photo_comment;
      EditText actEditPhotosTypesVisitPhotoComment = rootView.findViewById(id);
      if (actEditPhotosTypesVisitPhotoComment == null) {
        break missingId;
      }

      id = R.id.act_photo_types_gallery_recycler_view;
      RecyclerView actPhotoTypesGalleryRecyclerView = rootView.findViewById(id);
      if (actPhotoTypesGalleryRecyclerView == null) {
        break missingId;
      }

      id = R.id.container_photos_types_form;
      LinearLayout containerPhotosTypesForm = rootView.findViewById(id);
      if (containerPhotosTypesForm == null) {
        break missingId;
      }

      id = R.id.container_photos_types_recycler_view;
      LinearLayout containerPhotosTypesRecyclerView = rootView.findViewById(id);
      if (containerPhotosTypesRecyclerView == null) {
        break missingId;
      }

      id = R.id.container_radiobuttons_entity;
      RadioGroup containerRadiobuttonsEntity = rootView.findViewById(id);
      if (containerRadiobuttonsEntity == null) {
        break missingId;
      }

      id = R.id.content_spinner;
      Spinner contentSpinner = rootView.findViewById(id);
      if (contentSpinner == null) {
        break missingId;
      }

      id = R.id.radiobtn_left;
      RadioButton radiobtnLeft = rootView.findViewById(id);
      if (radiobtnLeft == null) {
        break missingId;
      }

      id = R.id.radiobtn_right;
      RadioButton radiobtnRight = rootView.findViewById(id);
      if (radiobtnRight == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView. Any other root type fails here
      // with a ClassCastException even though every child was found.
      return new MainPartPhotoTypeAndCommentNewBinding((ScrollView) rootView,
          actEditPhotosTypesExpandableListView, actEditPhotosTypesVisitPhotoComment,
          actPhotoTypesGalleryRecyclerView, containerPhotosTypesForm,
          containerPhotosTypesRecyclerView, containerRadiobuttonsEntity, contentSpinner,
          radiobtnLeft, radiobtnRight);
    }
    // Converts the numeric id into its resource name, in package:type/entry form. The exception
    // then names the view: a missing content_spinner, for example, is reported by that entry
    // rather than by an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
