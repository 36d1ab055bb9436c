/*
 * Handles the verification response. On subscribe it marks the activity busy and shows a progress
 * snackbar, and a result or error clears that state. A verified response stores the login flag,
 * name, phone and user id in the user-details preferences. It then requests a Firebase instance
 * id, whose success listener registers the device token, and starts pulling farm data. A failed
 * response shows the server message, or a generic error when the message is empty.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.VerifyActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiCallback;
import common.util.AppUtils;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

// Anonymous listener for ApiCallback in VerifyActivity.
public class VerifyResponseCallback implements ApiCallback {
	public final VerifyActivity activity;
	public VerifyResponseCallback(VerifyActivity a) { activity = a; }

	@Override
	public void onSubscribe(Disposable d) {
		activity.busy = true;
		VerifyActivity.showSnackbar(activity, activity.getString(R.string.toast_verifying));
	}

	/**
	 * A true "status" needs "data" holding name, phone and user_id; if any of these is missing,
	 * verification is treated as failed.
	 */
	@Override
	public void onNext(Object response) {
		JSONObject results = (JSONObject) response;
		Timber.d("VERIFY: %s", results.toString());
		try {
			// A missing status or message is only printed, and the fields keep whatever the
			// activity held before.
			activity.verifyInProgress = results.getBoolean("status");
			activity.pendingValue = results.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (activity.verifyInProgress) {
			try {
				JSONObject data = results.getJSONObject("data");
				activity.userName = data.getString("name");
				activity.userPhone = data.getString("phone");
				activity.userId = data.getLong("user_id");
			} catch (JSONException e) {
				e.printStackTrace();
				activity.verifyInProgress = false;
			}
		}
		activity.busy = false;
		VerifyActivity.dismissSnackbar(activity);
		if (activity.verifyInProgress) {
			// Each key is written through its own editor on the same private preferences file.
			// apply() queues each write without blocking this thread.
			SharedPreferences.Editor loggedInEditor = activity.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", Context.MODE_PRIVATE).edit();
			loggedInEditor.putBoolean("key_user_logged_in", true);
			loggedInEditor.apply();
			String userName = activity.userName;
			SharedPreferences.Editor nameEditor = activity.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", Context.MODE_PRIVATE).edit();
			nameEditor.putString("key_user_name", userName);
			nameEditor.apply();
			String userPhone = activity.userPhone;
			SharedPreferences.Editor phoneEditor = activity.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", Context.MODE_PRIVATE).edit();
			phoneEditor.putString("key_user_phone", userPhone);
			phoneEditor.apply();
			// The id is parsed with getLong and stored with putLong, so any reader must use
			// getLong for key_user_id.
			long userId = activity.userId;
			SharedPreferences.Editor idEditor = activity.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", Context.MODE_PRIVATE).edit();
			idEditor.putLong("key_user_id", userId);
			idEditor.apply();
			// The token request runs asynchronously and may finish after pullFarmData has started.
			// Without a Firebase app (no google-services settings in this build) there is no token.
			if (!FirebaseApp.getApps(activity).isEmpty())
			FirebaseInstanceId.getInstance(FirebaseApp.getInstance())
					.getInstanceId()
					.addOnSuccessListener(new VerifyLoginListener(activity));
			// Farm data is pulled whether or not the token request was made or has succeeded.
			activity.pullFarmData();
		} else
			AppUtils.showSnackbar(activity.parentContainer, activity.pendingValue.equals("") ? activity.getString(R.string.toast_unknown_error) : activity.pendingValue, false);
	}

	@Override
	public void onError(Throwable e) {
		activity.verifyInProgress = false;
		// An error leaves the stored preferences untouched and shows no message; only the busy
		// flag and snackbar are cleared.
		activity.busy = false;
		VerifyActivity.dismissSnackbar(activity);
	}
}
