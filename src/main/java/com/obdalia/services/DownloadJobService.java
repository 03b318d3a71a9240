/*
 * Downloads files as JobScheduler jobs, one at a time. scheduleJob builds a persisted job whose
 * extras carry FILE_URL, FILE_NAME and DOWNLOAD_ID, and that id also serves as the job id, the
 * notification id and the channel id. onStartJob copies the extras into static fields and runs
 * DownloadTask. Its background step, startDownload, streams the HTTP body into a file under
 * Constants.myAppDir and reports progress through a notification, a SharedPreference byte count
 * and local broadcasts. onPostExecute stores the outcome through DbHelper and calls
 * publishResults, which on the main looper finishes the job and starts the next queued one.
 */
package com.obdalia.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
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
import java.util.ArrayDeque;

public class DownloadJobService extends JobService {

    /**
     * App-wide preference store, where startDownload keeps the running byte count under
     * "DOWNLOADS_BYTES_" plus the download id.
     */
    private SharedPreference sharedPreference = MyApplication.getAppSharedPreference();

    /**
     * These fields are static, so every instance shares them. They hold the extras of the job
     * being run, and all later steps read them instead of the JobParameters. One job runs at a
     * time: a job that starts meanwhile waits in waitingJobs until the running one has published
     * its result.
     */
    private static String FILE_URL, FILE_NAME, DOWNLOADING_RESULT = "", DOWNLOAD_ID, TAG = "WebApp";
    /**
     * DOWNLOADING_PROGRESS is a percentage from 0 to 100 sent in every broadcast. notificationId
     * is DOWNLOAD_ID parsed as an int, and onStopJob compares it with the job id.
     */
    private Integer DOWNLOADING_PROGRESS = 0, notificationId;
    private NotificationManager mNotifyManager;
    /**
     * Both are set by showDownloadNotification at the start of startDownload and stay null until
     * then. onPostExecute and the progress loop reuse this builder, so the same notification is
     * updated rather than a new one posted.
     */
    private NotificationCompat.Builder mBuilder;

    /**
     * Written by onStopJob and read by the read loop on the AsyncTask thread. onStartJob resets it
     * for each download.
     */
    private Boolean isCancelled = false;
    /**
     * True from onStartJob until the publishResults runnable clears it. While it is set, new jobs
     * go into waitingJobs.
     */
    private boolean downloading = false;
    /**
     * FIFO queue of jobs that started during a download. publishResults polls one after each
     * finish.
     */
    private final ArrayDeque<JobParameters> waitingJobs = new ArrayDeque<>();

    private Context context;
    private DbHelper dbHelper;

