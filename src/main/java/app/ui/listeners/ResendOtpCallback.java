/*
 * Handles the reply to a resend request on the verify screen by writing the result into the
 * activity's public state. onSubscribe marks a sync as in progress and shows a snackbar. onNext
 * reads status and message from the JSON reply, clears the progress state, disables the resend
 * control and restarts the countdown, then shows a success, server or generic message. onError
 * only resets the progress flags and dismisses the snackbar.
 */
package app.ui.listeners;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.VerifyActivity;

import app.network.ApiCallback;
import common.util.AppUtils;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class ResendOtpCallback implements ApiCallback {
    public final VerifyActivity activity;


    public ResendOtpCallback(VerifyActivity activity) {this.activity = activity;}


    @Override
    public void onSubscribe(Disposable d) {
        activity.syncInProgress = true;
        VerifyActivity.showSnackbar(activity, activity.getString(R.string.toast_resending));
    }


    @Override
    public void onNext(Object o) {
        // The reply must be a JSONObject; any other type fails the cast.
        JSONObject responseJson = (JSONObject) o;
        Timber.d("LOGIN: %s", responseJson.toString());

        // If status is missing, neither field changes. If only message is missing, synced is
        // updated and tag keeps its old value. In both cases the rest of onNext still runs.
        try {
            activity.synced = responseJson.getBoolean("status");
            activity.tag = responseJson.getString("message");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        activity.syncInProgress = false;
        VerifyActivity.dismissSnackbar(activity);

        // The control is disabled after every reply, success or failure, and startTimer then
        // restarts the wait with activity.countdownMillis.
        activity.resendView.setEnabled(false);
        activity.resendView.setText(activity.getString(R.string.otp_retry_in));

        activity.startTimer(activity.countdownMillis);

        if (activity.synced) {
            AppUtils.showSnackbarWithAck(activity.parentContainer, activity.getString(R.string.toast_otp_resent), false);
        } else {
            // An empty server message falls back to the generic error text, and tag must not be
            // null at this point.
            if (!activity.tag.equals("")) {
                AppUtils.showSnackbarWithAck(activity.parentContainer, activity.tag, false);
            } else {
                AppUtils.showSnackbarWithAck(activity.parentContainer, activity.getString(R.string.toast_unknown_error), false);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        // Unlike onNext, an error neither restarts the countdown nor shows a message.
        activity.synced = false;

        activity.syncInProgress = false;
        VerifyActivity.dismissSnackbar(activity);
    }
}
