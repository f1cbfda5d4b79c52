/*
 * Runs a background job that uploads pending local files to a content web service and then
 * downloads pending ones, resuming partial transfers from a byte offset. startTask checks the
 * service URL, storage and database, cleans local storage against the database, and queues a task
 * only when the database lists files to move. onExecute then drives uploadFiles and downloadFiles,
 * each looping over a database query and handing one file at a time to uploadFile, downloadFile or
 * downloadIRFile. Downloads for which isIRFile() holds go to the media store and are verified by
 * URI; the rest go to the helper's directory and are verified by path. Volatile cancel and pause
 * flags are checked between files and between chunks. The task is saved again when files stayed
 * unfinished, a transfer threw, or no allowed network was up, unless it was cancelled; otherwise
 * it is removed, and the static service state carries over to the next run.
 */
package com.solroren.sw.module.content.content_task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.content.ContentDao;
import com.solroren.dbProviders.mainDb.content.ContentManagerModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.HashUtil;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.manager.ContentConnectionProperty;
import com.solroren.sw.module.content.manager.ContentFile;
import com.solroren.sw.module.content.manager.ContentFileHelper;
import com.solroren.sw.module.content.manager.MediaImageFile;
import com.solroren.sw.module.content.manager.db.DbContentManager;
import com.solroren.sw.module.content.manager.notification.ContentDownloadFileMissing;
import com.solroren.sw.module.content.manager.notification.ContentDownloadProgress;
import com.solroren.sw.module.content.manager.notification.ContentProgressNotification;
import com.solroren.sw.module.content.manager.notification.ContentUploadProgress;
import com.solroren.sw.module.content.photo_report.ImageRecognitionContentHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;
import com.solroren.sw.module.content.services.ContentManagerTrackerEx;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.networking.TaskMgr;
import com.solroren.swe.sync.exceptions.HttpException;
import com.solroren.swe.sync.transport.ContentSvc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The category passed to the superclass is the name of the database the task was queued for;
 * onExecute only transfers files while that database is still the active one.
 */
public class ContentTask extends Task
{

	private static final String TAG = ContentTask.class.getName();

	/**
	 * Fixed ID shared by every content task, so stopTask can cancel all of them for one database
	 * through TaskMgr.
	 */
	public static final String TASK_ID = "FEB32DD8-37EF-4427-9A50-132BFA1E6987";
	/**
	 * Content service methods for upload and download
	 */
	public static final String METHOD_UPLOAD_CONTENT = "/UploadChunkedContent";
	public static final String METHOD_GET_CONTENT = "/GetContent";


	/**
	 * Server-side folder prefix put before the unique name of a file whose contentId is empty;
	 * files with a contentId are requested by their unique name alone.
	 */
	private static final String SHARE_POINT_FOLDER = "FileManagerContent/";

	/**
	 * Extras of the progress broadcast: the percentage from 0 to 100 and the fileId of the file in
	 * transfer.
	 */
	public static final String PARAM_PROGRESS = "fileLoadProgress";

	public static final String PARAM_CURRENT_LOADING_FILE_ID = "currentLoadingFileId";

	public static final String BROADCAST_ACTION_TASK_LOAD_PROGRESS = "com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_LOAD_PROGRESS";

	/**
	 * Static, so it outlives each task instance: onExecute hands it to every new ContentSvc and
	 * stores the service's state back after the run, even when the run ended with an exception.
	 */
	private static ContentSvc.State serviceState;

	public static final String BROADCAST_ACTION_TASK_COMPLETE = "com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_COMPLETE";

	public static final String PARAM_CONTENT = "contentFile";

	/**
	 * Set by onPause and onCancel and read by the file loops and the per-chunk callbacks; volatile
	 * makes the change visible to the thread running the transfer without locking.
	 */
	private volatile boolean mInPause = false;
	private volatile boolean mIsCanceled = false;
	private boolean isContentActivityAvailable;
	/**
	 * Earliest wall-clock time, in milliseconds, at which the next progress broadcast may go out;
	 * the start value of 2000 lies far in the past, so the first update always passes.
	 */
	private long mPrevTimeUpdate = 2 * 1000;
	/**
	 * Passed back into ContentManagerTrackerEx.update and replaced by its result at the start of a
	 * run and after each file.
	 */
	private ContentManagerTrackerEx.State trackerState;
	/**
	 * Created in onExecute before any transfer; every upload, download and verify method reads it,
	 * so none of them may run before that point.
	 */
	private ContentFileHelper mContentFileHelper;
	/**
	 * Counts files the server reported as absent during this run; each one raises the number shown
	 * by ContentDownloadFileMissing.
	 */
	private int missingFiles;