    /**
     * The bundle must hold DOWNLOAD_ID as a decimal string, or Integer.valueOf throws
     * NumberFormatException. If a pending job already has that id, nothing is scheduled.
     */
    public static void scheduleJob(Context context, PersistableBundle bundle) {

        Integer JOB_ID = Integer.valueOf(bundle.getString("DOWNLOAD_ID"));
        if (!isJobServiceRun(context, JOB_ID)) {
            ComponentName componentName = new ComponentName(context, DownloadJobService.class);
            // The job waits at least one second, asks for any network and survives reboots through
            // setPersisted(true). The bundle comes back as params.getExtras() in onStartJob.
            JobInfo info = new JobInfo.Builder(JOB_ID, componentName)
                    .setRequiresCharging(false)
                    .setMinimumLatency(1 * 1000)
                    .setOverrideDeadline(1)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(bundle).setPersisted(true).build();

            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling a job id that is already scheduled replaces that job. The result code
            // logged below comes from the second schedule call.
            scheduler.schedule(info);
            int resultCode = 0;
            if (scheduler != null) {
                resultCode = scheduler.schedule(info);
            }

            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                Log.d(TAG, "Job Scheduled");
            } else {
                Log.d(TAG, "Job Scheduling Failed");
            }
        }
    }

    /**
     * Cancels only when the scheduler still lists the id as pending; otherwise it only logs.
     */
    public static void cancelJob(Context context, Integer JOB_ID) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (isJobServiceRun(context, JOB_ID)) {
            scheduler.cancel(JOB_ID);
            Log.d(TAG, "Job Schedule Cancelled - " + JOB_ID);
        }
    }

    /**
     * Scans every job the scheduler holds for this app. The int-to-Integer comparison unboxes
     * JOB_ID, so a null id throws NullPointerException.
     */
    public static boolean isJobServiceRun(Context context, Integer JOB_ID) {
        boolean hasBeenScheduled = false;
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == JOB_ID) {
                hasBeenScheduled = true;
                break;
            }
        }

        if (hasBeenScheduled) {
            Log.d(TAG, "Job Scheduled Running - " + JOB_ID);
        } else {
            Log.d(TAG, "Job Schedule Already Cancelled - " + JOB_ID);
        }
        return hasBeenScheduled;
    }


    // Called once at instance of the service time
    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is the one sendBroadcast passes to LocalBroadcastManager.
        context = getApplicationContext();
        dbHelper = new DbHelper(this);

    }

    /**
     * Returning true keeps the job alive while DownloadTask works off the main thread. The job
     * ends only when jobFinished is called.
     */
    @Override
    public boolean onStartJob(JobParameters params) {

        Log.d(TAG, "JOBonStartJob");
        // A job arriving mid-download is kept alive by returning true. It is started later from
        // publishResults and finished there.
        if (downloading) {
            waitingJobs.add(params);
            return true;
        }
        downloading = true;
        isCancelled = false;

        // These are static, so every later step, including the broadcasts, reports this job's
        // values until the next job overwrites them.
        FILE_URL = params.getExtras().getString("FILE_URL");
        FILE_NAME = params.getExtras().getString("FILE_NAME");
        DOWNLOAD_ID = params.getExtras().getString("DOWNLOAD_ID");
        // Throws NumberFormatException if DOWNLOAD_ID is missing or not numeric.
        notificationId = Integer.valueOf(DOWNLOAD_ID);

        // The AsyncTask runs doInBackground off the main thread, which lets onStartJob return at
        // once.
        new DownloadTask(params).execute();
        return true;
    }

    /**
     * Holds its own JobParameters, so the job that gets finished is the one this task ran, even
     * though the file fields are shared statics.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {
        private JobParameters jobParameters;

        public DownloadTask(JobParameters jobParameters) {
            this.jobParameters = jobParameters;

        }

        @Override
        protected String doInBackground(String... strings) {
            // startDownload also builds the notification, so mBuilder is set before onPostExecute
            // uses it.
            return startDownload();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stored statically so that publishResults' Toast and the final broadcast carry this
            // result.
            DOWNLOADING_RESULT = result;

            // Only the exact string "Downloaded" counts as success, with case ignored.
            // Cancellation, a non-200 status and every exception store state 2.
            if (DOWNLOADING_RESULT.equalsIgnoreCase("Downloaded")) {
                dbHelper.updateDownloading(DOWNLOAD_ID, 1);
                mBuilder.setContentText("Downloading completed ");

            } else {
                mBuilder.setContentText("Downloading Failed ");
                dbHelper.updateDownloading(DOWNLOAD_ID, 2);
            }

            // Zero max and zero progress remove the bar, and clearing ongoing lets the user
            // dismiss the notification.
            mBuilder.setProgress(0, 0, false).setOngoing(false);
            mNotifyManager.notify(notificationId, mBuilder.build());

            Log.d(TAG, "DOWNLOADING_RESULT : " + DOWNLOADING_RESULT);

            // onPostExecute already runs on the main thread, so the posted runnable runs after
            // this method returns.
            publishResults(jobParameters);

        }



    }


    /**
     * Returning false asks the system not to reschedule the job when it is stopped. The running
     * download stops at its next read.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "JOBonStopJob");
        // Only a stop for the job now downloading raises the flag. Returning false means the
        // system will not reschedule a stopped job.
        if (params.getJobId() == notificationId) {
            isCancelled = true;
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "JOBonStartCommand");
        // START_STICKY only affects a service started through startService. Job runs come through
        // onStartJob.
        return START_STICKY;
    }

    private void jobFinishing(JobParameters params) {
        Log.d(TAG, "JOBjobFinished");
        // Passing false tells the scheduler the job is done and should not be rescheduled.
        jobFinished(params, false);
    }

    /**
     * Creates one low-importance channel per download id, with no sound, lights or vibration.
     * Below Android O, the builder is made without a channel. Every later notify uses
     * notificationId, so it replaces this notification.
     */
    private void showDownloadNotification() {

        String NOTIFICATION_CHANNEL_ID = String.valueOf(notificationId);
        // Using notificationId as the request code keeps each download's PendingIntent separate.
        // FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_ONE_SHOT lets it fire once.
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

        // CLEAR_TOP with SINGLE_TOP reuses an AllListActivity already in the task instead of
        // stacking a new one. VIEW_TYPE 2 is passed as it stands.
        Intent notificationIntent = new Intent(this, AllListActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("VIEW_TYPE", 2);

        return notificationIntent;

    }


    /**
     * Throws unless the canonical target lies inside dir. For example, with dir /data/app and name
     * "../x", the target resolves to /data/x, which lacks the prefix "/data/app/", so an
     * IOException follows. The added separator also stops /data/appx from matching /data/app.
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
     * Runs on the AsyncTask thread and returns a status string. It returns "Downloaded" only when
     * the stream reaches its end, and otherwise a cancel, HTTP or exception message.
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

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Returns before any file is opened. The finally block still disconnects.
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

            File directory = new File(Constants.myAppDir);
            // The result of mkdirs is not checked. If creating the directory fails,
            // FileOutputStream throws, and that becomes a "Download Exception" result.
            if (!directory.isDirectory())
                directory.mkdirs();

            // A name that escapes the directory makes resolveInDir throw, so no file is created
            // outside Constants.myAppDir.
            output = new FileOutputStream(resolveInDir(directory, FILE_NAME));

            // 100 KiB chunks, so progress is reported at most once per chunk read.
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
                    // The cumulative byte count is stored on every chunk, but only when the length
                    // is known.
                    sharedPreference.putLong("DOWNLOADS_BYTES_" + DOWNLOAD_ID, total);
                    // total is a long, so total * 100 cannot overflow. For example, 51200 bytes of
                    // 204800 gives 5120000 / 204800 = 25.
                    DOWNLOADING_PROGRESS = (int) (total * 100 / fileLength);

                    mBuilder.setProgress(100, DOWNLOADING_PROGRESS, false);
                    mNotifyManager.notify(notificationId, mBuilder.build());

                    Log.d(TAG, "DOWNLOADING . . ." + DOWNLOADING_PROGRESS + "% " +
                            "SIZE " + total + "/" + fileLength);

                    // Each progress broadcast carries DOWNLOADING_RESULT as it is before this
                    // download sets it.
                    sendBroadcast();
                }

                output.write(data, 0, count);
            }

        } catch (Exception e) {
            // Covers a malformed URL, connection errors, an invalid file name and write failures.
            // The finally block runs before this value is returned.
            return "Download Exception " + e.getLocalizedMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            // A failure while closing returns this message in place of any result the try block
            // gave.
            try {
                if (output != null) {
                    output.close();
                }

                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                return "Download IOException" + e.getLocalizedMessage();
            }

        }
        // Reached only after read returned -1 with no cancel and no exception.
        return "Downloaded";
    }

    /**
     * Shows the Toast and sends the final broadcast on the main looper, finishes the job whatever
     * its result, and then starts the next waiting job.
     */
    private void publishResults(JobParameters params) {
        // The Toast, the broadcast and jobFinished run on the main thread. This post also orders
        // them after onPostExecute.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(getApplicationContext(),
                        Html.fromHtml("<b>" + FILE_NAME + "</b> " + DOWNLOADING_RESULT),
                        Toast.LENGTH_LONG).show();

                sendBroadcast();

                jobFinishing(params);
                // Cleared before the queued job starts, so onStartJob runs it instead of queueing
                // it again.
                downloading = false;
                if (!waitingJobs.isEmpty()) {
                    // Calls onStartJob directly with the queued parameters, which overwrites the
                    // static file fields for the next download.
                    onStartJob(waitingJobs.poll());
                }

            }
        });

    }

    private void sendBroadcast() {
        // A local broadcast, delivered only to receivers inside this app that registered for this
        // action.
        Intent intent = new Intent("com.new_browser.service.receiver");
        intent.putExtra("FILE_URL", FILE_URL);
        intent.putExtra("DOWNLOADING_PROGRESS", DOWNLOADING_PROGRESS);
        intent.putExtra("FILE_NAME", FILE_NAME);
        intent.putExtra("DOWNLOADING_RESULT", DOWNLOADING_RESULT);
        intent.putExtra("DOWNLOAD_ID", DOWNLOAD_ID);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }


}
