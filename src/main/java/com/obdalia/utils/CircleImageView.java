package com.obdalia.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image view (the profile picture), drawn by de.hdodenhof's CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
