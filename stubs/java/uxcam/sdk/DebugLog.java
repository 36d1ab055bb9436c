// Stand-in for the UXCam SDK's (com.uxcam:uxcam) debug log, which is not served here: a message goes to
// every logger in loggers (none by default).
package uxcam.sdk;

public final class DebugLog {

    public interface Logger {
        void log(String message);
    }

    public static Logger[] loggers = new Logger[0];

    private DebugLog() {
    }

    public static void log(String message) {
        for (Logger logger : loggers) {
            logger.log(message);
        }
    }
}
