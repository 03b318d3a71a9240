/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * takes the title, body and image URL from the notification payload, or from the data map when
 * there is none, and stores them in instance fields. A MyDownloader task copies those fields and
 * fetches any image on a background thread. Back on the main thread it hands the bitmap to
 * showNotification, which posts a notification that opens MainPage and uses a channel on Android O
 * and later.
 */
package com.obdalia.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obdalia.R;
import com.obdalia.activity.MainPage;
import com.obdalia.utils.Constants;
import com.obdalia.utils.MyApplication;
import com.obdalia.utils.SharedPreference;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    Map<String, String> mapData;
    String type = "", title = "", body = "", image = "", post_id = "";
    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(Constants.TAG, remoteMessage.toString());

        mapData = remoteMessage.getData();

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
            Uri imageUrl = remoteMessage.getNotification().getImageUrl();
            // getImageUrl() is null when there is no image; mapping it to "" keeps image non-null,
            // so the later check still passes and the download is skipped.
            image = imageUrl != null ? imageUrl.toString() : "";
            Log.d(Constants.TAG, title + "\n" + body + "\n" + image);
        } else if (mapData != null) {
            // A missing title or body yields null, and the check below then posts no
            // notification. The image is optional: without one it is "", as above.
            title = mapData.get("title");
            body = mapData.get("body");
            image = mapData.containsKey("image") ? mapData.get("image") : "";
            post_id = mapData.get("post_id");
            Log.d(Constants.TAG, post_id + " " + title + "\n" + body + "\n" + image);
        }

        // All three must be non-null. These are instance fields, so they hold whatever the last
        // assignment left; MyDownloader keeps its own copies for a later message.
        if (title != null && body != null && image != null) {
            // No arguments are passed; doInBackground reads the task's copy of the image.
            new MyDownloader().execute();
        }
    }

    /**
     * If MainPage is already in the task, CLEAR_TOP with SINGLE_TOP finishes the activities above
     * it and delivers the intent to that instance through onNewIntent, instead of creating a new
     * one.
     */
    private Intent getNotificationIntent() {
        Intent intent = new Intent(this, MainPage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    private void showNotification(@Nullable Bitmap bitmap, String title, String body) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Random r = new Random();
        // A random value from 0 to 999, used as both the notification ID and the PendingIntent
        // request code; two messages that draw the same number share one slot, and the later
        // replaces the earlier.
        int notificationId = r.nextInt(1000);
        // The request code keeps the PendingIntents of different notifications apart;
        // FLAG_ONE_SHOT lets this one fire once.
        PendingIntent pi = PendingIntent.getActivity(this, notificationId, getNotificationIntent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // All notifications share channel ID "0"; recreating an existing channel updates its
            // name and description, so the channel's visible name follows the latest message
            // title.
            NotificationChannel notificationChannel = new NotificationChannel("0", title, importance);
            notificationChannel.setDescription(body);
            notificationChannel.enableVibration(true);
            manager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannel.getId());
            builder.setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_notifications) // required
                    .setContentText(body)
                    .setSound(defaultSoundUri)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(ContextCompat.getColor(this, R.color.trans))
                    .setAutoCancel(true)  // clear notification after click
                    .setOngoing(true)
                    .setContentIntent(pi);

            // bitmap is null when there was no image or decoding failed, and the notification then
            // shows text only.
            if (bitmap != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
            }

            Notification notification = builder.build();
            manager.notify(notificationId, notification);
        } else {
            // Before Android O there are no channels, so this builder takes no channel ID.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this, R.color.trans))
                    .setSound(defaultSoundUri)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setOngoing(true)
                    .setContentIntent(pi)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));


            if (bitmap != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
            }

            manager.notify(notificationId, notificationBuilder.build());
        }

    }

    /**
     * doInBackground runs off the main thread; onPostExecute runs on the main thread, where the
     * notification is posted.
     */
    private class MyDownloader extends AsyncTask<String, Void, Bitmap> {

        /**
         * Set when the task is constructed in onMessageReceived, before any background work
         * starts.
         */
        private final String title = MyFirebaseMessagingService.this.title, body = MyFirebaseMessagingService.this.body,
                image = MyFirebaseMessagingService.this.image;

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // An empty URL skips the network and returns null.
            if (!image.isEmpty()) {
                bitmap = getBitmapfromUrl(image);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            showNotification(result, title, body);
        }

        /**
         * decodeStream yields null for data it cannot decode, while any exception, such as a
         * malformed URL or an I/O error, falls back to the bundled web_icon drawable.
         */
        private Bitmap getBitmapfromUrl(String imageUrl) {
            Bitmap bitmap;
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // try-with-resources closes the stream first, and the finally block then
                // disconnects, even if decoding throws.
                try (InputStream inpStream = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inpStream);
                } finally {
                    connection.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.web_icon);
            }
            return bitmap;
        }
    }
}
