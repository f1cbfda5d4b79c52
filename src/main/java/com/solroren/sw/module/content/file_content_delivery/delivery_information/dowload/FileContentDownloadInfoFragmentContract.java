/*
 * Describes the download info screen: the Model supplies the files to download, the loaded count
 * against a total, and the progress and content id of the file now loading. The View shows these
 * as a header, a list and a per-file progress.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.dowload;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.solroren.dbProviders.mainDb.content.InfoModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BasePresenter;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseView;

import java.util.List;

/**
 * MVP contract for the download info screen. The Model exposes LiveData, the Presenter observes it,
 * and the View only renders.
 */
public interface FileContentDownloadInfoFragmentContract {
    interface Model extends BaseModel {
        MutableLiveData<List<InfoModel>> getDownloadContentFileList();

        /**
         * A plain value that cannot be observed, so readers fetch it when the loaded count
         * changes.
         */
        int getFilesToLoad();

        MutableLiveData<Integer> getLoadedFilesObs();

        MutableLiveData<Integer> getLoadingFileProgressObs();

        String getmCurrentLoadingFileContentId();
    }

    interface Presenter extends BasePresenter<View, Model> {

        void initView();
    }

    interface View extends BaseView {

        void setHeader(int load, int needToLoad);
        void setProgress(int value, String fileId);
        void setDownloadContentFileList(List<InfoModel> downloadContentFileList);
        LifecycleOwner getLifecycleOwner();
    }
}
