// Stand-in for the UXCam session-recording SDK (com.uxcam:uxcam), which is not served here. Only what the
// app calls: startWithKey. Nothing is recorded; the key is kept so a caller can see that the library
// was started and with which key.
package com.uxcam;

public final class UXCam {

    /** The key of the last start, or null before any. */
    public static volatile String appKey;

    private UXCam() {
    }

    /**
     * Only keeps the key, where the SDK starts recording a session.
     */
    public static void startWithKey(String key) {
        appKey = key;
    }
}
