package app.main;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import app.network.NetworkCalls;

/**
 * At logout: once the device's push token is known, asks the server to remove it from the user
 * who is logging out. The user id is taken before the stored login is cleared.
 */
public class InstanceIdListener implements OnSuccessListener<InstanceIdResult> {

    /**
     * Taken when the listener is made, because the stored login may already be cleared by the time
     * the token arrives.
     */
    public final long userId;

    public InstanceIdListener(long userId) {
        this.userId = userId;
    }

    @Override
    public void onSuccess(InstanceIdResult result) {
        // -1 means no user was stored, so there is nothing to remove.
        if (userId != -1L) {
            NetworkCalls.unregisterFcmDevice(result.getToken(), userId);
        }
    }
}
