package com.caltalio.krishidiary.services;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.sync.SyncWorkerHolder;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;

/**
 * The {@link SyncWorker} is a {@link ListenableWorker} which syncs the Farms
 * saved locally on the device with the entries in the remote server.
 */
public class SyncWorker extends ListenableWorker {

    /** Name of the unique periodic work that runs this worker. */
    public static final String WORK_NAME = "SyncWorker";

    public Context context;

    /**
     * Instantiates a new Sync worker.
     *
     * @param context                 The context
     * @param workerParams            The worker params
     */
    public SyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        // Future completed through the completer handed to the sync listener; the holder starts the
        // push, and the work ends only when the future completes.
        SyncWorkerHolder holder = new SyncWorkerHolder();
        holder.worker = this;
        return CallbackToFutureAdapter.getFuture(holder);
    }

    /**
     * Enqueues the daily background push through WorkManager, run when a network is connected; an
     * already enqueued one is kept. If WorkManager has not been initialized by its content provider,
     * it is initialized here with the default configuration.
     */
    public static void schedule(Context context) {
        WorkManager workManager;
        try {
            workManager = WorkManager.getInstance(context.getApplicationContext());
        } catch (IllegalStateException e) {
            WorkManager.initialize(context.getApplicationContext(), new androidx.work.Configuration.Builder().build());
            workManager = WorkManager.getInstance(context.getApplicationContext());
        }
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SyncWorker.class, 1, TimeUnit.DAYS)
                .setConstraints(constraints)
                .build();
        workManager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

}
