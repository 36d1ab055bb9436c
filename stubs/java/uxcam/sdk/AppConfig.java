// Stand-in for the UXCam SDK's (com.uxcam:uxcam) settings, which are not served here: the values its
// helpers read, settable by whoever starts the SDK.
package uxcam.sdk;

public final class AppConfig {

    /** The id the SDK gives this install; names the session folder under UXCam/. */
    public static String deviceId;

    /** Whether session data is stored zipped (data.zip) rather than as text (data.txt). */
    public static boolean zipEnabled;

    private AppConfig() {
    }
}
