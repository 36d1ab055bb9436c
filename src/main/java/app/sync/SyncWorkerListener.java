/*
 * Turns the callbacks of FarmSyncManager into the result of a WorkManager worker by completing the
 * future's completer. Success sets a success result; an error or a message sets a failure result;
 * onStart only logs.
 */
package app.sync;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import app.network.FarmSyncManager;

import com.caltalio.krishidiary.services.SyncWorker;

import timber.log.Timber;

public class SyncWorkerListener implements FarmSyncManager.Listener {

    /**
     * Once a result is set, the future is complete; later set calls do not change it.
     */
    public final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer;

    public SyncWorkerListener(SyncWorker worker, CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        this.completer = completer;
    }

    @Override
    public void onStart() {
        Timber.d("SYNCWORKER: %s", "onSyncStart");
    }

    @Override
    public void onSuccess() {
        Timber.d("SYNCWORKER: %s", "onSyncComplete");
        completer.set(new ListenableWorker.Result.Success());


    }

    @Override
    public void onError(String error) {
        Timber.d("SYNCWORKER: %s", "onSyncError");
        completer.set(new ListenableWorker.Result.Failure());

    }

    @Override
    public void showMessage(String message) {
        Timber.d("SYNCWORKER: %s", "onSyncAbort");
        // A message from the sync manager ends the work as a failure, the same as an error.
        completer.set(new ListenableWorker.Result.Failure());

    }
}
