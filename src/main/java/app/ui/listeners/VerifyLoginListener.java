package app.ui.listeners;

import com.caltalio.krishidiary.activities.VerifyActivity;

import java.util.Objects;

import app.network.NetworkCalls;

// Success listener for the instance id request in VerifyActivity; sends the token for the user.
public final class VerifyLoginListener implements b.i.a.b.m.f_2 {
	public final VerifyActivity activity;
	public VerifyLoginListener(VerifyActivity a) { activity = a; }

	/**
	 * Sends the instance id token together with lastSyncTime, which VerifyResponseCallback fills
	 * from the response's "user_id".
	 */
	@Override
	public final void e(Object result) {
		b.i.d.u.o idResult = (b.i.d.u.o) result;
		Objects.requireNonNull(activity);
		NetworkCalls.registerFcmDevice(idResult.a(), activity.lastSyncTime);
	}
}
