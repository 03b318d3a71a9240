/*
 * Tests that MyFirebaseMessagingService turns a push message into one posted notification. The
 * notification payload and the complete data payload each post a title, a text and a big picture
 * taken from the image URL. An image that fails falls back to the web_icon drawable, and a data
 * payload without a title posts nothing. Each message goes to a fresh service instance, and
 * receive polls the shadow NotificationManager until it holds exactly one entry. The last test
 * starts the Firebase init provider, sends the instance-ID event to the ID service and looks for
 * the refreshed-token log line.
 */
package com.obdalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.obdalia.activity.MainPage;
import com.obdalia.services.MyFirebaseInstanceIDService;
import com.obdalia.services.MyFirebaseMessagingService;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import standin.wordpress.WordPressStandIn;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

    /**
     * Tests that use this image start WordPressStandIn first and then check the decoded bitmap's
     * size.
     */
    private static final String IMAGE = "https://news.example/wp-content/uploads/news-red.png";

    /**
     * Shadow of the application's NotificationManager; receive polls its count and reads the
     * posted notifications from it.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE));

    @After
    public void stopRequests() {
        // Runs after every test, whether it passed or failed.
        TestSupport.stopRequests();
    }

    /** Delivers the message to a service made by the host; waits for its one notification. */
    private Notification receive(RemoteMessage message) {
        // Robolectric builds the service so its onCreate runs; onMessageReceived is then called
        // directly on the test thread, with no Firebase delivery in between.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        // The wait is for exactly one notification, so a second posted notification makes this
        // fail after 10 s instead of passing.
        TestSupport.waitFor(() -> notifications.size() == 1);
        return notifications.getAllNotifications().get(0);
    }

    /**
     * Builds a RemoteMessage straight from a Bundle, so its notification title, body and image
     * come from these keys; image may be any string, including a URL that cannot be fetched.
     */
    private static RemoteMessage notificationPayload(String image) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Headline");
        bundle.putString("gcm.n.body", "Story text");
        bundle.putString("gcm.n.image", image);
        return new RemoteMessage(bundle);
    }

    private static Bitmap picture(Notification n) {
        // The big picture sits in the extras under EXTRA_PICTURE; with no picture this returns
        // null and the callers' getWidth or sameAs would throw.
        return n.extras.getParcelable(Notification.EXTRA_PICTURE);
    }

    @Test
    public void notificationPayloadPostsBigPictureOpeningMainPage() {
        // Started before delivery, because the size check below needs the image to load.
        WordPressStandIn.start();
        Notification n = receive(notificationPayload(IMAGE));
        assertEquals("Headline", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Story text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(96, picture(n).getWidth()); // news-red.png is 96 x 64
        // contentIntent is a PendingIntent; its shadow exposes the wrapped Intent, which must name
        // MainPage.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainPage.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void failingImageGivesWebIcon() {
        // No WordPressStandIn is started, and the URL points at loopback port 1, where the fetch
        // is expected to fail.
        Notification n = receive(notificationPayload("http://127.0.0.1:1/x.png"));
        // sameAs compares dimensions, config and pixels, so the picture must match a fresh decode
        // of R.drawable.web_icon.
        assertTrue(picture(n).sameAs(BitmapFactory.decodeResource(
                RuntimeEnvironment.getApplication().getResources(), R.drawable.web_icon)));
    }

    /** A data payload missing its title posts nothing; the full one that follows posts one. */
    @Test
    public void dataPayloadPostsOnlyWhenComplete() {
        WordPressStandIn.start();
        // This message has no title; it goes to its own service instance and nothing waits for it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("to").setData(Map.of("body", "b", "image", IMAGE, "post_id", "7")).build());
        Notification n = receive(new RemoteMessage.Builder("to").setData(Map.of(
                "title", "Full", "body", "Data text", "image", IMAGE, "post_id", "7")).build());
        assertEquals("Full", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // This test checks the height and the first test checks the width, so between them both
        // sides of the image are covered.
        assertEquals(64, picture(n).getHeight());
        // If the message without a title had posted as well, the count would be 2 and the wait in
        // receive would have failed.
        assertEquals(1, notifications.size());
    }

    /** Robolectric creates no manifest provider in tests, so the test starts FirebaseInitProvider as the OS would. */
    @Test
    public void tokenRefreshReadsTheToken() {
        Robolectric.buildContentProvider(com.google.firebase.provider.FirebaseInitProvider.class).create();
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // startCommand(0, 1) delivers the event intent with no flags and start id 1, as a system
        // start would.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        // Passes if any log entry under this tag starts with the prefix; the token value itself is
        // not checked.
        assertTrue(ShadowLog.getLogsForTag("FirebaseInstanceID").stream()
                .anyMatch(l -> l.msg.startsWith("Refreshed token: ")));
    }
}
