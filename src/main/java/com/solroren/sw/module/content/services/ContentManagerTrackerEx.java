/*
 * Decides, from shared preference flags, whether to arm, reschedule or drop a
 * ContentManagerTracker that shows the upload-failed dialog. The caller keeps the returned State
 * and passes it back on the next call; null makes a new one. Each call clears the need-to-show
 * flag at the end, so a request is only acted on once.
 */
package com.solroren.sw.module.content.services;

import android.content.Context;

import androidx.annotation.Nullable;

import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.tracking.ContentManagerTracker;
import com.solroren.sw.module.content.widget.UploadFailedInfoDialog;

public class ContentManagerTrackerEx
{
    public static State update(@Nullable State state, Context context)
    {
        if (state == null)
            state = new State();

        Boolean showDialog = SharedPrefsHlpr.getBoolean("spNeedToShowDialogAfterImportAndUpload", false);
        if (SharedPrefsHlpr.getBoolean("spWasDialogShowed", false))
        {
            // The dialog was already shown, so the tracker is dropped and the shown flag is
            // cleared.
            state.self = null;
            SharedPrefsHlpr.putBoolean("spWasDialogShowed", false);
        } else if (showDialog
                && !UserPrefs.getObj().USE_GSM_FOR_CONTENT.get())
        {
            Runnable okAction = UploadFailedInfoDialog.getRunAction(context);
            // Armed only when use of GSM for content is off; the OK action comes from
            // UploadFailedInfoDialog.
            state.self = new ContentManagerTracker(UploadFailedInfoDialog.TIME_TO_SHOW_DIALOG, okAction);
            state.self.resetTimer();
        }
        else if (state.self != null)
        {
            // Without a new request, an existing tracker is rescheduled to the longer wait time.
            state.self.setNewTime(UploadFailedInfoDialog.TIME_TO_WAIT_NEXT_TASK_TO_SHOW_DIALOG);
            state.self.resetTimer();

        }
        SharedPrefsHlpr.putBoolean("spNeedToShowDialogAfterImportAndUpload", false);
        return state;

    }

    public static class State{
        private ContentManagerTracker self;
    }
}
