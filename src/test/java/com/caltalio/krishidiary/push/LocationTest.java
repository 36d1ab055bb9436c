/*
 * Robolectric tests for location results sent by broadcast. Each test sends an intent restricted
 * to the app's package and idles the main looper so the manifest receiver runs. They then check
 * the last location kept in shared preferences and the lines appended to the "Locations" file.
 */
package com.caltalio.krishidiary.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Location results broadcast to LocationUpdatesBroadcastReceiver (declared in the manifest). */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * The extra key under which the LocationResult travels in the broadcast intent.
     */
    private static final String EXTRA = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";
    private final Application app = RuntimeEnvironment.getApplication();

    private static Location fix(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // A fixed time of 1000 shows up as the fourth field of each file line.
        location.setTime(1000);
        return location;
    }

    private void broadcast(String action, LocationResult result) {
        // Setting the package keeps delivery to this app's own receivers.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        if (result != null) {
            intent.putExtra(EXTRA, result);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String storedLocation() {
        return app.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", 0).getString("key_user_location", null);
    }

    @Test
    public void resultStoresFirstFixAndAppendsEveryFix() throws Exception {
        LocationResult result = LocationResult.create(Arrays.asList(fix(12.5, 77.25), fix(13.0, 78.0)));
        broadcast("com.caltalio.krishidiary.PROCESS_UPDATES", result);
        // From two fixes, only the first is kept in preferences, as "lat,lng"; the next broadcast
        // overwrites it with its own first fix.
        assertEquals("12.5,77.25", storedLocation());
        broadcast("com.caltalio.krishidiary.PROCESS_UPDATES", LocationResult.create(Arrays.asList(fix(14.0, 79.5))));
        assertEquals("14.0,79.5", storedLocation());
        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "Locations").toPath());
        // One line per fix over both broadcasts gives 2 + 1 = 3 lines, each starting with
        // latitude, longitude, 0.0 and the time.
        assertEquals(3, lines.size());
        assertEquals(Arrays.asList("12.5", "77.25", "0.0", "1000"), Arrays.asList(lines.get(0).split(",")).subList(0, 4));
        assertEquals("13.0,78.0", lines.get(1).substring(0, 9));
    }

    @Test
    public void otherActionOrNoResultIsIgnored() {
        // A broadcast with another action, or the right action with no result, must neither store
        // a location nor create the file.
        broadcast("com.caltalio.krishidiary.OTHER", LocationResult.create(Arrays.asList(fix(12.5, 77.25))));
        broadcast("com.caltalio.krishidiary.PROCESS_UPDATES", null);
        assertNull(storedLocation());
        assertFalse(new File(app.getFilesDir(), "Locations").exists());
    }
}
