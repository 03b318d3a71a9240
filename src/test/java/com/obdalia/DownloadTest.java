/*
 * Robolectric tests for browser downloads. A local HttpServer serves BODY for paths under /files/
 * and 404 for anything else, and records each path it is asked for. openBrowser starts
 * WebViewActivity, download fires the WebView's DownloadListener as a link tap would, and that
 * schedules a JobScheduler job whose id is the DOWNLOAD_TABLE row id. runJob starts the pending
 * jobs on a DownloadJobService and waits for one result toast per job. Results are checked in
 * Constants.myAppDir, the STATUS column ("0" once scheduled, "1" once saved, "2" after a 404),
 * preferences, local broadcasts and notifications.
 */
package com.obdalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.PersistableBundle;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obdalia.activity.AllListActivity;
import com.obdalia.activity.WebViewActivity;
import com.obdalia.db.DbHelper;
import com.obdalia.model.HistoryModel;
import com.obdalia.services.DownloadJobService;
import com.obdalia.services.DownloadService;
import com.obdalia.utils.Constants;
import com.obdalia.utils.MyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A browser download through DownloadJobService, and DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The served bytes; the tests compare both the saved file's content and the recorded byte
     * count against them.
     */
    private static final byte[] BODY = "%PDF-1.4 test file body".getBytes();

    private Application app;
    private HttpServer server;
    private String base;
    private WebView webView;
    /**
     * The server records paths on its own thread while the test thread reads them, so a
     * copy-on-write list is used.
     */
    private final List<String> served = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            served.add(exchange.getRequestURI().getPath());
            boolean found = exchange.getRequestURI().getPath().startsWith("/files/");
            // Only paths starting with /files/ get a 200 with BODY's length; anything else gets a
            // 404, where -1 means no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(BODY);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void openBrowser() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The browser is pointed at base + "/page", which this server answers with a 404 because
        // the path is not under /files/.
        MyApplication.getAppSharedPreference().putString(Constants.LAST_CALLED_URL, base + "/page");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
    }

    private void download(String path) {
        // This calls the listener directly with user agent "ua", no content disposition, a PDF
        // mime type and BODY's length.
        shadowOf(webView).getDownloadListener().onDownloadStart(base + path, "ua", null, "application/pdf", BODY.length);
    }

    private List<JobInfo> pendingJobs() {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    /** Runs the pending jobs on one service as the scheduler would and waits for their results on the main thread. */
    private DownloadJobService runJob(JobInfo... jobs) {
        // One service instance handles every job passed in, so jobs started together run side by
        // side on it.
        DownloadJobService service = Robolectric.buildService(DownloadJobService.class).create().get();
        // The toast count is noted first; the wait ends once one new toast per job has appeared.
        int toasts = ShadowToast.shownToastCount();
        for (JobInfo job : jobs) {
            // onStartJob must return true, meaning the work goes on in the background and finishes
            // later.
            assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(),
                    null, null, 0, false, false, false, null, null, null)));
        }
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts + jobs.length);
        return service;
    }

    private String status(long id) {
        // Reads STATUS for the row whose ID equals the given id, or returns null when there is no
        // such row.
        try (Cursor c = new DbHelper(app).getReadableDatabase().rawQuery(
                "SELECT STATUS FROM DOWNLOAD_TABLE WHERE ID = " + id, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void downloadLinkSchedulesJobThatSavesTheFile() throws Exception {
        openBrowser();
        List<Intent> broadcasts = new ArrayList<>();
        // The receiver is registered before the download starts so that every progress broadcast
        // is captured; the last one is the final result.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.new_browser.service.receiver"));

        download("/files/report.pdf");

        List<JobInfo> jobs = pendingJobs();
        // Scheduling alone must leave exactly one pending job, a row with status "0", the file
        // name taken from the URL's last segment, and a "Downloading" toast.
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals("0", status(job.getId()));
        assertEquals("report.pdf", job.getExtras().getString("FILE_NAME"));
        assertEquals("Downloading report.pdf", ShadowToast.getTextOfLatestToast());

        // getIsJobFinished is true only once the service has reported the job finished.
        assertTrue(shadowOf(runJob(job)).getIsJobFinished());

        assertEquals("report.pdf Downloaded", ShadowToast.getTextOfLatestToast().toString());
        assertEquals(new String(BODY), new String(Files.readAllBytes(new File(Constants.myAppDir + "report.pdf").toPath())));
        assertEquals("1", status(job.getId()));
        // The byte count is stored under "DOWNLOADS_BYTES_" plus the row id in obdalia_prefs, the
        // same file that SharedPreference uses.
        assertEquals(BODY.length, app.getSharedPreferences("obdalia_prefs", Context.MODE_PRIVATE)
                .getLong("DOWNLOADS_BYTES_" + job.getId(), 0));
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("Downloaded", last.getStringExtra("DOWNLOADING_RESULT"));
        assertEquals(String.valueOf(job.getId()), last.getStringExtra("DOWNLOAD_ID"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(job.getId());
        // The finished notification keeps the job id, is no longer ongoing, and opens
        // AllListActivity with VIEW_TYPE 2, the downloads list.
        assertEquals("Downloading completed ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AllListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("VIEW_TYPE", 0));
    }

    @Test
    public void notFoundMarksRowFailedAndLeavesNoFile() {
        openBrowser();
        // A path outside /files/ gets a 404, so the row must end with status "2" and no file may
        // be left on disk.
        download("/missing/gone.pdf");
        JobInfo job = pendingJobs().get(0);

        assertTrue(shadowOf(runJob(job)).getIsJobFinished());

        assertEquals("2", status(job.getId()));
        assertFalse(new File(Constants.myAppDir + "gone.pdf").exists());
    }

    @Test
    public void twoJobsStartedTogetherEachSaveAndRecordTheirOwnFile() {
        openBrowser();
        download("/files/first.pdf");
        download("/files/second.pdf");

        // Both jobs are started on one service before either finishes; each must still save its
        // own file and set its own row to "1".
        runJob(pendingJobs().toArray(new JobInfo[0]));

        for (String name : new String[]{"first.pdf", "second.pdf"}) {
            assertTrue(name, new File(Constants.myAppDir + name).exists());
        }
        for (HistoryModel row : new DbHelper(app).getDownloads()) {
            // Row ids come back as strings and are parsed to longs for the status query.
            assertEquals(row.getName(), "1", status(Long.parseLong(row.getId())));
        }
    }

    @Test
    public void sameNameAgainAlertsAndAddsNoRow() {
        openBrowser();
        download("/files/twice.pdf");
        // The second request for the same name must raise an alert and add no second row.
        download("/files/twice.pdf");

        assertEquals("Already downloaded/progress twice.pdf",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, new DbHelper(app).getDownloads().size());
    }

    @Test
    public void fileAlreadyOnDiskAlerts() throws Exception {
        // The file is written into myAppDir before the browser opens, so the download must be
        // refused with an alert and no row added.
        File dir = new File(Constants.myAppDir);
        dir.mkdirs();
        Files.write(new File(dir, "ondisk.pdf").toPath(), BODY);
        openBrowser();

        download("/files/ondisk.pdf");

        assertEquals("Already file exits in storage ondisk.pdf",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(new DbHelper(app).getDownloads().isEmpty());
    }

    @Test
    public void downloadServiceSavesTheFilesOfItsIntentsInTurn() throws Exception {
        // Rows are inserted first so that each intent's DOWNLOAD_ID names a real row; the two
        // commands get start ids 1 and 2.
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            ContentValues row = new ContentValues();
            row.put("NAME", "service" + i + ".pdf");
            ids[i] = new DbHelper(app).insertDownload(row);
            controller.withIntent(new Intent(app, DownloadService.class)
                    .putExtra("FILE_URL", base + "/files/service" + i + ".pdf")
                    .putExtra("FILE_NAME", "service" + i + ".pdf")
                    .putExtra("DOWNLOAD_ID", String.valueOf(ids[i]))).startCommand(0, i + 1);
        }
        // The poll waits up to about 10 seconds (1000 × 10 ms) for the second file's request, and
        // stops early once it arrives.
        for (int t = 0; t < 1000 && !served.contains("/files/service1.pdf"); t++) {
            Thread.sleep(10); // the second intent has begun before the first result is shown
        }
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);

        for (int i = 0; i < 2; i++) {
            assertEquals(new String(BODY), new String(Files.readAllBytes(new File(Constants.myAppDir + "service" + i + ".pdf").toPath())));
            assertEquals("1", status(ids[i]));
            assertTrue(ShadowToast.showedToast("service" + i + ".pdf Downloaded"));
        }
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) ids[0]);
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void cancelJobRemovesThePendingJob() {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("DOWNLOAD_ID", "7");
        // Scheduling with DOWNLOAD_ID "7" creates job 7, which isJobServiceRun must report until
        // cancelJob removes it from the pending list.
        DownloadJobService.scheduleJob(app, extras);
        assertTrue(DownloadJobService.isJobServiceRun(app, 7));

        DownloadJobService.cancelJob(app, 7);

        assertFalse(DownloadJobService.isJobServiceRun(app, 7));
        assertTrue(pendingJobs().isEmpty());
    }
}
