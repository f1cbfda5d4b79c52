/*
 * Holds typed references to eight views of the photo type-and-comment dialog: an expandable list,
 * an error text, a comment field, an image, two buttons and their containers. The inflate
 * overloads build the tree from R.layout.dialog_photo_type_and_comment_new and hand its root to
 * bind. bind resolves each id in a fixed sequence and then either builds the binding with all
 * eight views or throws at the first id it cannot find. Every field is final and set once in the
 * private constructor, so a binding never changes which views it points at.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.widget.StretchImageView;

public final class DialogPhotoTypeAndCommentNewBinding implements ViewBinding {
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout buttonsContainer;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ExpandableListView frgEditPhotosTypesExpandableListView;

    @NonNull
    public final TextView textPhotoTypeError;

    @NonNull
    public final Button visitPhotoButtonCancel;

    @NonNull
    public final Button visitPhotoButtonSave;

    @NonNull
    public final EditText visitPhotoComment;

    @NonNull
    public final StretchImageView visitPhotoImage;

    private DialogPhotoTypeAndCommentNewBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout buttonsContainer, @NonNull FrameLayout frameLayout,
            @NonNull ExpandableListView frgEditPhotosTypesExpandableListView,
            @NonNull TextView textPhotoTypeError, @NonNull Button visitPhotoButtonCancel,
            @NonNull Button visitPhotoButtonSave, @NonNull EditText visitPhotoComment,
            @NonNull StretchImageView visitPhotoImage) {
        this.rootView = rootView;
        this.buttonsContainer = buttonsContainer;
        this.frameLayout = frameLayout;
        this.frgEditPhotosTypesExpandableListView = frgEditPhotosTypesExpandableListView;
        this.textPhotoTypeError = textPhotoTypeError;
        this.visitPhotoButtonCancel = visitPhotoButtonCancel;
        this.visitPhotoButtonSave = visitPhotoButtonSave;
        this.visitPhotoComment = visitPhotoComment;
        this.visitPhotoImage = visitPhotoImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPhotoTypeAndCommentNewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no parent-derived layout params and stays detached until
        // the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPhotoTypeAndCommentNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view itself because it receives false. Attaching happens
        // through addView only when attachToParent is true, and that case needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_photo_type_and_comment_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPhotoTypeAndCommentNewBinding bind(@NonNull View rootView) {
        // On a missing view, breaks out with its id kept for the error message.
        int id;
        missingId: {
            // Lookups run in the order the fields are declared. If several ids are absent, the
            // exception names only the first one in this sequence, so fixing one may expose the
            // next.
            id = R.id.buttons_container;
            LinearLayout buttonsContainer = rootView.findViewById(id);
            if (buttonsContainer == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            FrameLayout frameLayout = rootView.findViewById(id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.frg_edit_photos_types_expandable_list_view;
            ExpandableListView frgEditPhotosTypesExpandableListView = rootView.findViewById(id);
            if (frgEditPhotosTypesExpandableListView == null) {
                break missingId;
            }

            id = R.id.text_photo_type_error;
            TextView textPhotoTypeError = rootView.findViewById(id);
            if (textPhotoTypeError == null) {
                break missingId;
            }

            id = R.id.visit_photo_button_cancel;
            Button visitPhotoButtonCancel = rootView.findViewById(id);
            if (visitPhotoButtonCancel == null) {
                break missingId;
            }

            id = R.id.visit_photo_button_save;
            Button visitPhotoButtonSave = rootView.findViewById(id);
            if (visitPhotoButtonSave == null) {
                break missingId;
            }

            id = R.id.visit_photo_comment;
            EditText visitPhotoComment = rootView.findViewById(id);
            if (visitPhotoComment == null) {
                break missingId;
            }

            id = R.id.visit_photo_image;
            // findViewById's result is cast to the app's StretchImageView on assignment, so the
            // layout must declare that class at this id or the assignment throws
            // ClassCastException.
            StretchImageView visitPhotoImage = rootView.findViewById(id);
            if (visitPhotoImage == null) {
                break missingId;
            }

            // Reaching here means all eight lookups returned non-null views. The root itself is
            // cast to LinearLayout without any check.
            return new DialogPhotoTypeAndCommentNewBinding((LinearLayout) rootView, buttonsContainer,
                    frameLayout, frgEditPhotosTypesExpandableListView, textPhotoTypeError,
                    visitPhotoButtonCancel, visitPhotoButtonSave, visitPhotoComment, visitPhotoImage);
        }
        // getResourceName turns the numeric id into its package:type/entry form, so the message
        // names the layout id instead of a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
