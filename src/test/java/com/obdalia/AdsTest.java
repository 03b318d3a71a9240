/*
 * Robolectric tests for ads on two screens. They cover MainPage's AdMob banner, its native ad in a
 * list row, its delayed interstitial and hiding the banner while the keyboard is up, then
 * MoreCatNews' banner and the other FaceBookAd calls. Ads are checked both in the view tree and
 * through Robolectric's captured log lines. Ad callbacks are posted to the main looper, so each
 * test idles it before asserting and advances its clock to reach timed work. Requests started in a
 * test are stopped after it through TestSupport.
 */
package com.obdalia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.obdalia.activity.MainPage;
import com.obdalia.activity.MoreCatNews;
import com.obdalia.utils.FaceBookAd;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import standin.wordpress.WordPressStandIn;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void stopRequests() {
        TestSupport.stopRequests();
    }

    @Before
    public void setUp() {
        WordPressStandIn.start();
    }

    /**
     * A substring match against every captured log message, so a line only needs to contain the
     * text.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view the native ad put in the row's card (inside the card's LinearLayout), or null. */
    private static View nativeAdOfRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Each level returns null when it is missing, so waitFor can poll this before the row is
        // laid out or the ad has arrived.
        ViewGroup card = row == null ? null : row.itemView.findViewById(R.id.adLayCard);
        ViewGroup holder = card == null ? null : (ViewGroup) card.getChildAt(0);
        return holder == null ? null : holder.getChildAt(0);
    }

    /** Banner in adLay, native ad in row AD_REPEAT-1 only, interstitial after 3 s. */
    @Test
    public void mainPageShowsBannerNativeRowAndInterstitial() {
        // Only create() runs here: the banner view is added during onCreate but stays GONE until
        // idling the looper delivers its load callback.
        ActivityController<MainPage> c = Robolectric.buildActivity(MainPage.class).create();
        LinearLayout adLay = c.get().findViewById(R.id.adLay);
        assertTrue(adLay.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.GONE, adLay.getVisibility());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, adLay.getVisibility());

        // The list lays out rows only once the activity is resumed and visible, so view holders
        // can be found only after this.
        c.start().resume().visible();
        RecyclerView list = c.get().findViewById(R.id.recyclerView);
        // Position 9 is the row the javadoc calls AD_REPEAT-1.
        TestSupport.waitFor(() -> nativeAdOfRow(list, 9) != null);
        View card = list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.adLayCard);
        View ad = nativeAdOfRow(list, 9);
        assertTrue(ad instanceof UnifiedNativeAdView);
        assertEquals("Sample ad headline", text(ad, R.id.ad_headline));
        assertEquals(View.VISIBLE, card.getVisibility());
        // Row 8's card stays GONE, which shows that only the chosen row carries the ad.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.adLayCard).getVisibility());

        assertFalse(logged("admob interstitial"));
        // The interstitial must not be logged before the looper clock moves forward 3 seconds, and
        // must be logged after.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(logged("admob interstitial " + c.get().getString(R.string.admob_interstitial_id) + " shown"));
    }

    /** The global layout listener hides the banner while the visible frame is 100dp+ short of the root. */
    @Test
    public void mainPageBannerHidesWhileKeyboardIsUp() {
        // setup() runs the whole lifecycle, so the layout listener is already registered.
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        View root = page.getWindow().getDecorView();
        View adLay = page.findViewById(R.id.adLay);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        // Shrinking the display by 300 px and dispatching a global layout reruns the listener
        // against the shorter frame; restoring the height and dispatching again must show the
        // banner.
        display.setHeight(height - 300);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, adLay.getVisibility());
        display.setHeight(height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, adLay.getVisibility());
    }

    /** MoreCatNews' banner, then every other public FaceBookAd call, filling its container. */
    @Test
    public void faceBookAdFillsItsContainers() {
        // MoreCatNews is started with a catId extra; its banner appears in fbAdlay once the looper
        // is idled.
        MoreCatNews page = Robolectric.buildActivity(MoreCatNews.class,
                new Intent().putExtra("catId", "131")).setup().get();
        LinearLayout banner = page.findViewById(R.id.fbAdlay);
        shadowOf(getMainLooper()).idle();
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A second FaceBookAd on the same page loads the remaining public ad types into new
        // containers, all delivered by one idle.
        FaceBookAd ads = new FaceBookAd(page);
        LinearLayout nativeAd = new LinearLayout(page);
        LinearLayout nativeBanner = new LinearLayout(page);
        ads.setFacebookNativeAd(nativeAd);
        ads.setFacebookNativeBannerAd(nativeBanner, R.layout.fb_native_banner2);
        ads.setInterstitialAd();
        shadowOf(getMainLooper()).idle();

        View lay = nativeAd.getChildAt(0); // NativeAdLayout holding native_ad_lay
        assertEquals("Sample Advertiser", text(lay, R.id.native_ad_title));
        assertEquals("Sample ad text", text(lay, R.id.native_ad_body));
        // The AdChoices container must hold exactly one child view.
        assertEquals(1, ((ViewGroup) lay.findViewById(R.id.ad_choices_container)).getChildCount());
        View bannerLay = nativeBanner.getChildAt(0); // NativeAdLayout holding fb_native_banner2
        assertTrue(bannerLay.findViewById(R.id.native_icon_view) != null);
        assertEquals("Sample Advertiser", text(bannerLay, R.id.native_ad_title));
        assertEquals("Open", text(bannerLay, R.id.native_ad_call_to_action));
        // The interstitial is only checked through its log line, which names the unit id.
        assertTrue(logged("facebook interstitial " + page.getString(R.string.fb_interstitial_id) + " shown"));
    }
}
