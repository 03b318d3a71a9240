/*
 * Checks that the Profile fragment, once attached to a plain activity, has bound each of its eight
 * view fields to the view with the matching id in its inflated layout.
 */
package com.obdalia.fragment;

import static org.junit.Assert.*;

import android.app.Activity;

import com.obdalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void inflatesProfileAndBindsItsViews() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the fragment inflates its layout, so its views resolve the app's
        // style attributes.
        host.setTheme(R.style.AppTheme);
        Profile profile = new Profile();
        // commitNow runs the transaction at once, so the fragment's views exist before the
        // assertions.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();

        android.view.View[] bound = {profile.user_image, profile.user_name, profile.user_email, profile.user_mobile,
                profile.aadharImage, profile.panImage, profile.dlImage, profile.rcImage};
        int[] ids = {R.id.user_image, R.id.user_name, R.id.user_email, R.id.user_mobile,
                R.id.aadharImage, R.id.panImage, R.id.dlImage, R.id.rcImage};
        for (int i = 0; i < ids.length; i++) {
            assertNotNull(bound[i]);
            assertSame(host.findViewById(ids[i]), bound[i]);
        }
    }
}
