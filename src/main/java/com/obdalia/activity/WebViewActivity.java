/*
 * An in-app browser screen built around one WebView. Typed text either loads as a URL or becomes a
 * web search, and page events drive the progress bar, favicon and header text. Each finished page
 * is saved as LAST_CALLED_URL and written to history. loadUrl configures the WebView and its
 * clients and runs only once storage permission is granted, either straight from onCreate or later
 * from onRequestPermissionsResult. Drawer items open AllListActivity with paired request codes,
 * and on return the page reloads from LAST_CALLED_URL. Geolocation prompts are parked in fields
 * and answered by openLocation, and onPause saves a thumbnail of the current tab.
 */
package com.obdalia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obdalia.R;
import com.obdalia.db.DbHelper;
import com.obdalia.model.HistoryModel;
import com.obdalia.services.DownloadJobService;
import com.obdalia.utils.Constants;
import com.obdalia.utils.MyApplication;
import com.obdalia.utils.SharedPreference;
import com.obdalia.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as a field so the anonymous classes and lambdas below can pass the activity as a
     * Context without writing WebViewActivity.this.
     */
    Activity thisActivity = this;
    WebView webview;
    ProgressBar progressBar;
    TextView headerUrlTv;
    ImageView weblogo;
    ImageView homeIcon;
    DrawerLayout drawerLayout;
    ImageView menu;
    LinearLayout historyClick;
    LinearLayout tabsClick;
    LinearLayout addBookmarkClick;
    LinearLayout bookmarkClick;
    LinearLayout downloadClick;
    DbHelper dbHelper;
    ImageView refresh;

    String HTTP = "http://";
    String HTTPS = "https://";
    /**
     * Holds LAST_CALLED_URL, the page to resume, and TAB_ID, the tab that onPause snapshots into.
     */
    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    private int STORAGE_RESULT_CODE = 101;
    /**
     * Used both for the runtime location permission request and for the location settings screen,
     * so both return paths end up calling openLocation again.
     */
    private int LOCATION_SETTINGS_CODE = 102;
    /**
     * Origin and callback of the pending geolocation prompt, stored by MyWebChromeClient and
     * answered later by openLocation once permission and GPS checks pass.
     */
    String mOrigin;
    GeolocationPermissions.Callback mCallback;

    /**
     * Reads this app's versionName from the package manager for the user agent string, falling
     * back to "unKnow" if the package lookup fails.
     */
    private static String getVerName(Context context) {
        String verName = "unKnow";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Binds views and wires listeners. The page is loaded only if storage permission is already
     * held; otherwise the permission result callback either calls loadUrl or closes the screen.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        this.dbHelper = new DbHelper(thisActivity);
        this.homeIcon = findViewById(R.id.homeIcon);
        this.progressBar = findViewById(R.id.progressBar);
        this.drawerLayout = findViewById(R.id.drawerLayout);
        this.menu = findViewById(R.id.menu);
        this.headerUrlTv = findViewById(R.id.headerUrlTv);
        this.webview = findViewById(R.id.webView);
        this.weblogo = findViewById(R.id.weblogo);
        this.historyClick = findViewById(R.id.historyClick);
        this.tabsClick = findViewById(R.id.tabsClick);
        this.addBookmarkClick = findViewById(R.id.addBookmarkClick);
        this.downloadClick = findViewById(R.id.downloadClick);
        this.bookmarkClick = findViewById(R.id.bookmarkClick);
        this.refresh = findViewById(R.id.refresh);
        // On the Done action, empty text returns false so the keyboard keeps its default handling.
        // Text with an http or https prefix loads directly. Anything else is encoded into a search
        // query, e.g. "cats dogs" becomes query=cats%20dogs.
        headerUrlTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = headerUrlTv.getText().toString();
                    if (text.isEmpty()) {
                        return false;
                    }
                    Utils.hideSoftKeyboard(thisActivity);
                    if (text.startsWith(HTTP) || text.startsWith(HTTPS)) {
                        webview.loadUrl(text);
                    } else {
                        webview.loadUrl("https://www.google.com/search?query=" + Uri.encode(text));
                    }
                    return true;
                }
                return false;
            }
        });
        // Clearing LAST_CALLED_URL means the next launch does not resume this page; the caller
        // then receives RESULT_OK.
        homeIcon.setOnClickListener(view -> {
            sharedPreference.putString("LAST_CALLED_URL", "");
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        });
        refresh.setOnClickListener(this);
        menu.setOnClickListener(this);
        downloadClick.setOnClickListener(this);
        historyClick.setOnClickListener(this);
        tabsClick.setOnClickListener(this);
        addBookmarkClick.setOnClickListener(this);
        bookmarkClick.setOnClickListener(this);
        // checkStoragePermission also launches the permission request when it returns false.
        if (checkStoragePermission()) {
            loadUrl();
        }
    }

    /**
     * Back walks the WebView history first and closes the screen only when no earlier page
     * remains. Unlike the home button, it keeps LAST_CALLED_URL.
     */
    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Every path returns true, so the WebView never navigates on its own. Links containing the
         * host string checked first are sent to an external viewer, even over https. Other http or
         * https links are reloaded in this view. Any other scheme, such as tel:, goes to whatever
         * app handles ACTION_VIEW, and the exception thrown when none exists is swallowed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("WebApp", "shouldOverrideUrlLoading " + url);
            if (url == null) {
                return true;
            }
            if (url.contains("youtube.com")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            if (url.startsWith(HTTP) || url.startsWith(HTTPS)) {
                view.loadUrl(url);
            } else {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    // no app can handle this link
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("WebApp", "onPageStarted " + url);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            headerUrlTv.setText(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("WebApp", "onPageFinished " + url);
            progressBar.setVisibility(View.INVISIBLE);
            headerUrlTv.setText(url);
            sharedPreference.putString("LAST_CALLED_URL", url);
            String title = view.getTitle();
            String name = "";
            if (title != null) {
                name = title;
            }
            dbHelper.insertHistory(new HistoryModel(name, url));
        }

    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            mCallback = callback;
            mOrigin = origin;
            openLocation();
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            super.onPermissionRequestCanceled(request);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // the page gets the camera, microphone or other resources only when the user allows it
                new AlertDialog.Builder(thisActivity)
                        .setMessage(request.getOrigin() + " asks to use " + TextUtils.join(", ", request.getResources()))
                        .setCancelable(false)
                        .setPositiveButton("Allow", (dialog, which) -> request.grant(request.getResources()))
                        .setNegativeButton("Deny", (dialog, which) -> request.deny())
                        .show();
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.d("WebApp", "" + newProgress);
            progressBar.setProgress(newProgress);
            if (newProgress > 0) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            Log.d("WebApp", "onReceivedIcon");
            if (icon != null) {
                weblogo.setImageBitmap(icon);
            } else {
                weblogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.web_icon));
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.d("WebApp", title);
            setTitle(title);
        }

    }

    /**
     * Sets up the WebView and opens the last page, then registers the download handler. It is
     * reached only after storage permission is granted.
     */
    private void loadUrl() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The app name and version are appended to the default user agent with no separator
        // between them.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + getResources().getString(R.string.app_name) + getVerName(thisActivity));
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With mixed content never allowed, http subresources on https pages are not loaded.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebViewClient(new MyWebViewClient());
        webview.setWebChromeClient(new MyWebChromeClient());
        // LAST_CALLED_URL is written by onPageFinished and cleared by the home button.
        webview.loadUrl(sharedPreference.getString("LAST_CALLED_URL"));
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
                Log.d("WebApp", "DownloadStart URL " + url + "\n" +
                        "userAgent " + userAgent + "\n" +
                        "contentDisposition " + contentDisposition + "\n" +
                        "mimeType " + mimeType + " Length " + contentLength);
                if (!checkStoragePermission()) {
                    Utils.toast(thisActivity, "Please grant  storage permission & try again!");
                    return;
                }
                // The duplicate check matches on the guessed name alone, so two different URLs
                // that produce the same name count as a duplicate.
                if (dbHelper.existsDownloadFile(name) > 0) {
                    Utils.alertErrorHtml(thisActivity, "Already downloaded/progress <b>" + name + "</b>", false);
                    return;
                }
                // The path is built by plain concatenation, so it relies on myAppDir ending with a
                // path separator.
                File destinationFile = new File(Constants.myAppDir + name);
                if (destinationFile.exists()) {
                    Utils.alertErrorHtml(thisActivity, "Already file exits in storage <b>" + name + "</b>", false);
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("NAME", name);
                values.put("URL", url);
                values.put("IMAGE", "");
                values.put("MIME_TYPE", mimeType);
                values.put("FILE_LENGHT", contentLength);
                values.put("STATUS", 0);
                // The returned row id is passed to the job as a string so the service can find
                // this row.
                long downloadFileId = dbHelper.insertDownload(values);
                PersistableBundle persistableBundle = new PersistableBundle();
                persistableBundle.putString("FILE_URL", url);
                persistableBundle.putString("FILE_NAME", name);
                persistableBundle.putString("DOWNLOAD_ID", String.valueOf(downloadFileId));
                DownloadJobService.scheduleJob(thisActivity, persistableBundle);
                Utils.toast(thisActivity, "Downloading " + name);
            }
        });
    }

    /**
     * Returns true when storage permission is held. Otherwise it starts the runtime request and
     * returns false, so callers stop and onRequestPermissionsResult takes over.
     */
    private Boolean checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(thisActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_RESULT_CODE);
            return false;
        }
        return true;
    }

    /**
     * Refresh reloads the header text only when it starts with "http", which covers both schemes.
     * A refresh tap with other text falls through to openList, which matches no branch there but
     * still closes the drawer. The bookmark is the current title and URL of the WebView.
     */
    @Override
    public void onClick(View view) {
        if (view == menu) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else if (view == refresh && headerUrlTv.getText().toString().startsWith("http")) {
            webview.loadUrl(headerUrlTv.getText().toString());
        } else if (view == addBookmarkClick) {
            dbHelper.insertBookMark(new HistoryModel(webview.getTitle(), webview.getUrl()));
            Utils.successDialogView(thisActivity, "Web page added to Bookmark", () -> drawerLayout.closeDrawers());
        } else {
            openList(view);
        }
    }

    /**
     * History (1001), tabs (1003) and bookmarks (1004) reload LAST_CALLED_URL when they return
     * RESULT_OK. Downloads (1002) are not handled, so the page stays as it is. A return from the
     * location settings screen re-runs openLocation whatever the resultCode, so the GPS state is
     * checked again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String url = sharedPreference.getString("LAST_CALLED_URL");
            webview.loadUrl(url);
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
            String url = sharedPreference.getString("LAST_CALLED_URL");
            webview.loadUrl(url);
        } else if (requestCode == 1004 && resultCode == RESULT_OK) {
            String url = sharedPreference.getString("LAST_CALLED_URL");
            webview.loadUrl(url);
        } else if (requestCode == LOCATION_SETTINGS_CODE) {
            openLocation();
        }
    }

    /**
     * The drawer starts closing first, and the list screen is launched 100 ms later on the main
     * thread. VIEW_TYPE values 1 to 4 pair with request codes 1001 to 1004, which onActivityResult
     * uses to pick the follow-up.
     */
    private void openList(View view) {
        drawerLayout.closeDrawers();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view == historyClick) {
                    Intent intent = new Intent(thisActivity, AllListActivity.class);
                    intent.putExtra("VIEW_TYPE", 1);
                    startActivityForResult(intent, 1001);
                } else if (view == downloadClick) {
                    Intent intent = new Intent(thisActivity, AllListActivity.class);
                    intent.putExtra("VIEW_TYPE", 2);
                    startActivityForResult(intent, 1002);
                } else if (view == tabsClick) {
                    Intent intent = new Intent(thisActivity, AllListActivity.class);
                    intent.putExtra("VIEW_TYPE", 3);
                    startActivityForResult(intent, 1003);
                } else if (view == bookmarkClick) {
                    Intent intent = new Intent(thisActivity, AllListActivity.class);
                    intent.putExtra("VIEW_TYPE", 4);
                    startActivityForResult(intent, 1004);
                }
            }
        }, 100);
    }

    /**
     * A chain re-entered after each asynchronous step. With neither location permission held, it
     * requests both and the result handler calls back here. With permission held but the GPS
     * provider off, it opens location settings and onActivityResult calls back here. Only when
     * both checks pass is the stored origin granted, with retain false so the page is asked again
     * next time. Only the GPS provider is checked.
     */
    private void openLocation() {
        Boolean locationtracking;
        final String fineLocationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
        final String coarseLocationPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationtracking = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (ActivityCompat.checkSelfPermission(thisActivity, fineLocationPermission) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(thisActivity, coarseLocationPermission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(thisActivity, new String[]{fineLocationPermission, coarseLocationPermission}, LOCATION_SETTINGS_CODE);
        } else if (!locationtracking) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_CODE);
        } else {
            mCallback.invoke(mOrigin, true, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_SETTINGS_CODE) {
            // fine or coarse location: either one lets openLocation go on
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                openLocation();
            } else {
                Toast.makeText(thisActivity, "Please enable Location Setting Permission!", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == STORAGE_RESULT_CODE) {
            // On denial the screen closes, because loadUrl would never run without this
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadUrl();
            } else {
                Toast.makeText(thisActivity, "Please enable storage Setting Permission!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * The thumbnail is written to external storage, so it is taken only while write permission is
     * held.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (ActivityCompat.checkSelfPermission(thisActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            updateTabs();
        }
    }

    /**
     * Draws the WebView into an ARGB bitmap the size of the view and saves it as JPEG at quality
     * 100 named my_tabs_<TAB_ID>.jpg. It then passes TAB_ID, title, URL and image path to
     * insertUpdateTabs. It returns early when TAB_ID is empty, the title is null, or the page is
     * about:blank.
     */
    private void updateTabs() {
        String tabId = sharedPreference.getString("TAB_ID");
        Bitmap mybitmap = Bitmap.createBitmap(webview.getWidth(), webview.getHeight(), Bitmap.Config.ARGB_8888);
        String webTitle = webview.getTitle();
        if (mybitmap == null || tabId.isEmpty() || webTitle == null || webTitle.equalsIgnoreCase("about:blank")) {
            return;
        }
        Canvas c = new Canvas(mybitmap);
        webview.draw(c);
        try {
            File file = new File(Constants.myTabsDir);
            if (!file.isDirectory()) {
                // mkdir creates only the last directory level, so myTabsDir's parent must already
                // exist.
                file.mkdir();
            }
            String fileName = Constants.myTabsDir + "my_tabs_" + tabId + ".jpg";
            // Try-with-resources closes the stream even if compress throws. Any exception is
            // logged and the tab row is not updated.
            try (FileOutputStream out = new FileOutputStream(fileName)) {
                mybitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            HistoryModel historyModel = new HistoryModel();
            historyModel.setId(tabId);
            historyModel.setName(webview.getTitle());
            historyModel.setUrl(webview.getUrl());
            historyModel.setImage(fileName);
            dbHelper.insertUpdateTabs(historyModel);
        } catch (Exception e) {
            Log.d("WebApp", "Update Tabs " + e.getLocalizedMessage());
        }
    }

}
