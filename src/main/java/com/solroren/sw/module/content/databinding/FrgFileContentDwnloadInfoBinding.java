/*
 * Wraps the views of the download info layout, a header row with its text and a ListViewEmpty list
 * under a ConstraintLayout root, in typed public final fields. Both inflate overloads end in bind,
 * which can also take a root that was inflated elsewhere. bind looks up each child once and either
 * returns a full binding or throws.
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

public final class FrgFileContentDwnloadInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout frgFileContentDownloadInfoHeader;

  @NonNull
  public final TextView frgFileContentDownloadInfoHeaderText;

  @NonNull
  public final ListViewEmpty frgFileContentDownloadInfoList;

  private FrgFileContentDwnloadInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout frgFileContentDownloadInfoHeader,
      @NonNull TextView frgFileContentDownloadInfoHeaderText,
      @NonNull ListViewEmpty frgFileContentDownloadInfoList) {
    this.rootView = rootView;
    this.frgFileContentDownloadInfoHeader = frgFileContentDownloadInfoHeader;
    this.frgFileContentDownloadInfoHeaderText = frgFileContentDownloadInfoHeaderText;
    this.frgFileContentDownloadInfoList = frgFileContentDownloadInfoList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgFileContentDwnloadInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgFileContentDwnloadInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; the parent only supplies layout params, and addView
    // below does the attaching, so bind always receives the inflated root. If attachToParent is
    // true and parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.frg_file_content_dwnload_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgFileContentDwnloadInfoBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the first missing view, and the
    // exception below reports that view.
    missingId: {
      id = R.id.frg_file_content_download_info_header;
      LinearLayout frgFileContentDownloadInfoHeader = rootView.findViewById(id);
      if (frgFileContentDownloadInfoHeader == null) {
        break missingId;
      }

      id = R.id.frg_file_content_download_info_header_text;
      TextView frgFileContentDownloadInfoHeaderText = rootView.findViewById(id);
      if (frgFileContentDownloadInfoHeaderText == null) {
        break missingId;
      }

      id = R.id.frg_file_content_download_info_list;
      ListViewEmpty frgFileContentDownloadInfoList = rootView.findViewById(id);
      if (frgFileContentDownloadInfoList == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new FrgFileContentDwnloadInfoBinding((ConstraintLayout) rootView,
          frgFileContentDownloadInfoHeader, frgFileContentDownloadInfoHeaderText,
          frgFileContentDownloadInfoList);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
        .getResourceName(id)));
  }
}
