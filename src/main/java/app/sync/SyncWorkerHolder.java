package app.sync;

import com.caltalio.krishidiary.services.SyncWorker;

public final class SyncWorkerHolder {
    /**
     * Mutable holder, so the worker reference can be set after construction.
     */
    public SyncWorker worker;
}