	/**
	 * Rebuilds a task through the private Parcel constructor. writeToParcel adds nothing beyond
	 * the superclass, so after a round trip the flags, counters and helper are back at their
	 * defaults.
	 */
	public static final Parcelable.Creator<ContentTask> CREATOR = new Parcelable.Creator<ContentTask>()
    {
        @Override
        public ContentTask createFromParcel(Parcel in)
        {
            return new ContentTask(in);
        }

        @Override
        public ContentTask[] newArray(int size)
        {
            return new ContentTask[size];
        }
    };

    private ContentTask(Parcel in)
    {
        super(in);
    }

    /**
     * Used by startTask with the active database name as category, the shared TASK_ID and priority
     * 0.
     */
    public ContentTask(String category)
    {
        this(TASK_ID, category, 0);
    }

    @SuppressWarnings("WeakerAccess")
    private ContentTask(String taskId, String category, int priority)
    {
        super(taskId, category, priority);
    }


    public static boolean startTask(final Context context)
    {
       return startTask(context, 0);
    }



    /**
     * Returns whether the preconditions held, not whether a task was queued: that decision happens
     * later on the executor thread, after delay seconds, and only if the database lists files to
     * move. For example, with a URL set, storage mounted and the database open, it returns true
     * even when nothing is pending.
     */
    public static boolean startTask(final Context context, int delay)
    {
        final String activeDbName = MainDbProvider.getActiveDbName();
        // Any earlier content task for this database is cancelled first, so a new start does not
        // run alongside an old one.
        stopTask(context, activeDbName);    // stop previous content tasks
        // Requires a non-empty service URL, mounted external storage and an external files
        // directory; the database must also be open for anything to be scheduled.
        boolean isUpFilesProviderKnowAboutDbSuccess = !TextUtils.isEmpty(Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get()) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && context.getExternalFilesDir(null) != null;
        boolean isDbAvailable = isUpFilesProviderKnowAboutDbSuccess &&  MainDbProvider.isOpened();

        if(isDbAvailable) {
            ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
            executor
                    .schedule(() -> {
                                Logger.log(Event.ContentManager, Activity.Start_Info);
                                ContentFileHelper contentFileHelper = new ContentFileHelper(context);
                                // Local cleanup and the content info refresh run before counting,
                                // so the counts below reflect files removed or reset by
                                // validateContent.
                                validateContent(context, contentFileHelper);
                                DbContentManager.updateContentInfo();
                                String dbNamePrevious = activeDbName;
                                int noteToDownload = MainDbProvider.rowCount(DbContentManager.createListToDownloadSql());
                                int nodeToUpload = MainDbProvider.rowCount(DbContentManager.createListToUploadSql());
                                Logger.log(Event.ContentManager, Activity.Info, "Files to download:"+noteToDownload+" file to upload: "+nodeToUpload);
                                // A task is saved and run only when at least one file waits in
                                // either direction; otherwise nothing is queued.
                                if(noteToDownload > 0 || nodeToUpload > 0) {
                                    new ContentTask(dbNamePrevious).saveAndRun(context);
                                }
                            }
                            , delay
                            , TimeUnit.SECONDS);
            // shutdown blocks new submissions, but a ScheduledThreadPoolExecutor by default still
            // runs an already scheduled delayed task, after which its single thread ends.
            executor.shutdown();
               }
        return isDbAvailable;
    }


    /**
     * Cancels queued tasks with TASK_ID for the given database and hides the progress
     * notification; startTask also calls it before each new start.
     */
    public static void stopTask(Context context, String db)
    {
    	TaskMgr.cancel(context, TASK_ID, db, false);
        ContentProgressNotification.hideNotification(context);
        Logger.log(Event.ContentManager, Activity.Stop_Info);
    }

	/**
	 * Uploads the listed files one at a time and returns true only when every one finished. The
	 * counter starts at the list size and drops for each success, so three files with two
	 * successes leave 1 and yield false, while an empty list yields true. A cancel or pause ends
	 * the loop early and leaves the counter above zero.
	 */
	private boolean uploadFiles(Context context, ContentSvc svc) throws IOException, HttpException
    {
        boolean isAllUploaded;
        ContentUploadProgress progress =
                new ContentUploadProgress(context, isContentActivityAvailable);
        progress.show(R.string.notification_content_preparing);

        List<ContentManagerModel> fileList = geFilesToUpload();
        int allNotUploadedFiles = fileList.size();

        for (int i = 0; i < fileList.size() && !mIsCanceled && !mInPause; i++)
        {
            final ContentFile cFile = new ContentFile(fileList.get(i), METHOD_UPLOAD_CONTENT);
            cFile.startTime = System.currentTimeMillis();
            // The record is marked as uploading before the transfer starts, whatever the result
            // turns out to be.
            DbContentManager.updateState(cFile.fileId, DbContentManager.STATE_UPLOADING);

            Logger.log(Event.ContentTask, Activity.Start_Info,
                    "Method: " + cFile.method + ", File name: " + cFile.fileName);
            // The current remaining count and the list size are passed only for the progress
            // notification.
            if (uploadFile(context, svc, progress, cFile, allNotUploadedFiles, fileList.size()))
            {
                allNotUploadedFiles--;
            }
            trackerState = ContentManagerTrackerEx.update(trackerState, context);
        }
        progress.cancel();
        isAllUploaded = allNotUploadedFiles == 0;

        return isAllUploaded;

    }


