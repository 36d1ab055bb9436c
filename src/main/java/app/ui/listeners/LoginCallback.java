/*
 * Tracks the login request for the add-user screen. On subscribe it marks the activity as
 * registering and shows a progress snackbar. A response or error clears both. A true status saves
 * the user and moves on to verification. Otherwise the server message is shown, or a generic error
 * text when the message is empty. SignUpCallback starts this callback when the phone is already
 * registered.
 */
package app.ui.listeners;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.AddUserActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiCallback;
import common.util.AppUtils;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

// Anonymous listener for ApiCallback in AddUserActivity.
public class LoginCallback implements ApiCallback {
	public final AddUserActivity activity;
	public final String phone;
	public final String name;

	public LoginCallback(AddUserActivity a, String p, String n) {
		activity = a;
		phone = p;
		name = n;
	}

	@Override
	public void onSubscribe(Disposable d) {
		activity.isRegistering = true;
		AddUserActivity.showSnackbar(activity, activity.getString(R.string.toast_logging_in));
	}

	/**
	 * Same as sign-up, but every failure, including an empty message, shows a snackbar with true
	 * as the last argument to AppUtils.showSnackbar, where sign-up passes false.
	 */
	@Override
	public void onNext(Object response) {
		JSONObject results = (JSONObject) response;
		Timber.d("LOGIN: %s", results.toString());
		try {
			// If status or message is missing, the JSONException is only printed. The fields then
			// keep whatever values the activity already held, and the branch below acts on those.
			activity.hasPendingSave = results.getBoolean("status");
			activity.pendingText = results.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activity.isRegistering = false;
		AddUserActivity.dismissSnackbar(activity);
		if (activity.hasPendingSave) AddUserActivity.saveUserAndVerify(activity, phone, name);
		else AppUtils.showSnackbar(activity.parentLayout, activity.pendingText.equals("") ? activity.getString(R.string.toast_unknown_error) : activity.pendingText, true);
	}

	@Override
	public void onError(Throwable e) {
		// An error only resets the flags and removes the progress snackbar; no error text is
		// displayed.
		activity.hasPendingSave = false;
		activity.isRegistering = false;
		AddUserActivity.dismissSnackbar(activity);
	}
}
