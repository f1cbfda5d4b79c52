/*
 * Holds the data behind the downloads screen as LiveData: the list of download content files, the
 * count of files ready to use, and the progress of the file now loading. Both lists are read from
 * the content DAO at construction. They are read again whenever one of two broadcast receivers
 * hears that a task finished or was added, or that a content file changed. Progress broadcasts
 * store the file id and then publish the percentage. The receivers are registered in the
 * constructor and unregistered in onCleared.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.dowload;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.solroren.dbProviders.mainDb.content.ContentInfoDao;
import com.solroren.dbProviders.mainDb.content.InfoModel;
import com.solroren.sw.module.content.manager.ContentFile;
import com.solroren.sw.module.content.manager.db.DbContentManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class FileContentDownloadInfoModel extends AndroidViewModel implements FileContentDownloadInfoFragmentContract.Model {

    private MutableLiveData<List<InfoModel>> mContentFilesObs;
    private ContentInfoDao mDbProvider;
    private MutableLiveData<Integer> mLoadedFilesObs;
    private MutableLiveData<Integer> mContentFileLoadProgress;
    private JobSchedulerReceiver mBroadcastReceiver;
    private FileContentManagerReceive mFileContentManagerReceive;
    /**
     * Id of the file named by the latest progress broadcast; it is null until the first one
     * arrives.
     */
    private String mCurrentLoadingFileContentId;

    public FileContentDownloadInfoModel(Application application) {
        super(application);
        // All LiveData objects must exist before initData, which writes into them. The loaded
        // count starts at 0 until the query replaces it.
        mLoadedFilesObs = new MutableLiveData<>();
        mLoadedFilesObs.setValue(0);
        mContentFilesObs = new MutableLiveData<>();
        mContentFileLoadProgress = new MutableLiveData<>();
        mDbProvider = ContentInfoDao.getInstance();
        initData();
        mBroadcastReceiver = new JobSchedulerReceiver(FileContentDownloadInfoModel.this);
        mFileContentManagerReceive = new FileContentManagerReceive(FileContentDownloadInfoModel.this);
        // From Android 13 the receivers are registered as not exported, so only broadcasts from
        // within this app reach them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplication().registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getFilter(), Context.RECEIVER_NOT_EXPORTED);
            getApplication().registerReceiver(mFileContentManagerReceive, mFileContentManagerReceive.getFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplication().registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getFilter());
            getApplication().registerReceiver(mFileContentManagerReceive, mFileContentManagerReceive.getFilter());
        }
    }


    @Override
    protected void onCleared() {
        // Both receivers are registered on the application context, so they must be unregistered
        // here or they would stay registered after the model is gone.
        getApplication().unregisterReceiver(mBroadcastReceiver);
        getApplication().unregisterReceiver(mFileContentManagerReceive);
        super.onCleared();
    }

    @Override
    public MutableLiveData<List<InfoModel>> getDownloadContentFileList() {
        return mContentFilesObs;
    }

    @Override
    public int getFilesToLoad() {
        // Counts the rows from the last reload rather than running a separate query.
        return mContentFilesObs.getValue().size();
    }

    @Override
    public MutableLiveData<Integer> getLoadedFilesObs() {
        return mLoadedFilesObs;
    }

    @Override
    public MutableLiveData<Integer> getLoadingFileProgressObs() {
        return mContentFileLoadProgress;
    }

    @Override
    public String getmCurrentLoadingFileContentId() {
        return mCurrentLoadingFileContentId;
    }


    /**
     * Runs both queries synchronously on the calling thread and publishes the results with
     * setValue, so it must be called on the main thread. Receivers registered without a handler
     * run there, which is why they can call it directly.
     */
    private void initData() {
        mContentFilesObs.setValue(mDbProvider.getContentFilesInfoList(DbContentManager.SQL_CONTENT_FILES_INFO_LIST_DOWNLOAD));
        mLoadedFilesObs.setValue(mDbProvider.getCountReadyToUseFiles(DbContentManager.SQL_COUNT_OF_READY_TO_USE_DOWNLOAD_FILES));
    }


    private void updateProgress(int progress, String fileContentId) {
        // The id is stored before the progress is published, so an observer that reads
        // getmCurrentLoadingFileContentId from the progress callback sees the id that matches that
        // value.
        mCurrentLoadingFileContentId = fileContentId;
        mContentFileLoadProgress.setValue(progress);
    }

    private static class JobSchedulerReceiver extends BroadcastReceiver {

        /**
         * A weak reference lets the model be collected even while the receiver object is still
         * referenced; broadcasts after that are ignored.
         */
        private WeakReference<FileContentDownloadInfoModel> mRef;

        JobSchedulerReceiver(FileContentDownloadInfoModel model) {
            mRef = new WeakReference<>(model);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            FileContentDownloadInfoModel model = mRef.get();
            if (model != null) {
                String action = intent.getAction();
                if ("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_COMPLETE".equals(action)) {
                    ContentFile contentFileParcel = intent.getParcelableExtra("contentFile");
                    // Only completed tasks whose method is "/GetContent" trigger a reload; other
                    // completed tasks leave the data unchanged.
                    if (contentFileParcel.method.equals("/GetContent")) {
                        model.initData();
                    }
                }
            }
        }

        public IntentFilter getFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_COMPLETE");
            return filter;
        }
    }

    private static class FileContentManagerReceive extends BroadcastReceiver {
        private WeakReference<FileContentDownloadInfoModel> mRef;

        FileContentManagerReceive(FileContentDownloadInfoModel model) {
            mRef = new WeakReference<>(model);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            FileContentDownloadInfoModel model = mRef.get();
            if (model != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case "com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_LOAD_PROGRESS":
                        String currentLoadingFileContentId = intent.getStringExtra("currentLoadingFileId");
                        // Bundle.getInt returns 0 when the extra is absent, and the adapter shows
                        // 0 as no progress text.
                        int progress = intent.getExtras().getInt("fileLoadProgress");
                        model.updateProgress(progress, currentLoadingFileContentId);
                        break;
                    case "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE":
                        // A changed content file reloads both the list and the ready count
                        // unconditionally.
                        model.initData();
                        break;
                    case "com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_TASK_ADDED":
                        ContentFile contentFileParcel = intent.getParcelableExtra("Content");
                        // As with completed tasks, a newly added task causes a reload only for the
                        // "/GetContent" method.
                        if (contentFileParcel.method.equals("/GetContent")) {
                            model.initData();
                        }
                        break;
                }
            }
        }

        public IntentFilter getFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_TASK_ADDED");
            filter.addAction("com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE");
            filter.addAction("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_LOAD_PROGRESS");
            return filter;
        }
    }

}
