/*
 * Static helpers that hold no state beyond one shared Random: starting activities from any
 * context, snackbars, English-locale date text, dp conversion, a connectivity check,
 * locale-specific configurations and copying files in app storage. Date formatting and parsing
 * build a new formatter on each call.
 */
package common.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * The app's one utility class: starting activities, snackbars, dates, dp, the network check,
 * locale configurations and files.
 */
public final class AppUtils {

    /**
     * A single Random is shared by all callers of randomInt.
     */
    private static final Random RANDOM = new Random();

    /**
     * Private, so the class cannot be instantiated.
     */
    private AppUtils() {
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen. The flag is added to
     * the caller's own intent.
     */
    public static void startActivity(Intent intent, Context context) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSnackbar(View view, String message, boolean longDuration) {
        Snackbar.make(view, message, longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Same as showSnackbar.
     */
    public static void showMessage(View view, String message, boolean longDuration) {
        showSnackbar(view, message, longDuration);
    }

    /** Like showSnackbar, with an OK action that dismisses it. */
    public static void showSnackbarWithAck(View view, String message, boolean longDuration) {
        final Snackbar snackbar = Snackbar.make(view, message, longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        snackbar.setAction(android.R.string.ok, v -> snackbar.dismiss());
        snackbar.show();
    }

    /** A snackbar that stays until its OK action is tapped; the caller shows it. */
    public static Snackbar makeSnackbar(View view, Context context, String message) {
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(context.getString(android.R.string.ok), v -> snackbar.dismiss());
        return snackbar;
    }

    public static void hideKeyboard(View view) {
        // When no input method manager is available, the keyboard is left as it is.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Uses the device's time zone.
     */
    public static String formatDate(long millis, String pattern) {
        return formatDate(millis, pattern, false);
    }

    public static String formatDate(long millis, String pattern, boolean utc) {
        // Locale.ENGLISH keeps digits and month names in English whatever the device language. A
        // fresh formatter per call also avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(new Date(millis));
    }

    /** Milliseconds of the text read with the pattern, or 0 when it does not parse. */
    public static long parseDate(String text, String pattern, boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            // parse reads from the start of the text and may ignore trailing characters.
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The date of the text read with the pattern, or null when it does not parse. */
    public static Date parseDate(String text, String pattern) {
        try {
            // Parsed in the device's time zone.
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * For example, 16 dp at density 2.0 gives 32 px.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * True for any connected network; it does not check that a server is reachable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Configuration getEnglishConfiguration(Context context) {
        return getLocaleConfiguration(context, "en");
    }

    public static Configuration getLocaleConfiguration(Context context, String language) {
        // A copy of the current configuration, so only the locale differs and the context keeps
        // its own.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return configuration;
    }

    /**
     * bound must be positive, or nextInt throws.
     */
    public static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    /**
     * The path lies in the app's private files directory.
     */
    public static String getFilePath(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    /** Copies the named file to "name_suffix" beside it, then removes the original if asked. */
    public static void archiveFile(Context context, String name, boolean removeOriginal, String suffix) {
        File source = new File(getFilePath(context, name));
        if (!source.exists()) {
            return;
        }
        // Try-with-resources closes both streams, even on error.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(getFilePath(context, name + "_" + suffix))) {
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read returns -1 at end of file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // On a copy error the method returns before the delete, so the original is kept, but a
            // partial copy may be left behind.
            return;
        }
        if (removeOriginal) {
            source.delete();
        }
    }
}