    /**
     * Uploads one file, resuming after the bytes the server already holds, and returns whether the
     * whole file is now on the server. The file is read through the descriptor opened from its
     * localPath URI, or through the helper by unique name when no descriptor comes back. On
     * success the upload is recorded by onUploadContent and announced with a completion broadcast.
     */
    private boolean uploadFile(Context context, ContentSvc svc, ContentUploadProgress progress,
                               ContentFile cFile, int remained, int total) throws IOException, HttpException
    {
        Log.d(TAG, "start uploading file " + cFile.toString());
        Log.d(TAG, "start uploading file " + mContentFileHelper.getFilePath(cFile.fileUniqueName));
        Log.d(TAG, "start uploading file " + Uri.parse(mContentFileHelper.getFilePath(cFile.fileUniqueName)));
        Log.d(TAG, "start uploading file " + Uri.encode(mContentFileHelper.getFilePath(cFile.fileUniqueName)));
        Log.d(TAG, "start uploading file " + Uri.decode(mContentFileHelper.getFilePath(cFile.fileUniqueName)));
        // The descriptor is closed in the outer finally, whether the upload succeeds or throws.
        AssetFileDescriptor afdin = mContentFileHelper.getFileDescriptorUri(context, Uri.parse(cFile.localPath));
        try
        {
        // A zero or negative length skips the transfer and counts as success.
        long fileLength = afdin == null ? mContentFileHelper.getFileLength(cFile.fileUniqueName) : afdin.getLength();
        if (fileLength > 0)
        {

			//if local hash different from in DB, refresh hash
			String md5 = cFile.entityTypeId == ContentTypes.QuestionnairePhotoReport.getValue() ? HashUtil.getMD5Hash(context.getContentResolver(), Uri.parse(cFile.localPath)) : HashUtil.getMD5Hash(cFile.localPath);
			// The freshly computed hash is the one sent to the server, and the database is updated
			// first so both agree. Photo-report files are hashed through the ContentResolver from
			// localPath parsed as a URI, others from the path string.
			if (!md5.equals(cFile.hash))
			{
				Log.d(TAG, "in db hash = " + cFile.hash);
				Log.d(TAG, "real hash = " + md5);
				cFile.hash = md5;
				DbContentManager.updateHash(cFile.fileId, cFile.hash, cFile.contentId);
			}
			// The length the server reports for this name and hash is taken as the number of bytes
			// already uploaded, and the upload resumes from there.
			long uploadedLength = svc.getContentInfo(cFile.fileUniqueName, cFile.hash).fileLength;

			// A one-element array so the lambda below can update the count it captures.
			long[] transferredSize = new long[]{uploadedLength};
			if (fileLength > transferredSize[0])
			{

				FileInputStream inStream = afdin == null ? mContentFileHelper.getFileInputStream(cFile.fileUniqueName) : new FileInputStream(afdin.getFileDescriptor());

				try
				{
					// Moves the stream past the bytes the server already has; for example, a
					// 10,000-byte file with 4,000 on the server is read from offset 4,000.
					if (transferredSize[0] > 0)
					{
						// skip already uploaded content
						inStream.getChannel().position(transferredSize[0]);
					}
					// The callback fills the service's buffer from the stream and returns 0
					// without reading once a cancel or pause is set.
					svc.uploadFile(cFile.fileUniqueName, fileLength, transferredSize[0], cFile.hash, (buffer, offset, length) -> {
						if (mIsCanceled || mInPause)
							return 0;
						int readBytes = inStream.read(buffer, offset, length);
						transferredSize[0] += readBytes;
						// Multiplying before dividing keeps the long arithmetic exact enough for a
						// percentage: 7,500 of 10,000 bytes gives 75.
						int progressValue = (int) ((transferredSize[0] * 100) / fileLength);
						progress.update(cFile.fileName, progressValue, remained, total);
						updateTaskLoadProgress(context, progressValue, cFile.fileId);
						return readBytes;
					});

				}
				catch(Throwable e) {
					// Closes the stream before the original error propagates; a failure while
					// closing is attached to it as a suppressed exception instead of replacing it.
					try
					{
						throw e;
					}
					finally
					{
						if (inStream != null) {
							try
							{
								inStream.close();
							}
							catch (Throwable e2)
							{
								e.addSuppressed(e2);
							}
						}
					}
				}
				// On the normal path the stream is closed here, after the service call returns.
				if(inStream != null) {
					inStream.close();
				}
			}
			// Success only when the count equals the file length exactly; a transfer cut short by
			// cancel or pause leaves it smaller and the file counts as not uploaded.
			cFile.successfulComplete = fileLength == transferredSize[0];
		}
		else {
			cFile.successfulComplete = true;
		}
		}
		finally
		{
			if (afdin != null)
			{
				afdin.close();
			}
		}
		if (cFile.successfulComplete)
		{
			onUploadContent(context, cFile);
			notifyTaskComplete(context, cFile);
		}

		return cFile.successfulComplete;
	}

