package app.sync;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import app.network.FarmSyncManager;

import com.caltalio.krishidiary.services.SyncWorker;

/**
 * Starts the worker's farm push once CallbackToFutureAdapter hands over the completer; the sync
 * listener completes the worker's future through it.
 */
public final class SyncWorkerHolder implements CallbackToFutureAdapter.Resolver<ListenableWorker.Result> {
    /**
     * Mutable holder, so the worker reference can be set after construction.
     */
    public SyncWorker worker;

    /**
     * If creating or starting the sync throws, CallbackToFutureAdapter passes the exception to the
     * future instead of waiting on the listener. The returned text names the future in its
     * toString.
     */
    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        FarmSyncManager.getInstance(worker.context, new SyncWorkerListener(worker, completer)).pushFarms();
        return "SyncWorker:SyncManager";
    }
}
