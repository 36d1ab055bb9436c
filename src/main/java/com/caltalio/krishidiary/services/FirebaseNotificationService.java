/*
 * Turns Firebase data messages into system notifications while a user is logged in, and keeps the
 * device's messaging token stored and registered with the server. onMessageReceived reads the
 * message fields and, for a video, reduces its link to an id. It formats the timestamp and passes
 * a NotificationObject to showNotification. showNotification builds the notification, downloading
 * any picture and saving it to a local file, and attaches the object to an intent that opens
 * SplashActivity. onNewToken writes the token to the same preferences file that the location
 * receiver writes to.
 */
package com.caltalio.krishidiary.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;

import app.main.UserPrefs;
import app.network.NetworkCalls;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.SplashActivity;
import com.caltalio.krishidiary.data.models.NotificationObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import common.util.AppUtils;
import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

/**
 * The {@link FirebaseNotificationService} is responsible for receiving and
 * handling all the Firebase Push-Notification
 */
public class FirebaseNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Notification-only messages carry no data map and are ignored here, as are all messages
        // while no user is logged in.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            if (UserPrefs.isUserLoggedIn(this)) {
                try {
                    String message = data.get("message");
                    String title = data.get("title");
                    String msg_type = data.get("msg_type");
                    // Both links start empty, so a plain text message passes empty strings rather
                    // than nulls to the NotificationObject.
                    String img_link = "";
                    String vid_link = "";

                    // Objects.equals tolerates a missing msg_type, which then matches neither
                    // media case.
                    if (Objects.equals(msg_type, "image")) {
                        img_link = data.get("img_link");
                    } else if (Objects.equals(msg_type, "video")) {
                        vid_link = data.get("vid_link");
                        if (vid_link != null) {
                            // Keeps only the text after "?v=", e.g. "x?v=abc123" gives "abc123"; a
                            // short link without it, e.g. "https://youtu.be/abc123", gives its last
                            // path part.
                            vid_link = vid_link.contains("?v=") ? vid_link.split("\\?v=")[1] : Uri.parse(vid_link).getLastPathSegment();
                        }
                        // A video also carries an image link, used as its preview picture; a
                        // missing one leads to the play icon in showNotification.
                        img_link = data.get("img_link");
                    }
                    String time = data.get("time_stamp");
                    // A message whose time_stamp is an empty string shows no notification.
                    if (!Objects.equals(time, "")) {
                        Date date = AppUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss");
                        // The time is shown as e.g. "05 Jan 2021 10:30 PM"; the notification dialog reads
                        // its parts by position.
                        NotificationObject notificationObject = new NotificationObject(message, title, AppUtils.formatDate(date.getTime(), "dd MMM yyyy hh:mm a"), msg_type, img_link, vid_link);
                        showNotification(notificationObject);
                    }
                } catch (Exception e) {
                    // Any failure while reading, parsing or showing the message is only printed,
                    // and that message is dropped.
                    e.printStackTrace();
                }
            }
        }
    }

    // Receives a newly generated FCM token.
    @Override
    public void onNewToken(String fcmToken) {
        Timber.v("FIREBASENS: %s", "onNewToken: " + fcmToken);

        //Save generated FCM token to shared Preferences.
        SharedPreferences sharedpreferences = getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("key_fcm_token", fcmToken);
        editor.apply();

        if (UserPrefs.isUserLoggedIn(this)) {
            // -1 marks that no user id is stored, so the token is only sent once an id exists.
            if (UserPrefs.getUserId(this) != -1L)
                NetworkCalls.registerFcmDevice(fcmToken, UserPrefs.getUserId(this));
        }
    }

    /**
     * Shows the push-notification when new notification is received.
     *
     * @param notificationObject The notification object containing the information
     *                           to be displayed in the notification.
     */
    public final void showNotification(NotificationObject notificationObject) {
        // The channel id here must match the one given to setChannelId and the channel created
        // before notify.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_ID");

        Timber.v("FIREBASENS: %s", "showNotification: " + notificationObject.getMessageType());
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);

        // Drawing the drawable onto a canvas turns drawables that are not bitmaps, such as vector
        // or adaptive icons, into a bitmap; decodeResource handles only bitmap resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_custom_launcher);
            if (drawable != null) {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                notificationBuilder.setLargeIcon(bitmap);
            }
        } else {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_custom_launcher);
            notificationBuilder.setLargeIcon(icon);
        }

        notificationBuilder.setSmallIcon(R.mipmap.ic_custom_launcher);

        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        notificationBuilder.setChannelId("CHANNEL_ID");

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationBuilder.setContentTitle(notificationObject.getTitle());

        notificationBuilder.setContentText(notificationObject.getMessage());
        // Both media types get a big-picture layout, and every other type gets expandable text.
        if (notificationObject.getMessageType().equalsIgnoreCase("image") ||
                notificationObject.getMessageType().equalsIgnoreCase("video")) {
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Every picture is written to the same image.png, so each new media notification
            // replaces the file saved by the one before.
            String path = new File((dir != null ? dir.getAbsolutePath() : null) + "/image.png").getAbsolutePath();
            Bitmap bitmap = null;
            // that string that is the link to the image
            if (notificationObject.getImageLink() != null && !notificationObject.getImageLink().equals("")) {
                String linkToImage = notificationObject.getImageLink();

                try {
                    // create the httpurlconnection and set the desire elements
                    URL someUrl = new URL(linkToImage);
                    // The picture is fetched synchronously, so the notification is shown only
                    // after the download finishes or fails; on an IOException the bitmap stays
                    // null.
                    HttpURLConnection connection = (HttpURLConnection) someUrl.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // and finally create the bitmap with the factory decode input
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.play_icon);
            }
            // The remote link is replaced by the local file path before the object is put into the
            // intent, so the opened activity reads the saved copy.
            notificationObject.setImageLink(path);
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            // Passing null hides the large icon while the notification is expanded, leaving room
            // for the picture.
            bigPictureStyle.bigLargeIcon(null);
            notificationBuilder.setStyle(bigPictureStyle);

            try (FileOutputStream out = new FileOutputStream(path)) {
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // The message is read as HTML, so tags in it are rendered, and the formatted time
            // follows it after a space, e.g. "Rain expected 05 Jan 2021 10:30 PM".
            bigTextStyle.bigText(Html.fromHtml(notificationObject.getMessage() + " " + notificationObject.getTime()));
            notificationBuilder.setStyle(bigTextStyle);
        }

        // SplashActivity receives the whole notification object under the ACTION extra.
        intent.putExtra("ACTION", notificationObject);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(intent);


        // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent that still exists gets the
        // newest extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);
        // Tapping the notification opens the app and removes the notification.
        notificationBuilder.setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        Notification generatedNotification = notificationBuilder.build();
        // From Android O a notification is shown only on an existing channel; creating an existing
        // channel again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("CHANNEL_ID",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // Every notification uses id 1, so a new one replaces the one currently shown.
        notificationManager.notify(1, generatedNotification);

    }
}