	/**
	 * Mirror of uploadFiles for the download list: returns true only when every listed file counts
	 * as handled. downloadFile and downloadIRFile also return true for a file the server lacks, so
	 * such files do not make the result false.
	 */
	private boolean downloadFiles(Context context, ContentSvc svc) throws IOException, HttpException
    {
        boolean isAllDownloaded = true;

        ContentDownloadProgress progress =
                new ContentDownloadProgress(context, isContentActivityAvailable);
        progress.show(R.string.notification_content_preparing);

        List<ContentManagerModel> fileToDownloadList = getFilesToDownload();
        int allNotDownloadedFiles = fileToDownloadList.size();

        for (int i = 0; i < fileToDownloadList.size() && !mIsCanceled && !mInPause; i++)
        {
            final ContentFile cFile = new ContentFile(fileToDownloadList.get(i), METHOD_GET_CONTENT);
            cFile.startTime = System.currentTimeMillis();
            // The record is set to the need-downloading state and a task-added broadcast carries
            // the file before its transfer begins.
            DbContentManager.updateState(cFile.fileId, DbContentManager.STATE_NEED_DOWNLOADING);

            Intent broadcast = new Intent("com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_TASK_ADDED");
            broadcast.putExtra("Content", cFile);
            context.sendBroadcast(broadcast);

            Logger.log(Event.ContentTask, Activity.Start_Info,
                    "Method: " + cFile.method + ", File name: " + cFile.fileName);

            // Files for which isIRFile() is true go to the media store through downloadIRFile; all
            // others go to the helper's directory.
            boolean isIRFile = cFile.isIRFile();
            if (isIRFile
                    ? downloadIRFile(context, svc, progress, cFile, allNotDownloadedFiles, fileToDownloadList.size())
                    : downloadFile(context, svc, progress, cFile, allNotDownloadedFiles, fileToDownloadList.size()))
            {
                allNotDownloadedFiles--;
            }
            trackerState = ContentManagerTrackerEx.update(trackerState, context);
        }
        progress.cancel();
        isAllDownloaded = allNotDownloadedFiles == 0;

        return isAllDownloaded;

    }

    /**
     * Downloads one file into the helper's storage by unique name, resuming from the local length.
     * Returns true when the file is complete and its MD5 matches, and also when the server has no
     * such file, in which case the record is marked as failed and counted as missing. A hash
     * mismatch returns false.
     */
    private boolean downloadFile(Context context, ContentSvc svc, ContentDownloadProgress progress,
                                 ContentFile cFile, int remained, int total) throws IOException, HttpException
    {

        Log.d(TAG, "start downloading file " + cFile.toString());

        boolean exist = false;

        FileOutputStream fos = null;
        try
        {
            // Files without a contentId are looked up under the server-side file-manager prefix.
            String cacheFileName = TextUtils.isEmpty(cFile.contentId)
                    ? SHARE_POINT_FOLDER + cFile.fileUniqueName
                    : cFile.fileUniqueName;
            // Server length for this name and hash; zero or less is treated as a missing file.
            long filesLength = svc.getContentLength(cacheFileName, cFile.hash);
            long curLength = mContentFileHelper.getFileLength(cFile.fileUniqueName);

            // Resumes from the local length: with 10,000 bytes on the server and 4,000 local, the
            // request starts at offset 4,000 and the count starts there too.
            if (filesLength > curLength)
            {
                fos = mContentFileHelper.getFileOutputStream(cFile.fileUniqueName);
                FileOutputStream finalFos = fos;

                long[] transferredSize = new long[]{curLength};
                svc.downloadFile(cacheFileName, curLength, new ContentTaskDownloadWriter(this, finalFos,
                        transferredSize, filesLength, progress, cFile, remained, total, context));

                // Equal only when every byte arrived; a stop requested through
                // writeDownloadedChunk leaves the count short.
                cFile.successfulComplete = filesLength == transferredSize[0];
            }
            else if (filesLength <= 0L)
            {
                // 404 is set locally as a marker that the branch after the finally reads; exist
                // makes the method return true so the file does not count as pending for this run.
                Log.e(TAG, "Server has no file " + cacheFileName);
                cFile.httpResponse = 404;
                exist = true;
            }
            else
            {
                // The local copy is at least as long as the server's, so no transfer happens and
                // the hash check below decides.
                cFile.successfulComplete = true;
            }
        }
        finally
        {
            // Flushed and closed before the hash check below, so the MD5 is computed over all
            // written bytes.
            if (fos != null)
            {
                fos.flush();
                fos.close();
            }
        }

        if (cFile.successfulComplete)
        {
            if (!onDownloadContent(context, cFile))
            {
                // downloaded file is corrupted. Retry it again
                cFile.successfulComplete = false;
            }
            else
            {
                notifyTaskComplete(context, cFile);
            }
        }
        else if (cFile.httpResponse == 404)
        {
            // Marks the record as a failed download, shows the running missing count and still
            // sends a completion broadcast for the file.
            DbContentManager.updateState(cFile.fileId, DbContentManager.STATE_DOWNLOADING_FAIL);
            ContentDownloadFileMissing.show(++missingFiles);
            notifyTaskComplete(context, cFile);
        }

		return cFile.successfulComplete || exist;
	}

