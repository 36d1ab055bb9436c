package app.network;

import io.reactivex.disposables.Disposable;

/**
 * Receives the outcome of one server request: the reply arrives in onNext as a JSONObject. Every
 * step has a default, so a callback overrides only the steps it needs; the defaults live in
 * ApiCallbackHelper.
 */
public interface ApiCallback {

    default void onSubscribe(Disposable d) {
        ApiCallbackHelper.onSubscribe(this, d);
    }

    /**
     * ApiCallbackForwarder passes the JSONObject reply here, so overriders cast it.
     */
    default void onNext(Object response) {
        ApiCallbackHelper.onNext(this, response);
    }

    /**
     * NetworkCalls also calls this directly, on the calling thread, when a request body cannot be
     * built.
     */
    default void onError(Throwable e) {
        ApiCallbackHelper.onError(this, e);
    }

    default void onComplete() {
        ApiCallbackHelper.onComplete(this);
    }
}
