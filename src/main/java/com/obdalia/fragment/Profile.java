/*
 * A Fragment that inflates the profile layout and looks up the user's image, email, name and
 * mobile fields, plus four document image views. It also builds a SharedPreference from the host
 * activity. The views are found, but nothing in this fragment sets their content.
 */
package com.obdalia.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalia.R;
import com.obdalia.utils.CircleImageView;
import com.obdalia.utils.SharedPreference;

public class Profile extends Fragment {

    private Activity thisActivity;
    private SharedPreference sharedPreference;
    TextView user_mobile,user_name,user_email;
    CircleImageView user_image;
    ImageView aadharImage,panImage,dlImage,rcImage;

    /**
     * The fields are reassigned each time the view is created, and getActivity is non-null while
     * the fragment is attached. inflate is called with attachToRoot false because the framework
     * adds the returned view to container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile, container, false);
        thisActivity = getActivity();
        sharedPreference = new SharedPreference(getActivity());

        user_image = v.findViewById(R.id.user_image);
        user_email = v.findViewById(R.id.user_email);
        user_name = v.findViewById(R.id.user_name);
        user_mobile = v.findViewById(R.id.user_mobile);

        aadharImage = v.findViewById(R.id.aadharImage);
        panImage = v.findViewById(R.id.panImage);
        dlImage = v.findViewById(R.id.dlImage);
        rcImage = v.findViewById(R.id.rcImage);


        return v;
    }

    /**
     * Only forwards to the superclass. It fires when a transaction shows or hides the fragment,
     * and that does not rerun onCreateView.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
