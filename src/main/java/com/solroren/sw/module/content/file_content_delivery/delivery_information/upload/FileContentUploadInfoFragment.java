/*
 * Shows an upload-status screen: a header with the count of ready files out of the total, and a
 * list of upload files with progress for the file being loaded. createPresenter links this
 * fragment to a fragment-scoped model and a new presenter. onCreateView inflates the layout,
 * stores the views, then asks the presenter to subscribe to the model's LiveData. The presenter
 * then pushes the list, header counts and progress back through the three View callbacks.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.upload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.mainDb.content.InfoModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.MvpFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.info_adapter.ContentInfoAdapter;

import java.util.List;

public class FileContentUploadInfoFragment extends MvpFragment<FileContentUploadInfoFragmentContract.Presenter>
        implements FileContentUploadInfoFragmentContract.View {
    public static final String TAG = "FileContentUploadInfoFragment";
    private TextView mHeaderText;
    private ListViewEmpty mList;
    private ContentInfoAdapter mAdapter;

    @Override
    protected FileContentUploadInfoFragmentContract.Presenter createPresenter() {
        // ViewModelProviders scopes the model to this fragment, so its data and registered
        // receivers live until the fragment is finally destroyed rather than until each view
        // rebuild.
        FileContentUploadInfoFragmentContract.Model model = ViewModelProviders.of(this).get(FileContentUploadInfoModel.class);
        FileContentUploadInfoFragmentContract.Presenter presenter = new FileContentUploadInfoPresenter();
        presenter.setModel(model);
        presenter.setView(this);

        return presenter;
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, FileContentUploadInfoFragmentContract.Presenter presenter) {
        super.onCreate(savedInstanceState, presenter);
        // Turns off the base class's back navigation and common toolbar menu for this page before
        // its view is built.
        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base toolbar is hidden entirely, and the inflated layout is added into the base
        // container below.
        mFragmentToolbar.setVisibility(View.GONE);

        hideInetAvailabilityView();

        View view = inflater.inflate(R.layout.frg_file_content_upload_info, null);

        mList = view.findViewById(R.id.frg_file_content_upload_info_list);
        mHeaderText = view.findViewById(R.id.frg_file_content_upload_info_header_text);
        // The header and list views are assigned first, because initView registers observers whose
        // callbacks write straight into them.
        getPresenter().initView();
        container.addView(view);
    }

    @Override
    public void setHeader(int load, int needToLoad) {
        mHeaderText.setText(getString(R.string.file_content_delivery_page_uploads_header, load, needToLoad));
    }

    @Override
    public void setProgress(int value, String fileId) {
        // mAdapter exists only after setDownloadContentFileList has run, so progress updates
        // depend on the list callback having arrived first.
        mAdapter.updateLoadingProgress(value, fileId);
    }

    @Override
    public void setDownloadContentFileList(List<InfoModel> downloadContentFileList) {
        // Each new list replaces the adapter outright instead of updating the old one.
        mAdapter = new ContentInfoAdapter(getContext(), downloadContentFileList, 1);
        mList.setAdapter(mAdapter);
    }

    /**
     * The presenter uses this as the lifecycle for its LiveData observers, so updates stop when
     * the fragment is no longer active.
     */
    public LifecycleOwner getLifecycleOwner(){
        return this;
    }
}
