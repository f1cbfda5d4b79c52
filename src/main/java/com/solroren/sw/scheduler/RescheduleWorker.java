package com.solroren.sw.scheduler;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.UUID;

/**
 * Brings a postponed request back once its conditions hold (such as a network of a kind): the
 * work runs under WorkManager's constraints and then broadcasts the request tag inside the app, so
 * that the requester, listening for that action, runs the request again.
 */
public class RescheduleWorker extends Worker {
    private static final String WORK_TAG = "RescheduleWorker";
    private static final String KEY_REQUEST_TAG = "RescheduleWorker.REQUEST_TAG";

    public RescheduleWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String requestTag = getInputData().getString(KEY_REQUEST_TAG);
        if (requestTag == null) {
            return Result.failure();
        }
        Context context = getApplicationContext();
        context.sendBroadcast(new Intent(requestTag).setPackage(context.getPackageName()));
        return Result.success();
    }

    /**
     * Constraints for a network type given as the ordinal of WorkManager's NetworkType
     * (0 none required, 1 connected, 2 unmetered, 3 not roaming, 4 metered); null or an unknown
     * value requires nothing.
     */
    public static Constraints toWMConstraints(Integer networkType) {
        Constraints.Builder builder = new Constraints.Builder();
        if (networkType != null && networkType >= 0 && networkType < NetworkType.values().length) {
            builder.setRequiredNetworkType(NetworkType.values()[networkType]);
        }
        return builder.build();
    }

    public static class Facade {

        /** Queues the request to be broadcast when the constraints hold; returns the work id. */
        public static UUID schedule(Context context, String requestTag, Constraints constraints) {
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RescheduleWorker.class)
                    .setConstraints(constraints)
                    .setInputData(new Data.Builder().putString(KEY_REQUEST_TAG, requestTag).build())
                    .addTag(WORK_TAG)
                    .build();
            WorkManager.getInstance(context).enqueue(request);
            return request.getId();
        }

        /** Drops every queued request. */
        public static void cancel(Context context) {
            WorkManager.getInstance(context).cancelAllWorkByTag(WORK_TAG);
        }
    }
}
