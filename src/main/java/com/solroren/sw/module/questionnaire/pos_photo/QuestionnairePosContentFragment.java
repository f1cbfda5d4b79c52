/*
 * Loads the image blob stored for one POS id and shows it through QuestionnairePosContentAdapter
 * in a two-column grid. Tapping the image opens QuestionnairePosPhotoViewerActivity for the same
 * id. The id comes from saved state when the fragment is recreated and from the host activity's
 * intent otherwise. It is saved again in onSaveInstanceState so that later recreations keep it.
 */
package com.solroren.sw.module.questionnaire.pos_photo;

import static com.solroren.sw.module.questionnaire.pos_photo.QuestionnairePosContentActivity.QUESTIONNAIRE_POS_IMAGES_ID;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.questionnaire.R;

public class QuestionnairePosContentFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private int mPosId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Saved state wins over the intent, so a recreated fragment keeps the id it last saved.
        if (savedInstanceState != null) {
            mPosId = savedInstanceState.getInt(QUESTIONNAIRE_POS_IMAGES_ID);
        } else {
            // A missing extra gives -1, which is still passed to the query as is.
            mPosId = getActivity().getIntent().getIntExtra(QUESTIONNAIRE_POS_IMAGES_ID, -1);
        }

        String SQL_GET_POS_IMAGE = "SELECT POS_Image FROM tblPOSImages WHERE POS_ID= ? ";
        // The blob is read again every time the view is created, and the result may be null. The
        // adapter treats null as an empty cell.
        byte[] image = MainDbProvider.queryForBlob(SQL_GET_POS_IMAGE, mPosId);
        View view = inflater.inflate(R.layout.questionnaire_frg_content_layout, null);


        mRecyclerView = view.findViewById(R.id.questionnaire_content_recycler_view);

        // Two columns, although the adapter only ever supplies one cell.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.setAdapter(new QuestionnairePosContentAdapter(getContext(), image, () -> openImageFullScreen()));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(QUESTIONNAIRE_POS_IMAGES_ID,mPosId);
    }

    private void openImageFullScreen() {
        Intent intent = new Intent(getActivity(), QuestionnairePosPhotoViewerActivity.class);
        // Only the id is passed on; the viewer runs its own query for the bytes.
        intent.putExtra(QUESTIONNAIRE_POS_IMAGES_ID, mPosId);
        startActivity(intent);
    }
}
