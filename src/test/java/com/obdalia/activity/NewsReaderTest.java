/*
 * Covers the news list on MainPage (paging at the bottom of the scroll view, pull-to-refresh and
 * server errors), NewsDetails and MoreCatNews. setUp starts WordPressStandIn and counts the Volley
 * requests whose URL contains /posts in posts, indexed by the event constant. From that count a
 * test can tell how many page requests were queued and how many finished, and catch an extra one.
 * failPosts makes the /posts answers fail with the given status, and failPosts(0) lets pages load
 * again; every test that sets it restores it in finally. Helpers drive the UI: bottom scrolls to
 * the end, pull fakes a swipe down, and details opens the first row of the main list.
 */
package com.obdalia.activity;

import static com.obdalia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.RequestQueue;
import com.obdalia.R;
import com.obdalia.TestSupport;
import com.obdalia.utils.MyApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import standin.wordpress.WordPressStandIn;

/** Paging, refresh and errors of the news list; news details; more category news. */
@RunWith(RobolectricTestRunner.class)
public class NewsReaderTest {

    /**
     * JUnit makes a new instance for each test, so the counts start at zero every time.
     */
    private final int[] posts = new int[6]; // posts requests by Volley event: [0] queued, [5] finished

    @After
    public void stopRequests() {
        TestSupport.stopRequests();
    }

    @Before
    public void setUp() {
        WordPressStandIn.start();
        // The listener is added to the application's shared queue, which the @After method stops.
        MyApplication.getRequestQueue().addRequestEventListener((r, e) -> {
            // Only the queued and finished events are counted; all other events and non-/posts
            // URLs are skipped.
            if (r.getUrl().contains("/posts") && (e == RequestQueue.RequestEvent.REQUEST_QUEUED
                    || e == RequestQueue.RequestEvent.REQUEST_FINISHED)) posts[e]++;
        });
    }

    @Test
    public void theListPagesAtTheBottomUntilAnEmptyPageAndARefreshStartsAgain() {
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The first page holds 12 posts.
        waitFor(() -> list.getChildCount() == 12);
        bottom(main);
        // Page 2 appends 12 more; row 12 is the first post of page 2, part 18 = 30 − 12, since the
        // part numbers drop by one per post.
        waitFor(() -> list.getChildCount() == 24);
        assertEquals("Local market report & more, part 18", title(list, 12));
        bottom(main);
        // Page 3 adds only 6 rows (30 in all), so the next page comes back empty.
        waitFor(() -> list.getChildCount() == 30);
        bottom(main); // page 4 is empty
        // Four finished requests means the empty page 4 has been answered.
        waitFor(() -> posts[5] >= 4);
        bottom(main);
        // A bottom reached after the empty page queues no fifth request, so paging has stopped.
        assertEquals(4, posts[0]);

        ((View) main.findViewById(R.id.nestedScrollView)).scrollTo(0, 0);
        pull(main.findViewById(R.id.swipeRefreshLayout));
        // A refresh replaces the list with page 1 (12 rows, newest first) instead of appending to
        // it.
        waitFor(() -> list.getChildCount() == 12);
        assertEquals("Local market report & more, part 30", title(list, 0));
        bottom(main);
        // Paging works again after the refresh, so the stop caused by the empty page has been
        // reset.
        waitFor(() -> list.getChildCount() == 24);
    }

    @Test
    public void aServerErrorShowsTheErrorDialog() {
        WordPressStandIn.start().failPosts(500);
        try {
            MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Server returned HTTP 500", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The spinner stops even though the load failed.
            assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        } finally {
            WordPressStandIn.start().failPosts(0);
        }
    }

    @Test
    public void moreNewsStopsItsSpinnerOnAnErrorAndPagesOnAfterIt() {
        WordPressStandIn.start().failPosts(500);
        try {
            // catId is a comma-separated list of category ids, passed as a single string.
            MoreCatNews more = Robolectric.buildActivity(MoreCatNews.class, new Intent().putExtra("catId", "129,87,130,89,132")).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Server returned HTTP 500", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Despite its id, the view is a SwipeRefreshLayout.
            SwipeRefreshLayout refresh = more.findViewById(R.id.swipyRefreshLayout);
            assertFalse(refresh.isRefreshing());
            WordPressStandIn.start().failPosts(0);
            pull(refresh);
            RecyclerView list = more.findViewById(R.id.recyclerView);
            // MoreCatNews pages hold 13 posts; the adapter count is used because RecyclerView lays
            // out only the visible children.
            waitFor(() -> list.getAdapter().getItemCount() == 13 && list.getChildCount() > 0);
            WordPressStandIn.start().failPosts(500);
            // Scrolling far past the end reaches the last row and asks for page 2, which now
            // fails.
            list.scrollBy(0, 100_000); // page 2 fails
            // Three requests (the failed first load, the refresh and the failed page 2) are all
            // finished, so the failure leaves nothing pending.
            waitFor(() -> posts[5] == posts[0] && posts[0] == 3);
            WordPressStandIn.start().failPosts(0);
            list.scrollBy(0, -100_000);
            // Scrolling away and back reaches the end again; page 2 is requested anew after its
            // failure and adds 13 more.
            list.scrollBy(0, 100_000);
            waitFor(() -> list.getAdapter().getItemCount() == 26);
        } finally {
            WordPressStandIn.start().failPosts(0);
        }
    }

