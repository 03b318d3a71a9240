/*
 * Resolves the activity to start from the package manager's launch intent, not from a class name,
 * so the test follows whatever the manifest marks as launcher. It runs with native graphics on a
 * 360 x 640 dp xhdpi screen so the drawn window has a real size. Before each check and screenshot,
 * it waits on the main looper until the rows and every row image have arrived. The second screen
 * is built from the very intent the first row's click started.
 */
package com.obdalia;

import static com.obdalia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.wordpress.WordPressStandIn;

/**
 * The start command, {@code mvn -B test -Dtest=StartAppTest}: with the WordPress stand-in serving, it
 * launches the manifest's launcher activity as the launcher does, checks the first page and
 * writes target/screens/main_page.png, then opens the first post and writes target/screens/news_details.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @After
    public void stopRequests() {
        TestSupport.stopRequests();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launcherListsTheFirstPageOfNews() throws Exception {
        WordPressStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns the MAIN/LAUNCHER intent; its component names the
        // class that is loaded below by name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast from Class.forName is unchecked, which is why the method suppresses that
        // warning.
        Activity main = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The wait covers images as well as rows, so the screenshot is never taken with empty
        // image views.
        waitFor(() -> list.getChildCount() == 12 && imagesLoaded(list));
        // Rows are newest first, so the part numbers count down 30, 29, 28; the list shows titles
        // with & already decoded.
        String[] first = {"Local market report & more, part 30", "Hospital opens new ward: 29", "Road works on Main Street – 28"};
        for (int row = 0; row < 3; row++) {
            assertEquals(first[row], ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString());
        }
        assertEquals("2026-11-15T02:00:00", ((TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString());
        // The refresh spinner must have stopped once the first page arrived.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        screen(main, "main_page");

        // The row's R.id.click child takes the click, not the row view itself.
        list.getChildAt(0).findViewById(R.id.click).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The intent extra still carries the HTML-escaped title, unlike the decoded text shown in
        // the row.
        assertEquals("Local market report &amp; more, part 30", open.getStringExtra("title"));
        Activity details = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(open.getComponent().getClassName()), open).setup().get();
        RecyclerView related = details.findViewById(R.id.recyclerView);
        // The details screen is ready only when it has 10 related rows with images and its header
        // image is set.
        waitFor(() -> related.getChildCount() == 10 && imagesLoaded(related)
                && ((ImageView) details.findViewById(R.id.image)).getDrawable() != null);
        screen(details, "news_details");
    }

    /**
     * Returns true for an empty list, so callers always pair it with a child count.
     */
    private static boolean imagesLoaded(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) return false;
        }
        return true;
    }

    private static void screen(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out by setup() at the configured screen size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the result of mkdirs is ignored, so an
        // existing folder is fine.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
