/*
 * Gives typed access to the upload info layout: a header LinearLayout, the TextView inside it and
 * a ListViewEmpty list, all under a ConstraintLayout root. The inflate overloads create the views
 * and hand the root to bind, which finds each child by id once, so callers need not search the
 * tree again. If a child is missing, bind throws instead of returning.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.content.R;

public final class FrgFileContentUploadInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout frgFileContentUploadInfoHeader;

  @NonNull
  public final TextView frgFileContentUploadInfoHeaderText;

  @NonNull
  public final ListViewEmpty frgFileContentUploadInfoList;

  /**
   * Only bind calls this, and only after checking every view, so the non-null fields hold for each
   * instance.
   */
  private FrgFileContentUploadInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout frgFileContentUploadInfoHeader,
      @NonNull TextView frgFileContentUploadInfoHeaderText,
      @NonNull ListViewEmpty frgFileContentUploadInfoList) {
    this.rootView = rootView;
    this.frgFileContentUploadInfoHeader = frgFileContentUploadInfoHeader;
    this.frgFileContentUploadInfoHeaderText = frgFileContentUploadInfoHeaderText;
    this.frgFileContentUploadInfoList = frgFileContentUploadInfoList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgFileContentUploadInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgFileContentUploadInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching and then returning the parent. The root is
    // added by hand below, so bind gets the inflated root. If attachToParent is true and parent is
    // null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.frg_file_content_upload_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgFileContentUploadInfoBinding bind(@NonNull View rootView) {
    int id;
    // A break out of the labelled block skips the return, so only a layout with all three ids
    // yields a binding. id then still holds the id of the failed lookup for the message.
    missingId: {
      id = R.id.frg_file_content_upload_info_header;
      LinearLayout frgFileContentUploadInfoHeader = rootView.findViewById(id);
      if (frgFileContentUploadInfoHeader == null) {
        break missingId;
      }

      id = R.id.frg_file_content_upload_info_header_text;
      TextView frgFileContentUploadInfoHeaderText = rootView.findViewById(id);
      if (frgFileContentUploadInfoHeaderText == null) {
        break missingId;
      }

      id = R.id.frg_file_content_upload_info_list;
      ListViewEmpty frgFileContentUploadInfoList = rootView.findViewById(id);
      if (frgFileContentUploadInfoList == null) {
        break missingId;
      }

      return new FrgFileContentUploadInfoBinding((ConstraintLayout) rootView,
          frgFileContentUploadInfoHeader, frgFileContentUploadInfoHeaderText,
          frgFileContentUploadInfoList);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
        .getResourceName(id)));
  }
}
