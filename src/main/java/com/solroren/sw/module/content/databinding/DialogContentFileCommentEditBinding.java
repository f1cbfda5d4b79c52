/*
 * Wraps the comment-edit dialog's view tree and exposes its single text field as a typed
 * reference. Both inflate overloads build the tree from R.layout.dialog_content_file_comment_edit
 * and pass the root to bind. bind looks the field up by id and either returns a new binding or
 * throws, naming the id it could not find.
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

public final class DialogContentFileCommentEditBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final EditText dialogContentFileEditEdit;

    private DialogContentFileCommentEditBinding(LinearLayout rootView,
            EditText dialogContentFileEditEdit) {
        this.rootView = rootView;
        this.dialogContentFileEditEdit = dialogContentFileEditEdit;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogContentFileCommentEditBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogContentFileCommentEditBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is handed to the inflater only so the root gets layout params suited to that
        // parent. Attaching is left to addView below, so passing true for attachToParent requires
        // a non-null parent.
        View root = inflater.inflate(R.layout.dialog_content_file_comment_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogContentFileCommentEditBinding bind(@NonNull View rootView) {
        // On a missing view, breaks out with its id kept for the error message.
        int id;
        missingId: {
            id = R.id.dialog_content_file_edit_edit;
            EditText dialogContentFileEditEdit = rootView.findViewById(id);
            if (dialogContentFileEditEdit == null) {
                break missingId;
            }

            // The root is cast to LinearLayout without a check, so a layout with another root type
            // fails here with ClassCastException.
            return new DialogContentFileCommentEditBinding((LinearLayout) rootView,
                    dialogContentFileEditEdit);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
