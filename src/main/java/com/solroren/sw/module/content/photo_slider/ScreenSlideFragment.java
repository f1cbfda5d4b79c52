/*
 * Shows one full-screen photo as a page of the photo slider, with Glide loading the image from the
 * file's local path into a zoomable image view. A factory puts the file model and page position
 * into the fragment arguments, onCreate reads them back, and onCreateView binds them to the view.
 * The image view is tagged with the page position so the pager can find it later. A tap on the
 * image is passed to the host activity through the ChangeStateActionBar callback.
 */
package com.solroren.sw.module.content.photo_slider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.widget.TouchImageView;

public class ScreenSlideFragment extends Fragment
{
    public static final String BUNDLE_CONTENT_FILE_MODEL = "ScreenSlideFragment.BUNDLE_CONTENT_FILE_MODEL";
    public static final String BUNDLE_POSITION = "ScreenSlideFragment.BUNDLE_POSITION";

    private ContentFileModel mFileModel;
    private int mPos;

    /**
     * Use this instead of the constructor: putting the values in the arguments Bundle lets them
     * survive when the system recreates the fragment.
     */
    public static ScreenSlideFragment getInstance(ContentFileModel contentFileModel,
                                                  int pos)
    {
        ScreenSlideFragment curFrg = new ScreenSlideFragment();

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_CONTENT_FILE_MODEL, contentFileModel);
        args.putInt(BUNDLE_POSITION, pos);
        curFrg.setArguments(args);

        return curFrg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mFileModel = bundle.getParcelable(BUNDLE_CONTENT_FILE_MODEL);
            // With no arguments both fields keep their defaults, null and 0.
            mPos = bundle.getInt(BUNDLE_POSITION);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.frg_full_screen_photo, container, false);

        ViewHolder viewHolder = new ViewHolder(rootView);

        bindView(viewHolder);

        return rootView;
    }

    private void bindView(ViewHolder viewHolder)
    {
        viewHolder.mPhotoImage.setImageWithGlide(getContext(), mFileModel.localPath);
        // The boxed position becomes the tag; TouchImageViewSlidePager looks the view up with
        // findViewWithTag(previousPosition) to reset its zoom, and the Integer tag matches by
        // equals.
        viewHolder.mPhotoImage.setTag(mPos);
        viewHolder.mPhotoImage.setOnClickListener(v -> changeState());
    }

    public static class ViewHolder
    {
        TouchImageView mPhotoImage;

        public ViewHolder(View v)
        {
            mPhotoImage = v.findViewById(R.id.photo_slide_image_new);
        }
    }

    /**
     * Implemented by the host activity to react to taps on the photo.
     */
    public interface ChangeStateActionBar
    {
        void onChangeState();
    }

    /**
     * Taps are ignored when the fragment is detached or the activity does not implement
     * ChangeStateActionBar.
     */
    private void changeState()
    {
        FragmentActivity activity = getActivity();
        if (activity instanceof ChangeStateActionBar)
        {
            ((ChangeStateActionBar) activity).onChangeState();
        }
    }
}
