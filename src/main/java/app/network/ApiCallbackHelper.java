package app.network;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * The default steps of an ApiCallback; a callback that overrides a step can still call these.
 * They only log.
 */
public final class ApiCallbackHelper {

    private ApiCallbackHelper() {
    }

    public static void onSubscribe(ApiCallback callback, Disposable d) {
        Timber.d("API: %s subscribed", callback.getClass().getName());
    }

    public static void onNext(ApiCallback callback, Object response) {
        // Logs the whole reply. String.valueOf keeps a null reply from throwing.
        Timber.d("API: %s", String.valueOf(response));
    }

    public static void onError(ApiCallback callback, Throwable e) {
        // Logged at error level with the throwable, so the stack trace is kept.
        Timber.e(e, "API: %s failed", callback.getClass().getName());
    }

    public static void onComplete(ApiCallback callback) {
        Timber.d("API: %s complete", callback.getClass().getName());
    }
}
