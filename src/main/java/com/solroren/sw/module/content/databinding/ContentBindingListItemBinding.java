/*
 * Binds a row made of a check box and two text views under a LinearLayout root. inflate creates
 * the row from its layout, and bind resolves the check box, description and name in turn. A
 * successfully built binding therefore holds non-null references to all three plus the root. A
 * missing view ends binding with a NullPointerException carrying its resource name.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class ContentBindingListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox contentBindingCheck;

  @NonNull
  public final TextView contentBindingDescription;

  @NonNull
  public final TextView contentBindingName;

  private ContentBindingListItemBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox contentBindingCheck, @NonNull TextView contentBindingDescription,
      @NonNull TextView contentBindingName) {
    this.rootView = rootView;
    this.contentBindingCheck = contentBindingCheck;
    this.contentBindingDescription = contentBindingDescription;
    this.contentBindingName = contentBindingName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentBindingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentBindingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred so that bind receives the row root. When attachToParent is true, the
    // parent must be non-null.
    View root = inflater.inflate(R.layout.content_binding_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentBindingListItemBinding bind(@NonNull View rootView) {
    int id;
    // Because id is set before each lookup, breaking out leaves it at the ID that failed. For
    // example, if only content_binding_name is missing, id ends as R.id.content_binding_name.
    missingId: {
      id = R.id.content_binding_check;
      CheckBox contentBindingCheck = rootView.findViewById(id);
      if (contentBindingCheck == null) {
        break missingId;
      }

      id = R.id.content_binding_description;
      TextView contentBindingDescription = rootView.findViewById(id);
      if (contentBindingDescription == null) {
        break missingId;
      }

      id = R.id.content_binding_name;
      TextView contentBindingName = rootView.findViewById(id);
      if (contentBindingName == null) {
        break missingId;
      }

      return new ContentBindingListItemBinding((LinearLayout) rootView, contentBindingCheck,
          contentBindingDescription, contentBindingName);
    }
    // Reached only by a break; getResourceName turns the failing ID into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
