/*
 * Tracks the sign-up request for the add-user screen, with the same flag and snackbar handling as
 * LoginCallback. A true status saves the user and goes on to verification. A false status carrying
 * the exact "already registered" message falls back to a login call with the same phone and name.
 * Any other message is shown in a snackbar.
 */
package app.ui.listeners;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.AddUserActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiCallback;
import app.network.NetworkCalls;
import common.util.AppUtils;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

// Anonymous listener for ApiCallback in AddUserActivity.
public class SignUpCallback implements ApiCallback {
	public final AddUserActivity activity;
	public final String phone;
	public final String name;

	public SignUpCallback(AddUserActivity a, String p, String n) {
		activity = a;
		phone = p;
		name = n;
	}

	@Override
	public void onSubscribe(Disposable d) {
		activity.isRegistering = true;
		AddUserActivity.showSnackbar(activity, activity.getString(R.string.toast_signing_up));
	}

	@Override
	public void onNext(Object response) {
		JSONObject results = (JSONObject) response;
		Timber.d("REGISTER: %s", results.toString());
		try {
			// A missing status or message is only printed, leaving the activity's previous values
			// in place for the decisions below.
			activity.hasPendingSave = results.getBoolean("status");
			activity.pendingText = results.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activity.isRegistering = false;
		AddUserActivity.dismissSnackbar(activity);
		if (activity.hasPendingSave) AddUserActivity.saveUserAndVerify(activity, phone, name);
		else {
			// The match is on the exact server text. Any change in wording or case sends the user
			// to the plain error snackbar instead of the login fallback.
			if (activity.pendingText.equals("Phone number already registered. Please login"))
				NetworkCalls.login(new LoginCallback(activity, phone, name), phone);
			else
				AppUtils.showSnackbar(activity.parentLayout, activity.pendingText.equals("") ? activity.getString(R.string.toast_unknown_error) : activity.pendingText, false);
		}
	}

	@Override
	public void onError(Throwable e) {
		// An error clears the flags and snackbar without showing any message to the user.
		activity.hasPendingSave = false;
		activity.isRegistering = false;
		AddUserActivity.dismissSnackbar(activity);
	}
}
