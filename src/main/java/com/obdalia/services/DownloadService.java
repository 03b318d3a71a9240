/*
 * An IntentService that downloads one file per intent on its single worker thread, handling queued
 * intents one after another. onHandleIntent copies the intent's FILE_URL, FILE_NAME and
 * DOWNLOAD_ID into static fields and calls startDownload. That call posts a notification, streams
 * the HTTP body into a file under Constants.myAppDir and reports progress through
 * SharedPreference, the notification and local broadcasts. Afterwards it records state 1 or 2
 * through DbHelper, closes out the notification and calls publishResults for the final broadcast
 * and a Toast.
 */
package com.obdalia.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obdalia.R;
import com.obdalia.activity.AllListActivity;
import com.obdalia.db.DbHelper;
import com.obdalia.utils.Constants;
import com.obdalia.utils.MyApplication;
import com.obdalia.utils.SharedPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

    /**
     * App-wide preference store, where the byte count of each download is kept under
     * "DOWNLOADS_BYTES_" plus its id.
     */
    private SharedPreference sharedPreference = MyApplication.getAppSharedPreference();

    /**
     * Static fields are overwritten by every intent. The broadcasts read them, so they describe
     * whichever download is current.
     */
    private static String FILE_URL, FILE_NAME, DOWNLOADING_RESULT = "", DOWNLOAD_ID;
    /**
     * notificationId is DOWNLOAD_ID parsed as an int, and it serves as both the notification id
     * and the channel id.
     */
    private Integer DOWNLOADING_PROGRESS = 0, notificationId;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    private Boolean isCancelled = false;

    private Context context;
    private DbHelper dbHelper;

    public DownloadService() {
        // Names the worker thread that runs onHandleIntent.
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A new DbHelper is made for each intent, since the worker handles intents one at a time.
        context = getApplicationContext();
        dbHelper = new DbHelper(this);

        FILE_URL = intent.getStringExtra("FILE_URL");
        FILE_NAME = intent.getStringExtra("FILE_NAME");
        DOWNLOAD_ID = intent.getStringExtra("DOWNLOAD_ID");

        // Throws NumberFormatException if DOWNLOAD_ID is missing or not numeric, before any
        // notification is shown.
        notificationId = Integer.valueOf(DOWNLOAD_ID);

        // Blocks the worker thread until the download ends. showDownloadNotification inside it
        // sets mBuilder and mNotifyManager, which the next lines need.
        DOWNLOADING_RESULT = startDownload();

        // Only the exact string "Downloaded", ignoring case, stores state 1. Every other result
        // stores 2.
        if (DOWNLOADING_RESULT.equalsIgnoreCase("Downloaded")) {
            dbHelper.updateDownloading(DOWNLOAD_ID, 1);
            mBuilder.setContentText("Downloading completed ");

        } else {
            mBuilder.setContentText("Downloading Failed ");
            dbHelper.updateDownloading(DOWNLOAD_ID, 2);
        }

        // Zero max and zero progress remove the bar, and the notification becomes dismissible.
        mBuilder.setProgress(0, 0, false).setOngoing(false);
        mNotifyManager.notify(notificationId, mBuilder.build());

        Log.d("WebApp", "DOWNLOADING_RESULT : " + DOWNLOADING_RESULT);
        publishResults();

    }

    /**
     * One low-importance, silent channel is created per download id on Android O and above. Older
     * versions get a builder without a channel.
     */
    private void showDownloadNotification() {

        String NOTIFICATION_CHANNEL_ID = String.valueOf(notificationId);
        // The request code notificationId keeps each download's PendingIntent distinct.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, getNotificationIntent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, FILE_NAME, NotificationManager.IMPORTANCE_LOW);
            mChannel.setName(FILE_NAME);
            mChannel.setDescription("Downloading . . . .");
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(false);
            mNotifyManager.createNotificationChannel(mChannel);

            mBuilder = new NotificationCompat.Builder(this, mChannel.getId());

            mBuilder.setContentTitle(FILE_NAME)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setContentText("Downloading . . . .")
                    .setColor(ContextCompat.getColor(this, R.color.trans))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(false);

            mNotifyManager.notify(notificationId, mBuilder.build());
        } else {

            mBuilder = new NotificationCompat.Builder(this)
                    .setOngoing(true)
                    .setContentTitle(FILE_NAME)
                    .setContentText("Downloading . . . .")
                    .setAutoCancel(false)
                    .setColor(ContextCompat.getColor(this, R.color.trans))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_notifications);

            mNotifyManager.notify(notificationId, mBuilder.build());
        }

    }


    private Intent getNotificationIntent() {

        Intent notificationIntent = new Intent(this, AllListActivity.class);
        // Reuses an AllListActivity already at the top of the task and passes VIEW_TYPE 2.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("VIEW_TYPE", 2);

        return notificationIntent;

    }


    /**
     * Rejects names whose canonical path leaves dir. For example, "../x" in /data/app resolves to
     * /data/x, which lacks the prefix "/data/app/", so an IOException follows.
     */
    private static File resolveInDir(File dir, String name) throws IOException {
        File target = new File(dir, name);
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Returns "Downloaded" only when the stream reaches its end. Otherwise it returns a cancel or
     * exception message.
     */
    private String startDownload() {
        showDownloadNotification();

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {

            URL url = new URL(FILE_URL);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // a status other than 200 is read but does not stop the download
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.getResponseCode();
                connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

            // The result of mkdirs is unchecked, so a failure shows up as an exception from
            // FileOutputStream.
            File directory  = new File(Constants.myAppDir);
            if(!directory.isDirectory())
                directory.mkdirs();

            output = new FileOutputStream(resolveInDir(directory, FILE_NAME));

            // Reads in 100 KiB chunks, with one progress update per chunk.
            byte[] data = new byte[1024 * 100];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                // stop when the download has been cancelled
                if (isCancelled) {
                    output.close();
                    if (input != null) {
                        input.close();
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }

                    return "Downloading Cancelled " + FILE_NAME;
                }
                total += count;

                // publishing the progress....
                if (fileLength > 0) { // only if total length is known
                    // Stores the cumulative bytes only when the content length is known.
                    sharedPreference.putLong("DOWNLOADS_BYTES_" + DOWNLOAD_ID, total);
                    // The long product avoids int overflow. For example, 51200 bytes of 204800
                    // gives 5120000 / 204800 = 25.
                    DOWNLOADING_PROGRESS = (int) (total * 100 / fileLength);

                    mBuilder.setProgress(100, DOWNLOADING_PROGRESS, false);
                    mNotifyManager.notify(notificationId, mBuilder.build());

                    Log.d("WebApp", "DOWNLOADING . . ." + DOWNLOADING_PROGRESS + " " +
                            "SIZE " + total + "/" + fileLength);

                    sendBroadcast();
                }

                output.write(data, 0, count);
            }

        } catch (Exception e) {
            // Catches a bad URL, network errors, an invalid file name and write failures. The
            // finally block still runs first.
            return "DOWLOAD Exception" + e.getLocalizedMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            // A failure while closing returns this message in place of "Downloaded" or any earlier
            // result.
            try {
                if (output != null) {
                    output.close();
                }

                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                return "DOWLOAD IOException" + e.getLocalizedMessage();
            }

        }
        return "Downloaded";
    }

    @Override
    public void onDestroy() {
        // Only calls super, which stops the worker thread.
        super.onDestroy();

    }

    /**
     * onHandleIntent runs on a worker thread, which may start the next intent before the main
     * looper shows the Toast, so its text is made here and the final broadcast is sent here. The
     * IntentService stops itself once no intent is left.
     */
    private void publishResults() {
        final CharSequence text = Html.fromHtml("<b>" + FILE_NAME + "</b> " + DOWNLOADING_RESULT);
        sendBroadcast();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(getApplicationContext(),
                        text,
                        Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * A local broadcast, received only by registered receivers in this app. It carries the current
     * static fields.
     */
    private void sendBroadcast() {
        Intent intent = new Intent("com.new_browser.service.receiver");
        intent.putExtra("FILE_URL", FILE_URL);
        intent.putExtra("DOWNLOADING_PROGRESS", DOWNLOADING_PROGRESS);
        intent.putExtra("FILE_NAME", FILE_NAME);
        intent.putExtra("DOWNLOADING_RESULT", DOWNLOADING_RESULT);
        intent.putExtra("DOWNLOAD_ID", DOWNLOAD_ID);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }
}
