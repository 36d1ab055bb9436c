/*
 * Adapts an ApiCallback to an RxJava Observer of JSON replies by passing each of the four steps,
 * unchanged, to the callback, whose default steps only log.
 */
package app.network;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a request's JSON reply that hands every step on to an ApiCallback.
 */
public class ApiCallbackForwarder implements Observer<JSONObject> {

    public final ApiCallback callback;

    public ApiCallbackForwarder(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        callback.onSubscribe(d);
    }

    @Override
    public void onNext(JSONObject response) {
        // The reply reaches the callback's onNext(Object), so a callback casts it back to
        // JSONObject.
        callback.onNext(response);
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }

    @Override
    public void onComplete() {
        callback.onComplete();
    }
}
