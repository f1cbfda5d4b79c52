/*
 * Binds the main content fragment layout to ten views found under its RelativeLayout root, plus
 * the root itself exposed as contentView. Among them are an expandable list, a RecyclerView, a
 * floating action button, an empty-state container with its image, a status text and two Buttons.
 * inflate builds the tree from R.layout.frg_content and defers to bind. bind resolves each id in
 * declaration order and throws at the first one absent.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public final class FrgContentBinding implements ViewBinding {
    private final RelativeLayout rootView;

    @NonNull
    public final ExpandableListView contentExpandableListView;

    @NonNull
    public final RecyclerView contentSimpleListView;

    @NonNull
    public final RelativeLayout contentView;

    @NonNull
    public final LinearLayout frgContentButtonContainer;

    /**
     * Typed as plain View, so any widget class at this id satisfies the lookup.
     */
    @NonNull
    public final View frgContentDivider;

    /**
     * Uses the FloatingActionButton from the net.i2p.android.ext library, not a platform class, so
     * the layout must declare that class at this id.
     */
    @NonNull
    public final FloatingActionButton frgContentFab;

    @NonNull
    public final TextView frgContentIrStatuses;

    @NonNull
    public final LinearLayout frgContentNoContent;

    @NonNull
    public final ImageView frgContentNoContentImage;

    @NonNull
    public final Button frgContentPagerSend;

    @NonNull
    public final Button frgContentPagerSendExit;

    private FrgContentBinding(@NonNull RelativeLayout rootView,
            @NonNull ExpandableListView contentExpandableListView,
            @NonNull RecyclerView contentSimpleListView, @NonNull RelativeLayout contentView,
            @NonNull LinearLayout frgContentButtonContainer, @NonNull View frgContentDivider,
            @NonNull FloatingActionButton frgContentFab, @NonNull TextView frgContentIrStatuses,
            @NonNull LinearLayout frgContentNoContent,
            @NonNull ImageView frgContentNoContentImage, @NonNull Button frgContentPagerSend,
            @NonNull Button frgContentPagerSendExit) {
        this.rootView = rootView;
        this.contentExpandableListView = contentExpandableListView;
        this.contentSimpleListView = contentSimpleListView;
        this.contentView = contentView;
        this.frgContentButtonContainer = frgContentButtonContainer;
        this.frgContentDivider = frgContentDivider;
        this.frgContentFab = frgContentFab;
        this.frgContentIrStatuses = frgContentIrStatuses;
        this.frgContentNoContent = frgContentNoContent;
        this.frgContentNoContentImage = frgContentNoContentImage;
        this.frgContentPagerSend = frgContentPagerSend;
        this.frgContentPagerSendExit = frgContentPagerSendExit;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrgContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes the root's layout params; addView performs the attach and needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.frg_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrgContentBinding bind(@NonNull View rootView) {
        // On a missing view, breaks out with its id kept for the error message.
        int id;
        missingId: {
            // Ids are checked in field order. When several views are absent, the exception names
            // only the first in this sequence.
            id = R.id.content_expandable_list_view;
            ExpandableListView contentExpandableListView = rootView.findViewById(id);
            if (contentExpandableListView == null) {
                break missingId;
            }

            id = R.id.content_simple_list_view;
            RecyclerView contentSimpleListView = rootView.findViewById(id);
            if (contentSimpleListView == null) {
                break missingId;
            }

            // Placed between lookups but taken by casting the root, so it never sets id and never
            // causes a break. It also means a non-RelativeLayout root fails only after the first
            // two lookups succeed.
            RelativeLayout contentView = (RelativeLayout) rootView;

            id = R.id.frg_content_button_container;
            LinearLayout frgContentButtonContainer = rootView.findViewById(id);
            if (frgContentButtonContainer == null) {
                break missingId;
            }

            id = R.id.frg_content_divider;
            View frgContentDivider = rootView.findViewById(id);
            if (frgContentDivider == null) {
                break missingId;
            }

            id = R.id.frg_content_fab;
            FloatingActionButton frgContentFab = rootView.findViewById(id);
            if (frgContentFab == null) {
                break missingId;
            }

            id = R.id.frg_content_ir_statuses;
            TextView frgContentIrStatuses = rootView.findViewById(id);
            if (frgContentIrStatuses == null) {
                break missingId;
            }

            id = R.id.frg_content_no_content;
            LinearLayout frgContentNoContent = rootView.findViewById(id);
            if (frgContentNoContent == null) {
                break missingId;
            }

            id = R.id.frg_content_no_content_image;
            ImageView frgContentNoContentImage = rootView.findViewById(id);
            if (frgContentNoContentImage == null) {
                break missingId;
            }

            id = R.id.frg_content_pager_send;
            Button frgContentPagerSend = rootView.findViewById(id);
            if (frgContentPagerSend == null) {
                break missingId;
            }

            id = R.id.frg_content_pager_send_exit;
            Button frgContentPagerSendExit = rootView.findViewById(id);
            if (frgContentPagerSendExit == null) {
                break missingId;
            }

            // contentView and the root argument are the same cast object, so getRoot and
            // contentView return one instance.
            return new FrgContentBinding((RelativeLayout) rootView, contentExpandableListView,
                    contentSimpleListView, contentView, frgContentButtonContainer,
                    frgContentDivider, frgContentFab, frgContentIrStatuses, frgContentNoContent,
                    frgContentNoContentImage, frgContentPagerSend, frgContentPagerSendExit);
        }
        // Turns the int id into its resource name for the message, for example
        // package:id/frg_content_fab when the FAB lookup fails.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