    @Test
    public void detailsShowThePostAndTenRelatedPostsThatOpenTheirOwnDetails() {
        NewsDetails details = details();
        assertEquals("Local market report & more, part 30", text(details, R.id.title));
        assertEquals("2026-11-15T02:00:00", text(details, R.id.time));
        WebView web = details.findViewById(R.id.webView);
        // The loaded HTML ends with the post body and a Read more link.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("<p>Local market report, story 30.</p>"
                + "<p><a href=\"https://news.example/more/local-market-report-30/\">Read more</a></p>"));
        RecyclerView related = details.findViewById(R.id.recyclerView);
        waitFor(() -> related.getChildCount() == 10);
        for (int i = 0; i < 10; i++) {
            // Each related title must end in a part number from 31 to 60, so none of the 30 posts
            // on the main list appear here.
            assertTrue(title(related, i), title(related, i).matches(".*\\D(3[1-9]|[45]\\d|60)")); // posts of 129,87,130,89,132
        }
        related.getChildAt(3).findViewById(R.id.click).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), next.getComponent().getClassName());
        // The next intent carries the HTML-escaped title; Html.fromHtml decodes it to match the
        // row text.
        assertEquals(title(related, 3), Html.fromHtml(next.getStringExtra("title")).toString());
        assertTrue(next.getStringExtra("content").startsWith("<p>"));
        // The time extra has the same year-month prefix as the main post's time.
        assertTrue(next.getStringExtra("time").startsWith("2026-11-"));
    }

    @Test
    public void detailsShareSpeakAndOpenLinksOutside() {
        NewsDetails details = details();
        details.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the decoded title, a newline, the post link and a newline.
        assertTrue(text, text.startsWith("Local market report & more, part 30\nhttps://news.example/2026/11/local-market-report-30/\n"));

        // Speech must still work after a pause and resume; isShutdown below confirms the engine is
        // not shut down.
        details.onPause(); // the user leaves the screen and comes back
        details.onResume();
        details.findViewById(R.id.speaker).performClick();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        String spoken = speech.getLastSpokenText();
        // The spoken text uses the raw, HTML-escaped title, then a blank line, then the content
        // HTML.
        assertTrue(spoken, spoken.startsWith("Local market report &amp; more, part 30\n\n<p>Local market report, story 30."));
        assertFalse(speech.isShutdown());

        WebView web = details.findViewById(R.id.webView);
        // Returning true means the WebView does not load the link itself; an ACTION_VIEW activity
        // is started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/more/x/"));
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/more/x/", view.getDataString());
        // With checkActivities(true), startActivity throws ActivityNotFoundException when no
        // activity resolves the intent, so this link checks that the failure is handled and the
        // call still returns true.
        shadowOf(details.getApplication()).checkActivities(true); // no app takes this link
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuch:x"));
    }

    @Test
    public void moreNewsListsItsCategoriesThirteenAPage() {
        NewsDetails details = details();
        details.findViewById(R.id.moreNews).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals("129,87,130,89,132", intent.getStringExtra("catId"));
        // The moreNews click starts MoreCatNews with the category list and finishes the details
        // screen.
        assertTrue(details.isFinishing());
        MoreCatNews more = Robolectric.buildActivity(MoreCatNews.class, intent).setup().get();
        RecyclerView list = more.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 13 && list.getChildCount() > 0);
        // Part 60 is the newest post in those categories.
        assertEquals("Cycling race route & more, part 60", title(list, 0));
        list.scrollBy(0, 100_000);
        waitFor(() -> list.getAdapter().getItemCount() == 26);

        list.scrollBy(0, -100_000);
        int asked = posts[0];
        pull(more.findViewById(R.id.swipyRefreshLayout));
        // Right after the pull the old rows are gone, and reaching the bottom while page 1 is in
        // flight must not queue another request.
        list.scrollBy(0, 100_000); // before the answer: no rows of the old list, and no second request for page 1
        assertEquals(0, list.getChildCount());
        waitFor(() -> posts[5] == posts[0]);
        // Exactly one request was added, the refresh.
        assertEquals(asked + 1, posts[0]);
        // After the refresh the list holds page 1 only.
        assertEquals(13, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.click).performClick();
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), next.getComponent().getClassName());
        // As on the main list, the title extra stays HTML-escaped.
        assertEquals("Cycling race route &amp; more, part 60", next.getStringExtra("title"));
    }

    /** NewsDetails as MainPage's first row opens it. */
    private NewsDetails details() {
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 12);
        list.getChildAt(0).findViewById(R.id.click).performClick();
        // NewsDetails is built from the intent the click started, as the system would start it.
        return Robolectric.buildActivity(NewsDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Scrolls from the top to the exact bottom. */
    private static void bottom(Activity main) {
        NestedScrollView scroll = main.findViewById(R.id.nestedScrollView);
        // scrollTo to the current position fires no scroll change, so resetting to the top lets
        // two bottom calls in a row each register.
        scroll.scrollTo(0, 0);
        // The largest scroll offset is the content height minus the viewport height.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
    }

    /** A finger pulls the list down; Robolectric draws no frames, so the spinner's animation is ended as its last frame would. */
    private static void pull(ViewGroup refresh) {
        long t = SystemClock.uptimeMillis();
        // Down at y = 10, moves to 300 and 600 over 150 ms, then up; a long downward drag on the
        // layout.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 600, 0));
        for (int i = 0; i < refresh.getChildCount(); i++) {
            View child = refresh.getChildAt(i);
            // SwipeRefreshLayout notifies its refresh listener only when the spinner's animation
            // ends, so without this call no reload starts.
            if (child.getAnimation() != null) ReflectionHelpers.callInstanceMethod(child, "onAnimationEnd");
        }
    }

    private static String title(RecyclerView list, int row) {
        // getChildAt returns null for a row that is not laid out, so row must be a visible child.
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
