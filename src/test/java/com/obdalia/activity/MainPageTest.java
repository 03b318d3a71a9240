/*
 * Exercises the ways MainPage opens a page: the search box and button, a shortcut icon, a deep
 * link, the overflow menu and the rate dialog shown on back. An open is checked through its side
 * effects. The next started activity is WebViewActivity, LAST_CALLED_URL in shared preferences
 * holds the URL, and TAB_ID holds the id of the tab row that DbHelper returns first. Each open
 * therefore adds one tab row. Every test starts WordPressStandIn before it runs and stops the
 * Volley queue after it.
 */
package com.obdalia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.obdalia.R;
import com.obdalia.TestSupport;
import com.obdalia.db.DbHelper;
import com.obdalia.utils.MyApplication;
import com.obdalia.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.wordpress.WordPressStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @After
    public void stopRequests() {
        TestSupport.stopRequests();
    }

    @Before
    public void standIn() {
        WordPressStandIn.start();
    }

    private static MainPage start(Intent intent) {
        return Robolectric.buildActivity(MainPage.class, intent).setup().get();
    }

    /** WebViewActivity was started with TAB_ID = the newest tab row and LAST_CALLED_URL = url. */
    private static void assertOpened(MainPage page, String url) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next launch.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        SharedPreference pref = MyApplication.getAppSharedPreference();
        assertEquals(url, pref.getString("LAST_CALLED_URL"));
        // getId returns a String here, compared with the string stored under TAB_ID.
        assertEquals(new DbHelper(page).getTabs().get(0).getId(), pref.getString("TAB_ID"));
    }

    @Test
    public void searchBoxAndButtonOpenTextOrGoogleSearch() {
        MainPage page = start(null);
        EditText box = page.findViewById(R.id.searchUrlEt);
        // With the box empty, neither the button nor the Done action starts anything or adds a tab
        // row.
        page.findViewById(R.id.search_button).performClick();
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(new DbHelper(page).getTabs().isEmpty());

        box.setText("cats & dogs");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Text that is not a URL becomes a search query, with the space encoded as %20 and & as
        // %26.
        assertOpened(page, "https://www.google.com/search?query=cats%20%26%20dogs");
        box.setText("http://site.example/a?b=c");
        page.findViewById(R.id.search_button).performClick();
        // Text with a scheme is opened unchanged, query string included.
        assertOpened(page, "http://site.example/a?b=c");
        // Two opens give two tab rows; the empty attempts above added none.
        assertEquals(2, new DbHelper(page).getTabs().size());
    }

    @Test
    public void shortcutIconOpensItsLink() {
        MainPage page = start(null);
        page.findViewById(R.id.imgCustomseven).performClick();
        // The expected URL is read from the string resource, so the test holds for whatever
        // custom_link_seven contains.
        assertOpened(page, page.getString(R.string.custom_link_seven));
    }

    @Test
    public void deepLinkOpensInBrowser() {
        // An ACTION_VIEW intent arriving at launch is opened in the browser like typed text.
        MainPage page = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://deep.example/x")));
        assertOpened(page, "https://deep.example/x");
    }

    @Test
    public void menuItemsOpenBannerDetailsWithTheirPage() {
        MainPage page = start(null);
        int[] items = {R.id.privacyPolicyClick, R.id.contactUsClick, R.id.disclaimerClick};
        String[] pages = {"privacy-policy", "contact-us", "about-us"};
        for (int i = 0; i < 3; i++) {
            // The menu is reopened on each pass, because clicking an item dismisses the popup.
            page.findViewById(R.id.menuDot).performClick();
            PopupWindow popup = shadowOf(page.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(items[i]).performClick();
            assertFalse(popup.isShowing());
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(BannerDetails.class.getName(), next.getComponent().getClassName());
            // The third item, disclaimerClick, is expected to open the about-us page.
            String url = "https://policy.example/" + pages[i] + "/";
            assertEquals(url, next.getStringExtra("url"));
            BannerDetails details = Robolectric.buildActivity(BannerDetails.class, next).setup().get();
            // BannerDetails loads the url extra into its WebView unchanged.
            assertEquals(url, shadowOf((android.webkit.WebView) details.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void backShowsRateDialog() {
        MainPage page = start(null);
        // Each back press shows a new dialog, so the latest dialog is read again every time.
        page.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // The ok button dismisses the dialog and opens the app's store listing with ACTION_VIEW.
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.obdalia", store.getDataString());

        page.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.not_now).performClick();
        // not_now only dismisses the dialog; the page keeps running.
        assertFalse(dialog.isShowing() || page.isFinishing());

        page.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.have_rated).performClick();
        // have_rated finishes the activity.
        assertTrue(page.isFinishing());
    }
}
