/*
 * Drives FirebaseNotificationService with push payloads built from string pairs and checks the
 * notification it posts, then follows that notification into SplashActivity and MainActivity to
 * inspect the NotificationDialog it opens. Each test starts from a database holding one farm and a
 * local AppServer, whose address reaches the app through the NetworkCalls.SERVER_PROPERTY system
 * property; both are torn down after the test. The login flag and user id in shared preferences
 * decide whether a message is shown and whether a new token is posted. Notifications are read back
 * through the shadow of NotificationManager under id 1.
 */
package com.caltalio.krishidiary.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.dialog.NotificationDialog;
import app.network.NetworkCalls;
import appserver.AppServer;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.activities.SplashActivity;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.models.NotificationObject;
import com.caltalio.krishidiary.services.FirebaseNotificationService;
import com.google.firebase.messaging.RemoteMessage;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

/** Push messages shown as notifications, the token, and the notification dialog they open. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Bytes served by the local image server in the image test, decoded once with flags 0, which
     * is Base64.DEFAULT.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // Clearing the singleton makes getInstance build a database for this test's application,
        // so the farm insert below lands in it.
        DiaryDatabase.INSTANCE = null;
        Farm farm = new Farm();
        farm.setId("farm-1");
        farm.setName("North field");
        farm.setCrop("Onion");
        DiaryDatabase.getInstance(app).farmDao().insert(farm);
        // Port 0 lets the server pick a free port; start() returns that port, and the property
        // points the app's network calls at it.
        server = new AppServer(0, "stubs/server/weather.csv");
        System.setProperty(NetworkCalls.SERVER_PROPERTY, "http://127.0.0.1:" + server.start());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(NetworkCalls.SERVER_PROPERTY);
        // The database is closed and the singleton cleared so the next test does not reuse a
        // handle tied to this test's application.
        if (DiaryDatabase.INSTANCE != null) {
            DiaryDatabase.INSTANCE.close();
            DiaryDatabase.INSTANCE = null;
        }
    }

    /**
     * Writes the logged-in flag read by the service, plus user id 7, which the token test expects
     * to find in the server's request body.
     */
    private void logIn(boolean loggedIn) {
        app.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", Context.MODE_PRIVATE).edit()
                .putBoolean("key_user_logged_in", loggedIn).putLong("key_user_id", 7).apply();
    }

    /**
     * Builds a data-only RemoteMessage from alternating keys and values:
     * ("title","T","message","M") puts title=T and message=M, and an odd count throws on the last
     * key. A new service is created for each call, and callers read the notification right after,
     * so they rely on it being posted before this returns.
     */
    private static FirebaseNotificationService deliver(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        FirebaseNotificationService service = Robolectric.buildService(FirebaseNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    /**
     * Returns the notification posted with id 1, or null when none was; every message type is read
     * back from that one id.
     */
    private Notification shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /**
     * Depth-first search that returns the first view of the given type, the starting view
     * included, or null when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * setup() runs create, start and resume; idling the main looper then runs work the activity
     * posted, so main.dialog is set before callers read it.
     */
    private MainActivity openMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void textMessageShowsBigTextWithTime() {
        logIn(true);
        // The tags are dropped from the message and the time stamp is appended in 12-hour form:
        // 2021-01-05 22:30:00 becomes 05 Jan 2021 10:30 PM in the big text.
        deliver("title", "Rain alert", "message", "Heavy rain <b>tonight</b>", "msg_type", "text",
                "time_stamp", "2021-01-05 22:30:00");
        Notification notification = shown();
        assertEquals("Rain alert", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Heavy rain tonight 05 Jan 2021 10:30 PM",
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void imageMessageOpensSplashThenMainWithThePicture() throws Exception {
        // Binding port 0 on the loopback address picks a free port; the handler answers /pic.png
        // with the PNG bytes and their exact length.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        images.start();
        logIn(true);
        try {
            deliver("title", "New seed", "message", "See the seed", "msg_type", "image", "time_stamp",
                    "2021-01-05 09:05:00", "img_link", "http://127.0.0.1:" + images.getAddress().getPort() + "/pic.png");
        } finally {
            images.stop(0);
        }
        // The download lands in the app's external pictures directory as image.png; a non-zero
        // length shows the bytes arrived.
        File image = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.png");
        assertTrue(image.length() > 0);
        Notification notification = shown();
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));

        // Tapping the notification starts the splash, which passes the message on to the main screen.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // The pending intent may carry a back stack, and the last saved intent is the one started
        // on top; here it targets the splash.
        Intent tapped = stack[stack.length - 1];
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        // Advancing the clock 800 ms lets the splash's delayed step run and start MainActivity,
        // whose intent is then taken from the splash's shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        MainActivity main = openMain(shadowOf(splash).getNextStartedActivity());
        NotificationDialog dialog = (NotificationDialog) main.dialog;
        assertEquals("New seed", dialog.headerText.getText().toString());
        // The dialog uses a shorter form without the year: 09:05 becomes 05 Jan 09:05AM.
        assertEquals("05 Jan 09:05AM", dialog.dateTimeText.getText().toString());
        assertNotNull(dialog.imageView.getDrawable());
    }

    @Test
    public void videoMessagePlaysTheVideoAndLinksToYouTube() {
        logIn(true);
        // Only the video id is kept: the watch URL's v parameter, abc123, is what getVideoLink
        // returns below.
        deliver("title", "Pruning", "message", "Watch", "msg_type", "video", "time_stamp", "2021-01-05 09:05:00",
                "vid_link", "https://www.youtube.com/watch?v=abc123");
        Notification notification = shown();
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        NotificationObject action = stack[stack.length - 1].getParcelableExtra("ACTION");
        assertEquals("abc123", action.getVideoLink());

        // The ACTION parcel is put straight on a MainActivity intent, skipping the splash path the
        // image test covers.
        MainActivity main = openMain(new Intent(app, MainActivity.class).putExtra("ACTION", action));
        NotificationDialog dialog = (NotificationDialog) main.dialog;
        // For a video the subscribe link is shown and the image view is hidden.
        assertEquals(View.VISIBLE, dialog.subscribeText.getVisibility());
        assertEquals(View.GONE, dialog.imageView.getVisibility());
        // The player starts once the network is reported up; its page then reports ready through
        // the bridge, and the listener loads the video.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The player's WebView is found inside the player view, and the object registered on it
        // under the name YouTubePlayerBridge is called as the page script would call it.
        WebView player = find(dialog.youTubePlayerView, WebView.class);
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(player).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        // The last loaded URL doubles as the assertion message, so a failure shows what was loaded
        // instead.
        assertTrue(shadowOf(player).getLastLoadedUrl(), shadowOf(player).getLastLoadedUrl().contains("abc123"));

        // Tapping subscribe starts a view intent whose data is the full watch URL rebuilt from the
        // id.
        dialog.subscribeText.performClick();
        assertEquals("https://www.youtube.com/watch?v=abc123",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void messagesForNoUserOrWithoutTimeShowNothing() {
        // A logged-out user gets no notification; a logged-in user also gets none when time_stamp
        // is empty.
        logIn(false);
        deliver("title", "T", "message", "M", "msg_type", "text", "time_stamp", "2021-01-05 09:05:00");
        assertNull(shown());
        logIn(true);
        deliver("title", "T", "message", "M", "msg_type", "text", "time_stamp", "");
        assertNull(shown());
    }

    @Test
    public void newTokenIsStoredAndSentOnlyForLoggedInUser() throws Exception {
        // The first token arrives while logged out and must never be sent; the second, after
        // logIn, is stored under key_fcm_token and posted.
        FirebaseNotificationService service = Robolectric.buildService(FirebaseNotificationService.class).create().get();
        service.onNewToken("token-out");
        logIn(true);
        service.onNewToken("token-in");
        assertEquals("token-in", app.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", 0)
                .getString("key_fcm_token", null));
        // The post runs off the test thread, so the loop polls the server log for up to 300 rounds
        // of a 10 ms idle plus a 10 ms sleep, about 6 s, reading it while holding the server's
        // monitor.
        String log = "";
        for (int i = 0; i < 300 && !log.contains("token-in"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            synchronized (server) {
                log = server.log.toString();
            }
        }
        // The request went to /users/fcm_device/ carrying user id 7 from logIn, and the token
        // given while logged out never reached the server.
        assertTrue(log, log.contains("/users/fcm_device/") && log.contains("\"user_id\":7") && log.contains("token-in"));
        assertTrue(log, !log.contains("token-out"));
    }
}
