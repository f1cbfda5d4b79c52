/*
 * Loads the image blob for a POS id, which it receives through its arguments, and shows it in a
 * zoomable TouchImageView. The blob is read once in onCreate and kept in mCurrentImage, so later
 * view recreations reuse it. A tap on the image is passed to the host activity through
 * ChangeStateActionBar, which lets the host toggle full screen. Hosts that do not implement the
 * interface ignore taps.
 */
package com.solroren.sw.module.questionnaire.pos_photo;

import static com.solroren.sw.module.questionnaire.pos_photo.QuestionnairePosContentActivity.QUESTIONNAIRE_POS_IMAGES_ID;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.content.widget.TouchImageView;
import com.solroren.sw.module.questionnaire.R;

public class QuestionnairePosPhotoViewerFragment extends Fragment {

    public static final String BUNDLE_FRAGMENTS_TAG = "BUNDLE_FRAGMENTS_TAG";
    private byte[] mCurrentImage;
    private int mPosId;

    /**
     * Create the fragment through this method, which puts the id in the arguments so it survives
     * recreation.
     */
    public static QuestionnairePosPhotoViewerFragment getInstance(int posId) {
        QuestionnairePosPhotoViewerFragment fragment =  new QuestionnairePosPhotoViewerFragment();
        Bundle args = new Bundle();
        args.putInt(QUESTIONNAIRE_POS_IMAGES_ID, posId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments mPosId stays 0 and the query runs for that id.
        if (bundle != null) {
            mPosId = bundle.getInt(QUESTIONNAIRE_POS_IMAGES_ID);
        }
        String SQL_GET_POS_IMAGE = "SELECT POS_Image FROM tblPOSImages WHERE POS_ID= ? ";
        // Runs once per fragment instance, before any view exists, so bindView always sees the
        // loaded bytes or null.
        mCurrentImage = MainDbProvider.queryForBlob(SQL_GET_POS_IMAGE, mPosId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.questionnaire_pos_photo_viewer_layout, container, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        bindView(viewHolder);
        return rootView;

    }

    private void bindView(ViewHolder viewHolder) {
        viewHolder.mPhotoImage.setImageWithGlide(getContext(), mCurrentImage);
        viewHolder.mPhotoImage.setOnClickListener(v -> changeState());
    }

    private void changeState() {
        FragmentActivity activity = getActivity();
        // The host is checked at tap time, so a host that does not implement the interface makes
        // taps do nothing.
        if (activity instanceof QuestionnairePosPhotoViewerFragment.ChangeStateActionBar) {
            QuestionnairePosPhotoViewerFragment.ChangeStateActionBar changeState = (QuestionnairePosPhotoViewerFragment.ChangeStateActionBar) activity;
            changeState.onChangeState();
        }
    }

    /**
     * Implemented by the host activity to toggle full-screen mode on each image tap.
     */
    public interface ChangeStateActionBar {
        void onChangeState();
    }

    public static class ViewHolder {
        TouchImageView mPhotoImage;

        public ViewHolder(View v) {
            mPhotoImage = v.findViewById(R.id.questionnaire_photo_slide_image_new);
        }
    }
}