	/**
	 * Same flow as downloadFile, but the target is a media store image found by display name, and
	 * verification reads it back through its content URI.
	 */
	private boolean downloadIRFile(Context context, ContentSvc svc, ContentDownloadProgress progress,
                                   ContentFile cFile, int remained, int total) throws IOException, HttpException
    {

        Log.d(TAG, "start downloading file " + cFile.toString());

        boolean exist = false;

        FileOutputStream fos = null;
        try
        {
            // The media store entry for this display name, if any; its size is the resume offset
            // and its URI becomes localPath, which onDownloadContentUri later parses.
            MediaImageFile mediaImageFile = mContentFileHelper.getMediaImageFile(context, cFile.fileName);
            String cacheFileName = TextUtils.isEmpty(cFile.contentId)
                    ? SHARE_POINT_FOLDER + cFile.fileUniqueName
                    : cFile.fileUniqueName;
            long filesLength = svc.getContentLength(cacheFileName, cFile.hash);
            // A missing media store entry counts as zero length, so the download starts from the
            // beginning.
            long curLength = mediaImageFile != null ? mediaImageFile.getSize() : 0;
            cFile.localPath = mediaImageFile != null ? mediaImageFile.getUri().toString() : "";

            if (filesLength > curLength)
            {
                fos = mContentFileHelper.getOpenOutputStreamMediaImage(context, mediaImageFile, cFile.fileName, cFile.getRelativePathFile());
                FileOutputStream finalFos = fos;

                long[] transferredSize = new long[]{curLength};
                svc.downloadFile(cacheFileName, curLength, new ContentTaskIrDownloadWriter(this, finalFos,
                        transferredSize, filesLength, progress, cFile, remained, total, context));

                cFile.successfulComplete = filesLength == transferredSize[0];
            }
            else if (filesLength <= 0L)
            {
                Log.e(TAG, "Server has no file " + cacheFileName);
                cFile.httpResponse = 404;
                exist = true;
            }
            else
            {
                cFile.successfulComplete = true;
            }
        }
        finally
        {
            if (fos != null)
            {
                fos.flush();
                fos.close();
            }
        }
        if (cFile.successfulComplete)
        {
            // Verification goes through the content URI stored in localPath rather than a file
            // path.
            if (!onDownloadContentUri(context, cFile))
            {
                // downloaded file is corrupted. Retry it again
                cFile.successfulComplete = false;
            }
            else
            {
                notifyTaskComplete(context, cFile);
            }
        }
        else if (cFile.httpResponse == 404)
        {
            DbContentManager.updateState(cFile.fileId, DbContentManager.STATE_DOWNLOADING_FAIL);
            ContentDownloadFileMissing.show(++missingFiles);
            notifyTaskComplete(context, cFile);
        }
        return cFile.successfulComplete || exist;

    }

    /**
     * Takes one downloaded chunk: writes it, counts it and reports the progress. Returning false
     * on cancel or pause stops the transfer.
     */
    boolean writeDownloadedChunk(OutputStream stream, long[] transferredSize, long filesLength,
                                 ContentDownloadProgress progress, ContentFile cFile, int remained, int total,
                                 Context context, byte[] buffer, int offset, int length) throws IOException
    {
        stream.write(buffer, offset, length);
        transferredSize[0] += length;

        // Integer percentage that truncates: 2,500 of 8,000 bytes gives 31.
        int progressValue = (int) ((transferredSize[0] * 100) / filesLength);
        progress.update(cFile.fileName, progressValue, remained, total);
        updateTaskLoadProgress(context, progressValue, cFile.fileId);
        // The chunk just written is kept; only later chunks are refused after a cancel or pause.
        return !mIsCanceled && !mInPause;
    }

