package com.obdalia.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.obdalia.R;

/**
 * The application: holds the shared SharedPreference and the one Volley request queue.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private SharedPreference sharedPreference;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sharedPreference = new SharedPreference(this);
        requestQueue = Volley.newRequestQueue(this);
    }

    public static SharedPreference getAppSharedPreference() {
        return instance.sharedPreference;
    }

    public static RequestQueue getRequestQueue() {
        return instance.requestQueue;
    }

    /**
     * Loads the image at url into imageView through the Volley queue; a failed load shows web_icon.
     * context may be null: the application's queue serves every caller.
     */
    public static void setImageView(Context context, ImageView imageView, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        ImageRequest request = new ImageRequest(url, imageView::setImageBitmap, 0, 0,
                ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565,
                error -> imageView.setImageResource(R.drawable.web_icon));
        getRequestQueue().add(request);
    }
}
