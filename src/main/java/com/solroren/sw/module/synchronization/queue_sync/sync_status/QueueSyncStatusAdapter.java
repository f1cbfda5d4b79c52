/*
 * Renders DbQueueSync.SyncTaskModel rows for the queue-sync status list. newView inflates
 * item_sync_task_row and caches its three views in a ViewHolder stored as the view's tag, which
 * bindView reads back for each position. A row is shown in one of two modes. When mShowAllTask is
 * set and the task is not the "Usual sync" id, it shows the task name and priority. Otherwise it
 * shows a status icon and a session text. Both modes show the error message, falling back to
 * mErrorTag when the message is empty.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync_status;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;

import java.util.HashMap;
import java.util.List;

public class QueueSyncStatusAdapter extends EntityListAdapter<DbQueueSync.SyncTaskModel> {

    /**
     * Static lookup from task id to display label, shared by all adapters; ids not in it are shown
     * as the raw id.
     */
    private static final HashMap<String, String> mTaskIdValue;

    static {
        mTaskIdValue = new HashMap<>();

        mTaskIdValue.put("403D8CA9-506F-48B6-9C43-BD4CD26912A0", "Usual sync");
        mTaskIdValue.put("95787CBD-AA9B-4616-96FE-994DC7ECA60F", "Check update");
        mTaskIdValue.put("484224BB-5ED4-4A4F-9634-4D1356AB5474", "Load update");
        mTaskIdValue.put("FEB32DD8-37EF-4427-9A50-132BFA1E6987", "Content");
    }

    protected QueueSyncStatusAdapter(Context context, List<DbQueueSync.SyncTaskModel> result) {
        super(context, result);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sync_task_row, null);
        ViewHolder holder = new ViewHolder();
        holder.text = (TextView) view.findViewById(R.id.task_text);
        holder.error = (TextView) view.findViewById(R.id.task_error);
        holder.taskIcon = (ImageView) view.findViewById(R.id.task_icon);

        // bindView casts this tag back to ViewHolder, so every bound view must have been created
        // by newView.
        view.setTag(holder);

        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        DbQueueSync.SyncTaskModel taskModel = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // mTaskId must be non-null whenever mShowAllTask is true; for example a task with id
        // FEB32DD8-37EF-4427-9A50-132BFA1E6987 and priority 3 shows "task Content priority 3".
        if (taskModel.mShowAllTask && !taskModel.mTaskId.equals("403D8CA9-506F-48B6-9C43-BD4CD26912A0")) {
            String taskName = mTaskIdValue.get(taskModel.mTaskId);

            taskName = TextUtils.isEmpty(taskName) ? taskModel.mTaskId : taskName;
            holder.text.setText("task " + taskName + " priority " + taskModel.mPriority);
            String errorText = taskModel.getErrorMsg();
            holder.error.setText(TextUtils.isEmpty(errorText) ? taskModel.mErrorTag : errorText);
        } else {
            String errorText = taskModel.getErrorMsg();
            holder.error.setText(TextUtils.isEmpty(errorText) ? taskModel.mErrorTag : errorText);
            setTaskStatusIconAndText(holder.text, holder.taskIcon, taskModel);
        }
    }

    private static class ViewHolder {
        TextView error;
        ImageView taskIcon;
        TextView text;
    }

    /**
     * Every status picks its icon the same way: a red error icon when mErrorTag is non-empty and
     * the task is paused, a blue error icon when mErrorTag is non-empty and not paused, and
     * otherwise a status-specific icon. Done, Sent, Loaded and Loading use the import icon family,
     * while Exported and Sending use the export family. Any other status falls back to the Done
     * text and icon without checking errors.
     */
    private void setTaskStatusIconAndText(TextView taskText, ImageView taskIcon, DbQueueSync.SyncTaskModel taskData) {

        String taskStatusText;
        int taskStatusDrawable;

        switch (taskData.getSyncStatus()) {
            case Done:
                if (!TextUtils.isEmpty(taskData.mErrorTag) && taskData.mInPause)
                    taskStatusDrawable = R.drawable._ic_files_import_error_red_header;
                else if (!TextUtils.isEmpty(taskData.mErrorTag))
                    taskStatusDrawable = R.drawable._ic_files_import_error_blue_header;
                else
                    taskStatusDrawable = R.drawable._ic_files_import_done_header;

                taskStatusText = mContext.getString(R.string.label_queue_sync_task_done);
                break;
            case Exported:
                if (!TextUtils.isEmpty(taskData.mErrorTag) && taskData.mInPause)
                    taskStatusDrawable = R.drawable._ic_files_export_error_red_header;
                else if (!TextUtils.isEmpty(taskData.mErrorTag))
                    taskStatusDrawable = R.drawable._ic_files_export_error_blue_header;
                else
                    taskStatusDrawable = R.drawable._ic_files_export_header;

                taskStatusText = mContext.getString(R.string.label_queue_sync_task_exporting);
                break;
            case Sending:
                if (!TextUtils.isEmpty(taskData.mErrorTag) && taskData.mInPause)
                    taskStatusDrawable = R.drawable._ic_files_export_error_red_header;
                else if (!TextUtils.isEmpty(taskData.mErrorTag))
                    taskStatusDrawable = R.drawable._ic_files_export_error_blue_header;
                else
                    taskStatusDrawable = R.drawable._ic_files_export_in_progress_header;

                taskStatusText = mContext.getString(R.string.label_queue_sync_task_sending);
                break;
            case Sent:
                if (!TextUtils.isEmpty(taskData.mErrorTag) && taskData.mInPause)
                    taskStatusDrawable = R.drawable._ic_files_import_error_red_header;
                else if (!TextUtils.isEmpty(taskData.mErrorTag))
                    taskStatusDrawable = R.drawable._ic_files_import_error_blue_header;
                else
                    taskStatusDrawable = R.drawable._ic_files_import_header;

                taskStatusText = mContext.getString(R.string.label_queue_sync_task_sent);
                break;
            case Loaded:
                if (!TextUtils.isEmpty(taskData.mErrorTag) && taskData.mInPause)
                    taskStatusDrawable = R.drawable._ic_files_import_error_red_header;
                else if (!TextUtils.isEmpty(taskData.mErrorTag))
                    taskStatusDrawable = R.drawable._ic_files_import_error_blue_header;
                else
                    taskStatusDrawable = R.drawable._ic_files_import_done_header;

                taskStatusText = mContext.getString(R.string.label_queue_sync_task_loaded);
                break;
            case Loading:
                if (!TextUtils.isEmpty(taskData.mErrorTag) && taskData.mInPause)
                    taskStatusDrawable = R.drawable._ic_files_import_error_red_header;
                else if (!TextUtils.isEmpty(taskData.mErrorTag))
                    taskStatusDrawable = R.drawable._ic_files_import_error_blue_header;
                else
                    taskStatusDrawable = R.drawable._ic_files_import_in_progress_header;

                taskStatusText = mContext.getString(R.string.label_queue_sync_task_loading);
                break;
            default:
                taskStatusText = mContext.getString(R.string.label_queue_sync_task_done);
                taskStatusDrawable = R.drawable._ic_files_import_done_header;
                break;
        }

        taskIcon.setImageResource(taskStatusDrawable);
        // Storing the drawable id as the tag keeps the chosen resource readable from the ImageView
        // itself.
        taskIcon.setTag(taskStatusDrawable);
        taskText.setText(getTaskText(taskData.mSessNo, taskStatusText));
    }

    /**
     * A positive sessNo fills the two-argument label_queue_sync_task_desc with the number and
     * status; 0 or negative uses label_queue_sync_task_desc_first with only the status.
     */
    private String getTaskText(int sessNo, String status) {

        if (sessNo > 0) {
            return String.format(mContext.getString(R.string.label_queue_sync_task_desc), sessNo, status);
        }

        return String.format(mContext.getString(R.string.label_queue_sync_task_desc_first), status);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of -1, so ids never tell rows apart.
        return -1;
    }
}
