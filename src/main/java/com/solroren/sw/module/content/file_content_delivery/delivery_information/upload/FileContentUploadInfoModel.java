/*
 * Keeps the upload-status data in LiveData: the upload file list, the count of files ready to use,
 * and the progress of the file now loading. It reads the first values from ContentInfoDao at
 * construction. It then re-reads them whenever one of two broadcast receivers hears that a task
 * finished, an upload task was added or a content file changed. Progress broadcasts only update
 * the progress value and the current file id. The receivers are registered on the application
 * context in the constructor and unregistered in onCleared, so their lifetime matches this view
 * model's.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.upload;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.solroren.dbProviders.mainDb.content.ContentInfoDao;
import com.solroren.dbProviders.mainDb.content.InfoModel;
import com.solroren.sw.module.content.manager.ContentFile;
import com.solroren.sw.module.content.manager.db.DbContentManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class FileContentUploadInfoModel extends AndroidViewModel implements FileContentUploadInfoFragmentContract.Model {
    private JobSchedulerReceiver mBroadcastReceiver;
    private FileContentManagerReceive mFileContentManagerReceive;
    private ContentInfoDao mDbProvider;
    private MutableLiveData<Integer> mLoadedFilesObs = new MutableLiveData<>();
    private MutableLiveData<List<InfoModel>> mContentFilesObs = new MutableLiveData<>();
    private MutableLiveData<Integer> mContentFileLoadProgress = new MutableLiveData<>();
    /**
     * Holds the file id that goes with the latest progress value; it stays null until the first
     * progress broadcast.
     */
    private String mCurrentLoadingFileContentId;

    public FileContentUploadInfoModel(@NonNull Application application) {
        super(application);
        // Gives the header observer a starting value of zero before initData replaces it with the
        // stored count.
        mLoadedFilesObs.setValue(0);
        mDbProvider = ContentInfoDao.getInstance();

        initData();

        mBroadcastReceiver = new JobSchedulerReceiver(this);
        mFileContentManagerReceive = new FileContentManagerReceive(this);
        // From API 33 the receivers are registered as not exported, so broadcasts from other apps
        // are not delivered to them.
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
        // Both receivers are unregistered here because they were registered on the application
        // context, which outlives this view model.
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
        // Reads the size of the list last set by initData; for example, a list of five files gives
        // a total of five.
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

    private void initData() {
        // The list is set before the ready count so the header observer, which reads the total
        // from this list, pairs the new count with the new total. For example, five upload files
        // with two ready gives a header of 2 and 5.
        mContentFilesObs.setValue(mDbProvider.getContentFilesInfoList(DbContentManager.SQL_CONTENT_FILES_INFO_LIST_UPLOAD));
        mLoadedFilesObs.setValue(mDbProvider.getCountReadyToUseFiles(DbContentManager.SQL_COUNT_OF_READY_TO_USE_UPLOAD_FILES));
    }

    private void updateProgress(int fileContentLoadProgress, String currentLoadingFileId) {
        // The id is stored before the value is set because setting the value notifies observers
        // synchronously, and they read this id.
        mCurrentLoadingFileContentId = currentLoadingFileId;
        mContentFileLoadProgress.setValue(fileContentLoadProgress);
    }

    private static class JobSchedulerReceiver extends BroadcastReceiver {
        /**
         * The weak reference lets the view model be collected even while the receiver is still
         * referenced.
         */
        private WeakReference<FileContentUploadInfoModel> mRef;

        JobSchedulerReceiver(FileContentUploadInfoModel model) {
            mRef = new WeakReference<>(model);
        }

        public IntentFilter getFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_COMPLETE");
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            FileContentUploadInfoModel model = mRef.get();
            if (model != null) {
                String intentAction = intent.getAction();
                // Only the completion action is matched here; the filter registers no other
                // action.
                if ("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_COMPLETE".equals(intentAction)) {
                    model.initData();
                }
            }
        }
    }

    private static class FileContentManagerReceive extends BroadcastReceiver {
        private WeakReference<FileContentUploadInfoModel> mRef;

        FileContentManagerReceive(FileContentUploadInfoModel model) {
            mRef = new WeakReference<>(model);
        }

        public IntentFilter getFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_TASK_ADDED");
            filter.addAction("com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE");
            filter.addAction("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_LOAD_PROGRESS");
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            FileContentUploadInfoModel model = mRef.get();
            if (model != null) {
                if (intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case "com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_TASK_ADDED":
                            ContentFile contentFile = intent.getParcelableExtra("Content");
                            // A newly added task triggers a reload only when its method is the
                            // chunked-upload one; other added tasks leave the upload list
                            // unchanged.
                            if (contentFile.method.equals("/UploadChunkedContent")) {
                                model.initData();
                            }
                            break;
                        case "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE":
                            model.initData();
                            break;
                        case "com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_LOAD_PROGRESS":
                            // The progress value and file id are taken from the intent's extras
                            // and passed on together.
                            String currentLoadingFileId = intent.getStringExtra("currentLoadingFileId");
                            model.updateProgress(intent.getExtras().getInt("fileLoadProgress"), currentLoadingFileId);
                            break;
                    }
                }
            }
        }
    }
}