	@Override
    protected boolean onExecute(Context context)
    {
        Logger.log(Event.ContentTask, Activity.Start_Info);
		// Named isSwitchedDatabase, but true when the open database is the one the task was queued
		// for. When false the task transfers nothing and is removed at the end.
		boolean isSwitchedDatabase = MainDbProvider.isOpened() && MainDbProvider.getActiveDbName().equals(getCategory());
        // Starting from that flag means a matching database with no allowed network leaves the
        // task interrupted and saved for a later run, while a mismatched one is removed.
        boolean isInterrupted = isSwitchedDatabase;
        // Mobile data is used only when the user preference allows it; otherwise an active Wi-Fi
        // connection is required.
        if (isSwitchedDatabase
                && (UserPrefs.getObj().USE_GSM_FOR_CONTENT.get() || isWifiEnabled(context)))
        {
            Log.d("ContentTask", "begin");
            // Gives the executing thread a Looper if it has none; Looper.prepare throws when the
            // thread already has one, hence the check.
            if (Looper.myLooper() == null)
            {
                Looper.prepare();
            }
            trackerState = ContentManagerTrackerEx.update(trackerState, context);
            mContentFileHelper = new ContentFileHelper(context);
            isContentActivityAvailable = DbContentManager.isContentActivityAvailable();

            // Trimmed before parsing; a malformed URL throws MalformedURLException, an
            // IOException, which the catch below handles.
            String url = Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get().trim();
            String authorization = new ContentConnectionProperty(context).getAuthorizationCred();
            ContentSvc contentSvc = null;
            
            try
            {
	            contentSvc = new ContentSvc(new URL(url), authorization, serviceState);
	            // Uploads run before downloads, and downloads run even when some uploads failed;
	            // each phase that leaves files behind adds one error.
	            boolean upBack = uploadFiles(context, contentSvc);
	            int upBackErrors = 0;
	            if (!upBack)
	                upBackErrors++;

	            boolean downLoad = downloadFiles(context, contentSvc);
	            if (!downLoad)
	                upBackErrors++;

	            // An exception skips this line, so isInterrupted keeps its true start value and
	            // the task is saved.
	            isInterrupted = upBackErrors > 0;


            }
            catch (HttpException e) {
				e.printStackTrace();
				Logger.log(Event.ContentTask, Activity.Crash,e);

			}
            catch (IOException e)
            {
            	e.printStackTrace();
            	Logger.log(Event.ContentTask, Activity.Crash,e);
            }            
            // contentSvc stays null only when construction failed; otherwise its state is kept
            // even after an exception.
            if(contentSvc != null)
            {
	            serviceState = contentSvc.getState();            
            }
            // Sent whenever the transfer branch ran, whatever its outcome.
            Intent broadcast = new Intent("com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_START_UPLOAD_FAILED_INFO_TIMER");
            context.sendBroadcast(broadcast);                        
        }
        // A cancelled task is never saved again, even with files left.
        if (mIsCanceled)
        {
            isInterrupted = false;
        }
        if (isInterrupted)
        {
            save(context);
        }
        else
        {
            remove();
        }
        Log.d("ContentTask", "end");
        Logger.log(Event.ContentTask, isInterrupted?Activity.Pause_Info:Activity.Stop_Info);

        // True tells the caller the run is finished; false means the task was saved for another
        // run.
        return !isInterrupted;
    }

    @Override
    protected void onCancel(Context context)
    {
        Log.d("ContentTask", "cancel begin");
        // The flag stops the loops before the next file and makes writeDownloadedChunk refuse
        // further chunks; onExecute then removes rather than saves the task.
        mIsCanceled = true;
        remove();
        ContentProgressNotification.hideNotification(context);
        Log.d("ContentTask", "cancel end");
    }


    @Override
    protected void onPause(Context context)
    {
        Log.d("ContentTask", "pause begin");
        // Only sets the flag: the running loops stop, unfinished files make a phase report
        // failure, and onExecute then saves the task for another run.
        mInPause = true;
        Log.d("ContentTask", "pause end");
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
            // Only the superclass state is written; this class adds no fields to the parcel.
            super.writeToParcel(dest, flags);
    }

    private boolean isWifiEnabled(Context mContext)
    {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // True only for an active Wi-Fi network that is connected or still connecting; no active
        // network gives false.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isConnectedOrConnecting();
    }

    private void notifyTaskComplete(Context context, ContentFile cFile)
    {
        Intent broadcast = new Intent(BROADCAST_ACTION_TASK_COMPLETE);
        broadcast.putExtra(PARAM_CONTENT, cFile);
        context.sendBroadcast(broadcast);
    }

    private void updateTaskLoadProgress(Context context, int loadProgress, String fileId)
    {
        // Allows at most one broadcast every two seconds; updates in between are dropped, so the
        // last percentage sent can be below 100. Completion is announced separately by
        // notifyTaskComplete.
        if (System.currentTimeMillis() > mPrevTimeUpdate)
        {
            Intent broadcast = new Intent(BROADCAST_ACTION_TASK_LOAD_PROGRESS);
            broadcast.putExtra(PARAM_PROGRESS, loadProgress);
            broadcast.putExtra(PARAM_CURRENT_LOADING_FILE_ID, fileId);
            context.sendBroadcast(broadcast);

            mPrevTimeUpdate = System.currentTimeMillis() + 2 * 1000;
        }
    }


