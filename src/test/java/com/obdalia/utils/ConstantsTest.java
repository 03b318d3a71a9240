/*
 * Tests the helpers in Constants under Robolectric: both file-size formatters, two-digit padding,
 * e-mail checking, the connectivity check, snackbar display and the exit message. Network state is
 * faked through the ConnectivityManager shadow, and the snackbar test runs the main looper so
 * posted work completes before the view is checked.
 */
package com.obdalia.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.obdalia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    /**
     * TemporaryFolder gives each test an empty directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileSizeOfBytes() {
        // The long overload keeps a value of exactly 1024 in the lower unit and drops a trailing
        // .0, so 2 MiB reads "2 MB" and 1536 / 1024 gives "1.5 KB".
        assertEquals("1024 B", Constants.getFileSize(1024));
        assertEquals("1.5 KB", Constants.getFileSize(1536));
        assertEquals("1024 KB", Constants.getFileSize(Constants.MiB));
        assertEquals("2 MB", Constants.getFileSize(2 * Constants.MiB));
        assertEquals("1024 MB", Constants.getFileSize(Constants.GiB));
        assertEquals("2.25 GB", Constants.getFileSize(Constants.GiB * 9 / 4));
    }

    @Test
    public void fileSizeOfFile() throws Exception {
        // The File overload answers "Is't File" for a directory and prints the full double with
        // its .0, as in 1500 / 1024 = 1.46484375 KB.
        assertEquals("Is't File", Constants.getFileSize(tmp.getRoot()));
        File f = tmp.newFile();
        Files.write(f.toPath(), new byte[1024]);
        assertEquals("1024.0 B", Constants.getFileSize(f));
        Files.write(f.toPath(), new byte[1500]);
        assertEquals("1.46484375 KB", Constants.getFileSize(f));
        Files.write(f.toPath(), new byte[3 * 1024 * 1024 / 2]);
        assertEquals("1.5 MB", Constants.getFileSize(f));
    }

    @Test
    public void twoDigitsAndEmail() {
        assertEquals("09", Constants.getDD(9));
        assertEquals("10", Constants.getDD(10));
        assertTrue(Constants.isValidEmail("first.last@mail.example.com"));
        // A domain with no dot is rejected.
        assertFalse(Constants.isValidEmail("user@localhost"));
    }

    @Test
    public void connectionOnlyForWifiOrMobile() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
        boolean[] expected = {true, true, false};
        for (int i = 0; i < types.length; i++) {
            // Each pass sets a connected network of the next type; only wifi and mobile count as a
            // connection.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, types[i], 0, true, true));
            assertEquals(expected[i], Constants.checkConnection(app));
        }
        // With no active network the check answers false rather than failing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Constants.checkConnection(app));
    }

    @Test
    public void snackbarShowsInCoordinatorLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        CoordinatorLayout layout = new CoordinatorLayout(activity);
        activity.setContentView(layout);
        Constants.ShowSnackbar(layout, "Saved");
        // Running the queued main-looper work lets the snackbar attach its view inside the layout
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = layout.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Saved", text.getText().toString());
    }

    @Test
    public void exitMessageNamesTheApp() {
        assertEquals("Please Rate the <b>Obdalia</b> app on the Play Store a <b>5-star</b> rating. Your support is very important to us.",
                Constants.getExitAppMessage(RuntimeEnvironment.getApplication()));
    }
}
