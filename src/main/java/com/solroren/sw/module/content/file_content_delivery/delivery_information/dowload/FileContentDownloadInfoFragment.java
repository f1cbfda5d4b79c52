/*
 * Shows the list of downloaded and queued content files, with a header count and the live progress
 * of the file that is loading. createPresenter builds the presenter from a fragment-scoped model
 * and sets this fragment as its view. onCreateView inflates the layout and then asks the presenter
 * to initialise. From then on the presenter drives the screen through setHeader,
 * setDownloadContentFileList and setProgress.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.dowload;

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

public class FileContentDownloadInfoFragment extends MvpFragment<FileContentDownloadInfoFragmentContract.Presenter>
        implements FileContentDownloadInfoFragmentContract.View {

    public static final String TAG = "FileContentDownloadInfoFragment";

    private TextView mHeaderText;
    private ListViewEmpty mList;
    private ContentInfoAdapter mAdapter;

    @Override
    protected FileContentDownloadInfoFragmentContract.Presenter createPresenter() {
        // The model comes from this fragment's ViewModel store, so it survives configuration
        // changes. It is cleared, which unregisters its receivers, only when the fragment is
        // finally destroyed.
        FileContentDownloadInfoModel model = ViewModelProviders.of(this).get(FileContentDownloadInfoModel.class);
        FileContentDownloadInfoPresenter presenter = new FileContentDownloadInfoPresenter();
        presenter.setModel(model);
        presenter.setView(this);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, FileContentDownloadInfoFragmentContract.Presenter loaderResult) {
        super.onCreate(savedInstanceState, loaderResult);
        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;
        setRetainInstance(false);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        View view = inflater.inflate(R.layout.frg_file_content_dwnload_info, null);
        // Both views are looked up before initView, so any view callbacks the presenter makes
        // during it find them set.
        mList = view.findViewById(R.id.frg_file_content_download_info_list);
        mHeaderText = view.findViewById(R.id.frg_file_content_download_info_header_text);

        getPresenter().initView();

        container.addView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setHeader(int loadedFiles, int filesToLoadSize) {
        mHeaderText.setText(getString(R.string.file_content_delivery_page_downloads_header, loadedFiles, filesToLoadSize));
    }

    @Override
    public void setProgress(int progress, String mCurrentLoadingFileContentId) {
        mAdapter.updateLoadingProgress(progress, mCurrentLoadingFileContentId);
    }

    @Override
    public void setDownloadContentFileList(List<InfoModel> mContentFilesObs) {
        mAdapter = new ContentInfoAdapter(getContext(), mContentFilesObs, 0);
        mList.setAdapter(mAdapter);
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }
}