	private boolean onDownloadContent(Context context, ContentFile contentFile)
	{
		File file = new File(mContentFileHelper.getFilePath(contentFile.fileUniqueName));
		// The file counts as downloaded only if it exists and its MD5 matches the stored hash,
		// compared without regard to case.
		boolean isFileDownloaded = file.exists()
				&& HashUtil.getMD5Hash(file.getAbsolutePath()).equalsIgnoreCase(contentFile.hash);

		if (isFileDownloaded)
		{
			String broadCastActionName;
			// A contentId selects the content record and its broadcast; without one the
			// file-manager record and its broadcast are updated.
			if (!TextUtils.isEmpty(contentFile.contentId))
			{
				DbContentManager.completeDownload(contentFile.fileId, 3, mContentFileHelper.getFilePath(contentFile.fileUniqueName), contentFile.contentType, true);
				broadCastActionName = "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE";
			}
			else
			{
				DbContentManager.completeDownloadFM(contentFile.fileId, 3, mContentFileHelper.getFilePath(contentFile.fileUniqueName), true);
				broadCastActionName = "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_FILE_MANAGER_ITEM";
			}
			DbContentManager.updateContentInfo();
			Intent intent = new Intent(broadCastActionName);
			context.sendBroadcast(intent);
		}
		else
		{
			// The mismatching file is deleted, so its bytes are not reused on a later attempt.
			file.delete();
		}
		return isFileDownloaded;
	}

	private boolean onDownloadContentUri(Context context, ContentFile contentFile)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri localPath = Uri.parse(contentFile.localPath);
		Log.i("DocumentFile", "isDocumentUri" + DocumentFile.isDocumentUri(context, localPath));
		DocumentFile documentFile = DocumentFile.fromSingleUri(context, localPath);

