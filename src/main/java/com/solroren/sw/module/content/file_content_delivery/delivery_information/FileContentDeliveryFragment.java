/*
 * Shows the delivery queues in a tabbed pager. The layout's view pager gets a two-page adapter,
 * and the tab layout is then linked to that pager. Page 0 builds an upload info fragment and any
 * other position builds a download info fragment. The pages live in this fragment's child fragment
 * manager.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.databinding.FrgFileContentDeliveryBinding;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.dowload.FileContentDownloadInfoFragment;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.upload.FileContentUploadInfoFragment;

/**
 * The content delivery screen: a tab with the upload queue and a tab with the download queue.
 */
public class FileContentDeliveryFragment extends Fragment {

    /**
     * Only position 0 is tested, so with PAGE_COUNT 2 the other position, 1, is the downloads page
     * in both getItem and getPageTitle.
     */
    private static final int PAGE_UPLOADS = 0;
    private static final int PAGE_COUNT = 2;

    public static FileContentDeliveryFragment getInstance() {
        return new FileContentDeliveryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrgFileContentDeliveryBinding binding = FrgFileContentDeliveryBinding.inflate(inflater, container, false);
        // The child manager ties the pages to this fragment's lifecycle. With this behaviour the
        // hidden page is held at most started, so only the visible tab is resumed.
        binding.frgFileContentDeliveryViewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == PAGE_UPLOADS ? new FileContentUploadInfoFragment() : new FileContentDownloadInfoFragment();
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == PAGE_UPLOADS
                        ? R.string.file_content_delivery_tab_uploads : R.string.file_content_delivery_tab_downloads);
            }
        });
        // This runs after setAdapter so the tab layout builds one tab per page, titled from
        // getPageTitle.
        binding.frgFileContentDeliveryTabLayout.setupWithViewPager(binding.frgFileContentDeliveryViewpager);
        return binding.getRoot();
    }
}
