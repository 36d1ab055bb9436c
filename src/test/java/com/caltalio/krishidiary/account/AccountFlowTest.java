package com.caltalio.krishidiary.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.StartAppTest;
import com.caltalio.krishidiary.activities.AddDefaultFarmActivity;
import com.caltalio.krishidiary.activities.AddUserActivity;
import com.caltalio.krishidiary.activities.LanguageActivity;
import com.caltalio.krishidiary.activities.SplashActivity;
import com.caltalio.krishidiary.activities.VerifyActivity;
import com.caltalio.krishidiary.customviews.OTPEditText;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.dialog.OnboardDialog;
import app.network.FarmSyncManager;
import app.network.SessionTracker;
import app.ui.listeners.SignUpCallback;
import appserver.AppServer;

/** Language, sign-up, OTP verification and analytics, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    static final String PHONE = "9876543210";
    AppServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AppServer(0, "stubs/server/weather.csv");
        System.setProperty("krishidiary.server", "http://127.0.0.1:" + server.start());
        // MyApplication opened the database and started a session; a database left by another test class is replaced
        DiaryDatabase.INSTANCE.close();
        DiaryDatabase.INSTANCE = null;
        new SessionTracker(app).startSession();
        FarmSyncManager.instance = null;
        FirebaseAnalytics.loggedEvents.clear();
        initFirebase();
    }

    /**
     * What manifest merging and Play services give a device: the Firebase component registrars, a registered
     * installation and an issued device token ("tok"), so the instance-id call answers without leaving the machine.
     */
    void initFirebase() throws Exception {
        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = app.getPackageName();
        discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
        discovery.metaData = new Bundle();
        for (String r : new String[] {"iid.Registrar", "installations.FirebaseInstallationsRegistrar"}) {
            discovery.metaData.putString("com.google.firebase.components:com.google.firebase." + r, "com.google.firebase.components.ComponentRegistrar");
        }
        shadowOf(app.getPackageManager()).addOrUpdateService(discovery);
        new File(ContextCompat.getNoBackupFilesDir(app), "com.google.android.gms.appid-no-backup").createNewFile();
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|1|*", new JSONObject().put("token", "tok")
                .put("appVersion", "" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode)
                .put("timestamp", System.currentTimeMillis()).toString()).commit();
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp firebase = FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                .setApiKey("AIza00000000000000000000000000000000000").setProjectId("p").build());
        // an installation already registered, so Firebase makes no call of its own to Google's servers
        Files.write(new File(app.getFilesDir(), "PersistedInstallation." + firebase.getPersistenceKey() + ".json").toPath(),
                new JSONObject().put("Fid", "fid").put("Status", 3).put("AuthToken", "a").put("RefreshToken", "r")
                        .put("TokenCreationEpochInSecs", System.currentTimeMillis() / 1000).put("ExpiresInSecs", 86400).toString().getBytes());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("krishidiary.server");
        DiaryDatabase.INSTANCE.close();
        DiaryDatabase.INSTANCE = null;
        Locale.setDefault(Locale.US);
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper until done holds, for at most about three seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }

    static Intent nextIntent(Class<? extends Activity> expected) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static <T extends Activity> T next(Class<T> expected) throws Exception {
        return Robolectric.buildActivity(expected, nextIntent(expected)).setup().windowFocusChanged(true).get();
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    static void awaitShown(Activity activity, String text) throws Exception {
        await(() -> hasText(activity.getWindow().getDecorView(), text));
    }

    /** Waits for a new dialog showing the text and clicks one of its buttons. */
    static void clickDialog(String text, int button) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean logged(String line) {
        synchronized (server) {
            return server.log.toString().contains(line);
        }
    }

    SharedPreferences user() {
        return app.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", 0);
    }

    static void fill(AddUserActivity addUser, String name, String phone) {
        addUser.nameField.setText(name);
        addUser.phoneField.setText(phone);
        addUser.findViewById(R.id.btn_submit).performClick();
    }

    static VerifyActivity signUp(AddUserActivity addUser, String phone) throws Exception {
        addUser.privacyCheckBox.setChecked(true);
        fill(addUser, "Ravi", phone);
        return next(VerifyActivity.class);
    }

    static void enter(VerifyActivity verify, String code) {
        for (int i = 0; i < 4; i++) verify.otpDigits[i].setText(code.substring(i, i + 1));
        verify.verifyButton.performClick();
    }

    @Test
    public void newUserSignsUpVerifiesAndReachesAddDefaultFarm() throws Exception {
        Activity language = StartAppTest.launch();
        language.findViewById(R.id.hindi).performClick();
        language.findViewById(R.id.confirm_btn).performClick();
        AddUserActivity addUser = next(AddUserActivity.class);
        assertEquals("कृषि डायरी", addUser.getTitle().toString()); // the chosen language carries on
        VerifyActivity verify = signUp(addUser, PHONE);
        assertEquals("Ravi", user().getString("key_user_name", null));
        assertEquals(PHONE, user().getString("key_user_phone", null));
        enter(verify, server.codeFor(PHONE));
        Intent splash = nextIntent(SplashActivity.class);
        assertFalse(splash.getBooleanExtra("launch", true));
        assertTrue(user().getBoolean("key_user_logged_in", false));
        assertEquals(1, user().getLong("key_user_id", -1));
        assertTrue(logged("GET /appdata/get_farm/1/"));
        await(() -> logged("POST /users/fcm_device/ {\"user_id\":1,\"token\":\"tok\"}"));
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        await(() -> logged("GET /users/settings/1/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        AddDefaultFarmActivity addFarm = next(AddDefaultFarmActivity.class);
        // the settings reply's links (stubs/server/video_links.csv) are stored by slot, and the onboarding
        // video plays the one for the app's language: Hindi reads slot 3
        await(() -> "https://video.example/krishidiary/server/mr/0".equals(user().getString("key_video_link:0", null)));
        OnboardDialog onboard = new OnboardDialog();
        onboard.show(addFarm.getSupportFragmentManager(), "OnboardDialog");
        addFarm.getSupportFragmentManager().executePendingTransactions();
        onboard.getView().findViewById(R.id.ib_video).performClick();
        assertEquals("https://video.example/krishidiary/server/en/1", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void languageTapRelabelsScreenAndConfirmNeedsAChoice() throws Exception {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        language.confirmButton.performClick();
        assertEquals(app.getString(R.string.toast_select_language), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        Set<String> headings = new HashSet<>();
        for (View image : new View[] {language.englishImage, language.hindiImage, language.punjabiImage,
                language.marathiImage, language.teluguImage, language.tamilImage}) {
            image.performClick();
            Configuration configuration = new Configuration();
            configuration.setLocale(new Locale((String) image.getTag()));
            Context localized = app.createConfigurationContext(configuration);
            assertEquals(localized.getString(R.string.app_name), language.getTitle().toString());
            assertEquals(localized.getString(R.string.select_language), language.titleView.getText().toString());
            assertEquals(localized.getString(R.string.confirm_language), language.confirmButton.getText().toString());
            headings.add(language.titleView.getText().toString());
        }
        assertEquals(6, headings.size());
    }

    @Test
    public void signUpChecksEachFieldThePrivacyBoxAndTheNetwork() throws Exception {
        AddUserActivity addUser = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        Object[][] cases = {{"", "", addUser.nameField, R.string.error_enter_name},
                {" R ", "", addUser.nameField, R.string.error_enter_valid_name},
                {"Ravi", "", addUser.phoneField, R.string.error_enter_number},
                {"Ravi", "98765", addUser.phoneField, R.string.error_enter_valid_number}};
        for (Object[] c : cases) {
            fill(addUser, (String) c[0], (String) c[1]);
            assertEquals(app.getString((Integer) c[3]), String.valueOf(((EditText) c[2]).getError()));
        }
        fill(addUser, "Ravi", PHONE);
        assertEquals(app.getString(R.string.agree_privacy_policy), ShadowToast.getTextOfLatestToast());
        addUser.privacyCheckBox.setChecked(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fill(addUser, "Ravi", PHONE);
        awaitShown(addUser, app.getString(R.string.toast_no_internet));
        assertTrue(server.log.isEmpty());
    }

    @Test
    public void signUpOfRegisteredPhoneLogsInAndOtherFailuresShowServerMessage() throws Exception {
        signUp(Robolectric.buildActivity(AddUserActivity.class).setup().get(), PHONE);
        AddUserActivity again = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        VerifyActivity verify = signUp(again, PHONE);
        assertTrue(logged("POST /users/login/ {\"phone\":\"" + PHONE + "\"}"));
        assertEquals(PHONE, verify.getIntent().getStringExtra("phone"));
        new SignUpCallback(again, PHONE, "Ravi").onNext(new JSONObject("{\"status\":false,\"message\":\"Server busy\"}"));
        awaitShown(again, "Server busy");
    }

    @Test
    public void verifyMovesBetweenDigitBoxesRefusesWrongCodeAndResends() throws Exception {
        VerifyActivity verify = signUp(Robolectric.buildActivity(AddUserActivity.class).setup().get(), PHONE);
        OTPEditText[] digits = verify.otpDigits;
        digits[0].requestFocus();
        for (int i = 0; i < 3; i++) digits[i].setText("123".substring(i, i + 1));
        assertTrue(digits[3].hasFocus());
        // a digit typed into a filled box goes into the next box only, on key-down
        digits[0].requestFocus();
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7));
        assertEquals("7", digits[1].getText().toString());
        assertEquals("", digits[3].getText().toString());
        assertTrue(digits[2].hasFocus());
        // delete in an empty box clears the box before it only
        digits[1].setText("");
        digits[2].setText("");
        digits[3].requestFocus();
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("1", digits[0].getText().toString());
        assertTrue(digits[1].hasFocus());
        // the keyboard's delete reaches the boxes as DEL key events
        digits[1].onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", digits[0].getText().toString());
        assertTrue(digits[0].hasFocus());
        String code = server.codeFor(PHONE);
        enter(verify, code.substring(0, 3) + (char) ('0' + (code.charAt(3) - '0' + 1) % 10));
        verify.onBackPressed();
        assertEquals(app.getString(R.string.toast_please_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        awaitShown(verify, "Invalid OTP");
        assertFalse(verify.resendView.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(verify.resendView.isEnabled());
        verify.resendView.performClick();
        awaitShown(verify, app.getString(R.string.toast_otp_resent));
        assertTrue(logged("POST /users/login/"));
        assertFalse(verify.resendView.isEnabled());
        assertEquals(app.getString(R.string.otp_retry_in), verify.resendView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(verify.resendView.isEnabled());
    }

    @Test
    public void failedSyncAfterVerifyOffersRetryAndSkip() throws Exception {
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class,
                new Intent(app, VerifyActivity.class).putExtra("phone", PHONE)).setup().get();
        verify.pullFarmData(); // no stored user: the server refuses the pull
        clickDialog(app.getString(R.string.sync_failed), DialogInterface.BUTTON_POSITIVE);
        clickDialog(app.getString(R.string.sync_failed), DialogInterface.BUTTON_NEGATIVE);
        synchronized (server) {
            assertEquals(2, server.log.stream().filter(l -> l.contains("get_farm/-1/")).count());
        }
        nextIntent(SplashActivity.class);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void analyticsEventsCarryLanguageSessionAndStoredUser() throws Exception {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        language.tamilImage.performClick();
        language.confirmButton.performClick();
        FirebaseAnalytics.Event event = FirebaseAnalytics.loggedEvents.get(FirebaseAnalytics.loggedEvents.size() - 1);
        assertEquals("choose_language", event.name);
        assertEquals("ta", event.params.getString("Language"));
        assertEquals((long) DiaryDatabase.getInstance(app).sessionInfoDao().findLatestSessionId(), event.params.getLong("session_id"));
        assertFalse(event.params.containsKey("user_id"));
        user().edit().putLong("key_user_id", 7).commit();
        language.confirmButton.performClick();
        event = FirebaseAnalytics.loggedEvents.get(FirebaseAnalytics.loggedEvents.size() - 1);
        assertEquals(7, event.params.getLong("user_id"));
        DiaryDatabase.getInstance(app).sessionInfoDao().deleteAll();          // as logout leaves it
        language.confirmButton.performClick();
        event = FirebaseAnalytics.loggedEvents.get(FirebaseAnalytics.loggedEvents.size() - 1);
        assertFalse(event.params.containsKey("session_id"));
    }
}
