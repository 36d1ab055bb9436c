package app.ui.listeners;

import com.caltalio.krishidiary.activities.VerifyActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Objects;

import app.network.NetworkCalls;

// Success listener for the instance id request in VerifyActivity; sends the token for the user.
public final class VerifyLoginListener implements OnSuccessListener<InstanceIdResult> {
	public final VerifyActivity activity;
	public VerifyLoginListener(VerifyActivity a) { activity = a; }

	/**
	 * Sends the instance id token together with userId, which VerifyResponseCallback fills
	 * from the response's "user_id".
	 */
	@Override
	public final void onSuccess(InstanceIdResult idResult) {
		Objects.requireNonNull(activity);
		NetworkCalls.registerFcmDevice(idResult.getToken(), activity.userId);
	}
}
