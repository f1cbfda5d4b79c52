/*
 * Shows the scenes of the current visit's outlet as a ListView, with photo counts for the visit's
 * outlet card, and opens the scene photo activity for the tapped scene. onCreateView reads both
 * ids from the visit and builds the query command and adapter. It must run before onResume, which
 * re-runs the query so counts include photos taken in the scene activity. The toolbar gains a save
 * action and loses a fixed set of inherited items.
 */
package com.solroren.sw.SWE.visit.navigation.image_recognition;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition.ImageRecognitionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.image_recognition.db.DbImageRecognition;
import com.solroren.sw.corelib.gamification.ETransportActivity;

public class ImageRecognitionFragment extends BizFragment {

    /**
     * Holds the SQL text for this outlet and card; onResume rebuilds it before reading items
     * again.
     */
    private DbImageRecognition.DbImageRecognitionSceneListCmd mImageRecognitionSceneListCmd;
    private ImageRecognitionAdapter mAdapter;
    private long mOlCardId;
    private long mOutletId;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_ImageRecognition.getName();
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout contentLayout, Bundle savedInstanceState) {
        mOlCardId = getBizModel().getVisit().getOlCardId();
        mOutletId = getBizModel().getVisit().getOutletId();
        mFragmentToolbar.setTitle(getFragmentNameId());


        // The list is built in code and added to the base class's content layout at the end of
        // this method.
        ListView listView = new ListView(getActivity());
        mImageRecognitionSceneListCmd = DbImageRecognition.createImageRecognitionSceneList(mOutletId, mOlCardId);
        mAdapter = new ImageRecognitionAdapter(getActivity(), mImageRecognitionSceneListCmd.getItems());
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            String modelId = mAdapter.getItem(position).id;
            Intent intent = new Intent(getContext(), ImageRecognitionSceneActivity.class);
            intent.putExtra("KEY_OLCARD_ID", mOlCardId);
            // Caps the scene activity at 20 photos. No STARTED_FROM_OUTLET_MENU extra is sent, so
            // the scene activity opens with editing enabled.
            intent.putExtra(ImageRecognitionSceneActivity.EXTRA_PHOTOS_LIMIT, 20);
            intent.putExtra(ImageRecognitionSceneActivity.EXTRA_MODEL_ID, modelId);
            // If a scene activity is already in the task, the activities above it are closed
            // instead of stacking a second copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
        });
        contentLayout.addView(listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // update rewrites the SQL from the stored ids and getItems runs it, so the adapter gets
        // fresh counts.
        mImageRecognitionSceneListCmd.update(mOutletId, mOlCardId);
        mAdapter.setItems(mImageRecognitionSceneListCmd.getItems());
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // The save item is looked up first so it is added only once even if the inherited menu
        // already has it; 500 is its order among the items.
        MenuItem item = menu.findItem(R.id.ab_activity_save);
        if (item == null) {
            item = menu.add(Menu.NONE, R.id.ab_activity_save, 500, R.string.activity_save);
        }
        item.setIcon(R.drawable._ic_ab_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
        menu.removeItem(R.id.ab_activity_rule);
        menu.removeItem(R.id.ab_activity_tasks);
        menu.removeItem(R.id.ab_activity_comment);
        menu.removeItem(R.id.visit_action_bar_photo_image);
        menu.removeItem(R.id.ab_activity_save_as_draft);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_image_recognition;
    }

    @Override
    protected int getFormId() {
        return -1;
    }
}
