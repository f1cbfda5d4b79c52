/*
 * Binds a dialog layout consisting of a LinearLayout root with one EditText. inflate loads it, and
 * bind returns a binding holding the text field or throws naming its ID when it is missing.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class DialogContentEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText dialogContentEditEdit;

  private DialogContentEditBinding(@NonNull LinearLayout rootView,
      @NonNull EditText dialogContentEditEdit) {
    this.rootView = rootView;
    this.dialogContentEditEdit = dialogContentEditEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContentEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept detached during inflation so that bind gets the dialog root. The parent must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_content_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContentEditBinding bind(@NonNull View rootView) {
    int id = R.id.dialog_content_edit_edit;
    EditText dialogContentEditEdit = rootView.findViewById(id);
    // With only one required view, the missing case is handled inline, reporting
    // dialog_content_edit_edit by its resource name.
    if (dialogContentEditEdit == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires a LinearLayout root; any other root type throws ClassCastException.
    return new DialogContentEditBinding((LinearLayout) rootView, dialogContentEditEdit);
  }
}
