// Stand-in for the UXCam SDK's (com.uxcam:uxcam) holder of the application context, which is not served
// here. Set once when the SDK starts.
package uxcam.sdk;

import android.content.Context;

public final class AppHolder {

    public static Context context;

    private AppHolder() {
    }
}
