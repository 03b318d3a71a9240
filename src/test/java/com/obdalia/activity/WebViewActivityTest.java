/*
 * Tests WebViewActivity, the in-app browser. It loads LAST_CALLED_URL only with storage
 * permission, records finished pages, handles the URL bar, home and bookmark actions, and opens
 * AllListActivity for a result from the drawer. It also snapshots the tab on pause and answers
 * geolocation and page permission prompts. browser() grants the permissions and stores the URL
 * before setup, so they are in place when the activity reads them. The DbHelper on the application
 * context seeds and reads the same tables as the activity. Loads are read from the shadow WebView,
 * which records URLs rather than fetching them.
 */
package com.obdalia.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdalia.R;
import com.obdalia.db.DbHelper;
import com.obdalia.model.HistoryModel;
import com.obdalia.utils.Constants;
import com.obdalia.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DbHelper db = new DbHelper(app);

    /** The browser with storage permission granted (plus extra permissions), opened on url. */
    private ActivityController<WebViewActivity> browser(String url, String... granted) {
        // Storage permission is always granted; the extra permissions are added on top.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(app).grantPermissions(granted);
        MyApplication.getAppSharedPreference().putString("LAST_CALLED_URL", url);
        // Returns the controller, not the activity, so the pause test can drive the lifecycle on.
        return Robolectric.buildActivity(WebViewActivity.class).setup();
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    private static String loaded(Activity a) {
        // Null when nothing has been loaded.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    @Test
    public void loadsLastUrlOnlyWithStoragePermission() {
        WebViewActivity a = browser("https://a.example/").get();
        assertEquals("https://a.example/", loaded(a));
        // The browser never allows mixed HTTP content on HTTPS pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(a).getSettings().getMixedContentMode());

        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // Built with storage denied: nothing loads and the storage permission is requested
        // instead.
        WebViewActivity refused = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertNull(loaded(refused));
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // The denial comes back under request code 101 as the answer to the storage request; a
        // toast follows and the activity finishes.
        refused.onRequestPermissionsResult(101, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please enable storage Setting Permission!", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void pageFinishedShowsUrlAndRecordsHistory() {
        WebViewActivity a = browser("https://a.example/").get();
        // onPageFinished is called straight on the client; it must update the URL bar,
        // LAST_CALLED_URL and history.
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), "https://a.example/next");
        assertEquals("https://a.example/next", ((TextView) a.findViewById(R.id.headerUrlTv)).getText().toString());
        assertEquals("https://a.example/next", MyApplication.getAppSharedPreference().getString("LAST_CALLED_URL"));
        HistoryModel row = db.getHistory().get(0);
        assertEquals("https://a.example/next", row.getUrl());
        // The history name is the WebView's title as the shadow reports it.
        assertEquals(web(a).getTitle(), row.getName());
    }

    @Test
    public void urlBarDoneOpensLinkOrSearch() {
        WebViewActivity a = browser("https://a.example/").get();
        TextView bar = a.findViewById(R.id.headerUrlTv);
        bar.setText("http://b.example/");
        bar.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("http://b.example/", loaded(a));
        bar.setText("cats & dogs");
        bar.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // URL-bar input follows the same rules as MainPage's search box: a link passes unchanged,
        // other text becomes an encoded search.
        assertEquals("https://www.google.com/search?query=cats%20%26%20dogs", loaded(a));
    }

    @Test
    public void homeClearsLastUrlAndReturns() {
        WebViewActivity a = browser("https://a.example/").get();
        a.findViewById(R.id.homeIcon).performClick();
        // Home stores an empty string under LAST_CALLED_URL, not a missing value, then finishes
        // with RESULT_OK.
        assertEquals("", MyApplication.getAppSharedPreference().getString("LAST_CALLED_URL"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void addBookmarkStoresPageAndConfirms() {
        WebViewActivity a = browser("https://a.example/").get();
        a.findViewById(R.id.addBookmarkClick).performClick();
        // The bookmark takes the current URL, and an alert dialog confirms it.
        assertEquals("https://a.example/", db.getBookMark().get(0).getUrl());
        assertEquals("Web page added to Bookmark", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void drawerListsOpenTheirTableAndPickedEntryLoads() {
        // One row is seeded in each of the four tables before the browser opens, so each list
        // shows exactly one entry.
        db.insertHistory(new HistoryModel("H", "https://h.example/"));
        ContentValues download = new ContentValues();
        download.put(DbHelper.NAME, "f.pdf");
        download.put(DbHelper.URL, "https://d.example/f.pdf");
        db.insertDownload(download);
        db.insertUpdateTabs(new HistoryModel("T", "https://t.example/"));
        db.insertBookMark(new HistoryModel("B", "https://b.example/"));
        WebViewActivity a = browser("https://a.example/").get();

        int[] items = {R.id.historyClick, R.id.downloadClick, R.id.tabsClick, R.id.bookmarkClick};
        String[] urls = {"https://h.example/", "https://d.example/f.pdf", "https://t.example/", "https://b.example/"};
        String[] titles = {"History", "Downloads", "Tabs", "Bookmarks"};
        for (int i = 0; i < 4; i++) {
            a.findViewById(items[i]).performClick();
            // A drawer click does not start the list at once; it starts within 100 ms of
            // main-looper time.
            assertNull(shadowOf(a).getNextStartedActivityForResult());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(AllListActivity.class.getName(), asked.intent.getComponent().getClassName());
            // VIEW_TYPE runs from 1 to 4 in drawer order: history, downloads, tabs, bookmarks.
            assertEquals(i + 1, asked.intent.getIntExtra("VIEW_TYPE", 0));

            AllListActivity list = Robolectric.buildActivity(AllListActivity.class, asked.intent).setup().get();
            assertEquals(titles[i], ((TextView) list.findViewById(R.id.title)).getText().toString());
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            assertEquals(1, rows.getChildCount());
            assertEquals(urls[i], ((TextView) rows.getChildAt(0).findViewById(R.id.url)).getText().toString());
            if (i == 1) continue; // the browser has no handling for a picked download (request 1002)
            rows.getChildAt(0).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
            // Hands the list's result back to the browser as onActivityResult would; the picked
            // URL must then load.
            shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
            assertEquals(urls[i], loaded(a));
        }
    }

    @Test
    public void pauseSavesTabSnapshotAndUpdatesTabRow() {
        // An empty tab row is inserted and its id stored as TAB_ID, so pause updates this row
        // instead of adding one.
        long id = db.insertUpdateTabs(new HistoryModel());
        MyApplication.getAppSharedPreference().putString("TAB_ID", id + "");
        ActivityController<WebViewActivity> browser = browser("https://t.example/");
        // Robolectric's WebView ignores layout (setFrame goes to its no-op provider): give it a size
        ReflectionHelpers.setField(web(browser.get()), "mRight", 320);
        // 320 x 400 gives the snapshot bitmap a size other than zero.
        ReflectionHelpers.setField(web(browser.get()), "mBottom", 400);
        // Pause writes the snapshot file and fills the tab row with URL, title and image path.
        browser.pause();

        File snapshot = new File(Constants.myTabsDir, "my_tabs_" + id + ".jpg");
        // The file is named my_tabs_ plus the tab id and sits in the AsbBrowserTabs folder.
        assertTrue(snapshot.getPath().endsWith("/AsbBrowserTabs/my_tabs_" + id + ".jpg"));
        assertTrue(snapshot.length() > 0);
        HistoryModel tab = db.getTabs().get(0);
        assertEquals(id + "", tab.getId());
        assertEquals("https://t.example/", tab.getUrl());
        assertEquals(web(browser.get()).getTitle(), tab.getName());
        assertEquals(snapshot.getPath(), tab.getImage());
    }

    @Test
    public void geolocationPromptAllowedWithCoarseLocationOnly() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before any prompt, so these checks run with location on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WebViewActivity a = browser("https://a.example/", ACCESS_COARSE_LOCATION).get();
        // A one-element array lets the callback lambda record its answer.
        String[] allowed = {null};
        GeolocationPermissions.Callback answer = (origin, allow, retain) -> allowed[0] = origin + " " + allow;
        shadowOf(web(a)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.example", answer);
        assertEquals("https://m.example true", allowed[0]);
        // With coarse location already granted, the callback is answered at once with allow true
        // and no permission request.
        assertNull(shadowOf(a).getLastRequestedPermission());

        shadowOf(app).denyPermissions(ACCESS_COARSE_LOCATION); // asked, the user grants coarse only
        allowed[0] = null;
        shadowOf(web(a)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.example", answer);
        // Without the permission the prompt asks for it and holds the callback unanswered.
        assertNull(allowed[0]);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // A result with one permission denied and one granted still allows the origin once coarse
        // location is granted.
        a.onRequestPermissionsResult(102, shadowOf(a).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("https://m.example true", allowed[0]);
    }

    @Test
    public void pagePermissionRequestWaitsForTheUser() {
        WebViewActivity a = browser("https://a.example/").get();
        String[] answer = {null};
        // The PermissionRequest records grant or deny in answer so the outcome can be checked.
        shadowOf(web(a)).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://m.example/"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { answer[0] = "grant " + resources[0]; }
            @Override public void deny() { answer[0] = "deny"; }
        });
        // The page's request is not answered synchronously; a dialog asks the user first.
        assertNull(answer[0]);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the origin followed by " asks to use " and the requested resource.
        assertEquals("https://m.example/ asks to use " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, shadowOf(asked).getMessage().toString());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog button clicks run through a handler message, so the looper must idle before
        // deny is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("deny", answer[0]);
    }
}
