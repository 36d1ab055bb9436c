/*
 * Drives SplashActivity under Robolectric to check the location-consent dialog, each branch of the
 * permission result, which farm is handed to MainActivity, and the session row written on logout.
 * Setup, teardown and the dialog and intent helpers come from an AccountFlowTest instance held in
 * env, so each test starts from that class's fresh state.
 */
package com.caltalio.krishidiary.account;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.caltalio.krishidiary.account.AccountFlowTest.clickDialog;
import static com.caltalio.krishidiary.account.AccountFlowTest.nextIntent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.LanguageActivity;
import com.caltalio.krishidiary.activities.SplashActivity;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.main.UserPrefs;

/**
 * The splash screen's location consent, permission results, selected farm and logout path (StartAppTest and
 * PushTest cover the first farm and the notification ACTION, AccountFlowTest the add-default-farm case).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * FINE is the only permission checked by name, as the first entry of the request. The result
     * arrays below pass it along with two more entries.
     */
    static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    final AccountFlowTest env = new AccountFlowTest();
    Application app;

    @Before
    public void setUp() throws Exception {
        env.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        env.tearDown();
    }

    /**
     * Advances the main looper's clock by 800 ms, so work posted with a delay up to that time runs
     * before the next started intent is read.
     */
    static void idle750() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void consentLeadsToPermissionRequestAndEachResultIsHandled() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        clickDialog(app.getString(R.string.label_location_consent), BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Every later onRequestPermissionsResult call passes this same 99 back, so the activity
        // sees each result as the answer to its own request.
        assertEquals(99, request.requestCode);
        assertEquals(FINE, request.requestedPermissions[0]);
        int[] denied = {PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED};
        // With the rationale flag true, a denial should bring the rationale message whose OK asks
        // again. assertNotSame then shows that a second request was recorded.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        splash.onRequestPermissionsResult(99, request.requestedPermissions, denied);
        clickDialog(app.getString(R.string.rationale_location_required_message), BUTTON_POSITIVE);
        assertNotSame(request, shadowOf(splash).getLastRequestedPermission());
        assertEquals(99, shadowOf(splash).getLastRequestedPermission().requestCode);

        // With the rationale flag false, the OK on the other dialog instead opens the app's
        // details page in system settings, checked by action and package: URI.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, false);
        splash.onRequestPermissionsResult(99, request.requestedPermissions, denied);
        clickDialog(app.getString(R.string.rationale_location_required), BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Granting only the first result is enough to move on: after idling, the next started
        // activity is LanguageActivity.
        splash.onRequestPermissionsResult(99, request.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED});
        idle750();
        nextIntent(LanguageActivity.class);

        splash.onRequestPermissionsResult(99, request.requestedPermissions, denied);
        // A denial followed by the negative button ends the flow by finishing the splash.
        clickDialog(app.getString(R.string.rationale_location_required), BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void selectedFarmIsPassedToMainRatherThanTheFirst() throws Exception {
        // All three permissions are granted up front, so the test does not answer any permission
        // dialog.
        shadowOf(app).grantPermissions(FINE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        for (String id : new String[] {"f1", "f2"}) {
            Farm farm = new Farm();
            farm.setId(id);
            farm.setName(id);
            farm.setCrop("Wheat");
            DiaryDatabase.getInstance(app).farmDao().insert(farm);
        }
        // f2 is inserted second and marked selected, so the assertion can tell the selected farm
        // apart from the first one.
        UserPrefs.setSelectedFarmId(app, "f2");
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle750();
        assertEquals("f2", ((Farm) nextIntent(MainActivity.class).getSerializableExtra("farm")).getId());
    }

    @Test
    public void logoutStartsAFreshSessionForLaterEvents() throws Exception {
        // SessionInfo is emptied first, so the latest id can only come from a session written
        // during this launch.
        DiaryDatabase.getInstance(app).sessionInfoDao().deleteAll();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra("LogoutUser", true)).setup().get();
        // The tracker's in-memory session id must equal the newest stored id, which shows that the
        // LogoutUser launch stored a new session row.
        assertEquals(splash.sessionTracker.session.getId(), (long) DiaryDatabase.getInstance(app).sessionInfoDao().findLatestSessionId());
    }
}