		boolean isExists = documentFile != null && documentFile.exists();
		// The hash is computed even when the document does not exist; the result only counts
		// together with isExists.
		boolean isHashSame = HashUtil.getMD5Hash(resolver, localPath).equalsIgnoreCase(contentFile.hash);
		boolean isFileDownloaded = isExists && isHashSame;
		int deletedCount = 0;
		if (isFileDownloaded)
		{
			String action;
			if (!TextUtils.isEmpty(contentFile.contentId))
			{
				DbContentManager.completeDownload(contentFile.fileId, 3, contentFile.localPath, contentFile.contentType, true);
				action = "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE";
			}
			else
			{
				DbContentManager.completeDownloadFM(contentFile.fileId, 3, contentFile.localPath, true);
				action = "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_FILE_MANAGER_ITEM";
			}
			DbContentManager.updateContentInfo();
			Intent intent = new Intent(action);
			context.sendBroadcast(intent);
		}
		else
		{
			// A mismatching media store entry is removed through the resolver; the number of
			// deleted rows is only logged.
			deletedCount = resolver.delete(localPath, null, null);
			Log.i("onDownloadContentUri", "file Deleted :" + deletedCount + "\ncontentNAme" + contentFile.fileName + "\nuri" + localPath);
		}
		return isFileDownloaded;
	}

	private void onUploadContent(Context context, ContentFile contentFile)
    {
        // Marks the upload in the database before the image-recognition and photo-report helpers
        // update their records from the same file.
        DbContentManager.setContentUploadSuccess(contentFile.fileId);
        ImageRecognitionContentHelper.checkContentForImageRecognitionSessions(contentFile);
        PhotoReportHelper.updateIrStatuses(contentFile, context);
    }

    /**
     * The order matters: records of vanished files are reset first, files marked for removal are
     * deleted next, then files the database does not know, and empty directories last, since the
     * earlier steps can leave directories empty.
     */
    private static void validateContent(Context context, ContentFileHelper contentFileHelper)
    {
        // 1. RequestStatus is Downloaded but file not exist
        checkAvailability(context, contentFileHelper);
        // 2. request status is need remove
        removeFiles(context, contentFileHelper);
        //3. files which did not belong to content
        removeUnknownFiles(context, contentFileHelper);
        //4. delete empty directories
        removeEmptyDirectory(contentFileHelper);

    }

    private static void checkAvailability(Context context, ContentFileHelper contentFileHelper)
    {
        List<ContentManagerModel> fileList = ContentDao.get().getContentManagerModels(DbContentManager.createCursorContentFilesListDownloadedSql());
        for (int i = 0, fileListSize = fileList.size(); i < fileListSize; i++)
        {
            ContentManagerModel item = fileList.get(i);
            // Records without a localPath are skipped.
            if(item.localPath == null) {
                continue;
            }
            MediaImageFile mediaImageFile = contentFileHelper.getMediaImageFile(context, item.fileName);
            // A record stays downloaded if its path exists on disk or a media store image has its
            // display name; otherwise it is reset.
            if (new File(item.localPath).exists() || mediaImageFile != null) {
                continue;
            }
            // Content records and file-manager records are reset through different
            // DbContentManager calls, chosen by whether contentId is set.
            if (!TextUtils.isEmpty(item.contentId))
            {
                DbContentManager.update(item.fileId, 0, false, item.localPath);
            }
            else
            {
                DbContentManager.updateFM(item.fileId, 0, false, item.localPath);
            }
        }
    }

    private static void removeFiles(Context context, ContentFileHelper contentFileHelper)
    {
        List<ContentManagerModel> fileList =
                ContentDao.get().getContentManagerModels(DbContentManager.createCursorContentFilesListToRemoveSql());
        for (int i = 0, fileListSize = fileList.size(); i < fileListSize; i++)
        {
            ContentManagerModel item = fileList.get(i);
            // An empty localPath falls back to the helper path for the unique name, so the disk
            // copy is deleted either way; any media store image with the same display name is
            // deleted too.
            if (TextUtils.isEmpty(item.localPath)) {
                item.localPath = contentFileHelper.getFilePath(item.fileUniqueName);
            }
            new File(item.localPath).delete();
            contentFileHelper.deleteMediaImageFile(context, item.fileName);
            if (!TextUtils.isEmpty(item.contentId)) {
                DbContentManager.update(item.fileId, 0, true, "");
            }
            else {
                DbContentManager.updateFM(item.fileId, 0, true, "");
            }
        }
    }

    private static void removeUnknownFiles(Context context, ContentFileHelper contentFileHelper) {
        List<String> fileNameDBList = new ArrayList<>();
        List<String> fileNameDisplayDBList = new ArrayList<>();
        List<String> fileNameHddList;
        List<MediaImageFile> fileNameMediaStoreList;
        boolean isHddFilesExist;
        List<ContentManagerModel> allFileList =
                ContentDao.get().getContentManagerModels(DbContentManager.createCursorFileListSql());

        // Named isHddFilesExist, but true when the database holds any file record, not when files
        // exist on disk.
        isHddFilesExist = allFileList.size() > 0;

        if (isHddFilesExist) {
            for (int i = 0, filesDBListSize = allFileList.size(); i < filesDBListSize; i++) {
                ContentManagerModel item = allFileList.get(i);
                fileNameDBList.add(item.fileUniqueName);
                fileNameDisplayDBList.add(item.fileName);
            }
            fileNameHddList = contentFileHelper.getFilesList();
            fileNameMediaStoreList = contentFileHelper.getMediaImageFiles(context);
            for (String fileNameHdd : fileNameHddList) {
                // Disk files are matched by unique name, media store images by display name. For
                // example, with unique names u1 and u2 in the database and u1 and u3 on disk, only
                // u3 is deleted.
                if (!fileNameDBList.contains(fileNameHdd)) {
                    new File(contentFileHelper.getFilePath(fileNameHdd)).delete();
                }
            }
            for (MediaImageFile item : fileNameMediaStoreList) {
                if (!fileNameDisplayDBList.contains(item.getName())) {
                    // The platform can refuse to delete media store items this app may not modify;
                    // that item is then skipped and the loop continues.
                    try {
                        int available = context.getContentResolver().delete(item.getUri(), null, null);
                        Log.i("removeUnknownFiles", "available delete=" + available);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // With no records at all, every file in the helper's directory and every media store image
        // listed by the helper is deleted.
        if (!isHddFilesExist) {
            fileNameHddList = contentFileHelper.getFilesList();
            fileNameMediaStoreList = contentFileHelper.getMediaImageFiles(context);

            for (String fileNameHdd : fileNameHddList) {
                new File(contentFileHelper.getFilePath(fileNameHdd)).delete();
            }

            for (MediaImageFile item : fileNameMediaStoreList) {
                try {
                    int available = context.getContentResolver().delete(item.getUri(), null, null);
                    Log.i("removeUnknownFiles", "available delete=" + available);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    private static void removeEmptyDirectory(ContentFileHelper contentFileHelper)
    {
        for (File item : contentFileHelper.getEmptyDirectoryList())
        {
            item.delete();
        }
    }

	/**
	 * Same query that startTask counts for uploads, run again so the list reflects the database at
	 * the time of the run.
	 */
	private static List<ContentManagerModel> geFilesToUpload() {
		String sql = DbContentManager.createListToUploadSql();

		return ContentDao.get().getContentManagerModels(sql);
	}

	/**
	 * Same query that startTask counts for downloads, run again at the time of the run.
	 */
	private static List<ContentManagerModel> getFilesToDownload() {
		String sql = DbContentManager.createListToDownloadSql();

		return ContentDao.get().getContentManagerModels(sql);
	}

}
