/*
 * Binds the file content delivery fragment layout to a material TabLayout and a ViewPager under a
 * RelativeLayout root. inflate builds the tree from R.layout.frg_file_content_delivery and passes
 * it to bind. bind fetches the tab layout, then the pager, and returns the binding only when both
 * exist; otherwise it throws, naming the first id not found.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.module.content.R;

public final class FrgFileContentDeliveryBinding implements ViewBinding {
    private final RelativeLayout rootView;

    @NonNull
    public final TabLayout frgFileContentDeliveryTabLayout;

    @NonNull
    public final ViewPager frgFileContentDeliveryViewpager;

    private FrgFileContentDeliveryBinding(@NonNull RelativeLayout rootView,
            @NonNull TabLayout frgFileContentDeliveryTabLayout,
            @NonNull ViewPager frgFileContentDeliveryViewpager) {
        this.rootView = rootView;
        this.frgFileContentDeliveryTabLayout = frgFileContentDeliveryTabLayout;
        this.frgFileContentDeliveryViewpager = frgFileContentDeliveryViewpager;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrgFileContentDeliveryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgFileContentDeliveryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params. addView attaches the root when asked, and that
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.frg_file_content_delivery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrgFileContentDeliveryBinding bind(@NonNull View rootView) {
        // On a missing view, breaks out with its id kept for the error message.
        int id;
        missingId: {
            // The tab layout is looked up before the pager, so if both ids are missing, the
            // message names this one.
            id = R.id.frg_file_content_delivery_tab_layout;
            TabLayout frgFileContentDeliveryTabLayout = rootView.findViewById(id);
            if (frgFileContentDeliveryTabLayout == null) {
                break missingId;
            }

            id = R.id.frg_file_content_delivery_viewpager;
            // The result is cast to the androidx ViewPager on assignment, so a layout using
            // another pager class at this id throws ClassCastException.
            ViewPager frgFileContentDeliveryViewpager = rootView.findViewById(id);
            if (frgFileContentDeliveryViewpager == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout without a check to match getRoot's declared type.
            return new FrgFileContentDeliveryBinding((RelativeLayout) rootView,
                    frgFileContentDeliveryTabLayout, frgFileContentDeliveryViewpager);
        }
        // getResourceName converts the stored id into its readable resource name for the
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
