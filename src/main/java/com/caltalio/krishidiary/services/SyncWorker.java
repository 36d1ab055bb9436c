package com.caltalio.krishidiary.services;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.network.FarmSyncManager;
import app.sync.SyncWorkerHolder;
import app.sync.SyncWorkerListener;

import d.f.a.b_2;
import d.f.a.d_2;

/**
 * The {@link SyncWorker} is a {@link ListenableWorker} which syncs the Farms
 * saved locally on the device with the entries in the remote server.
 */
public class SyncWorker extends ListenableWorker {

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
    public b.i.b.e.a.c_2<ListenableWorker.a> c() {
        // Future completed through the completer handed to the sync listener.
        b_2 completer = new b_2<>();
        // The completer and the future reference each other; the future completes only when the
        // sync listener uses the completer.
        d_2 future = new d_2<>(completer);
        completer.b_4 = future;

        completer.a_4 = SyncWorkerHolder.class;
        try {
            // If creating or starting the sync throws, the exception goes to the future instead of
            // waiting on the listener.
            FarmSyncManager.getInstance(context, new SyncWorkerListener(this, completer)).pushFarms();
            completer.a_4 = "SyncWorker:SyncManager";

        } catch (Exception e) {
            future.f.j(e);
        }
        // This returns at once; the work ends only when the future completes.
        return future;
    }

}
