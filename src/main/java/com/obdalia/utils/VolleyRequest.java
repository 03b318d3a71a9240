/*
 * Runs a GET for a string through MyApplication's shared Volley queue and reports to a two-method
 * listener: the body goes to onResponse, and a readable error message goes to onError.
 */
package com.obdalia.utils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

/**
 * A GET through the application's Volley queue; the answer comes back on the main thread.
 */
public class VolleyRequest {

    public interface OnStringResponseListner {
        void onResponse(String response);

        void onError(String message);
    }

    public void getResponse(String url, OnStringResponseListner listner) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listner::onResponse, error -> {
            // If the server answered, the message carries its status, such as "Server returned
            // HTTP 404"; otherwise it uses Volley's own error text.
            String message = error.networkResponse != null
                    ? "Server returned HTTP " + error.networkResponse.statusCode
                    : "Network error: " + error.getMessage();
            listner.onError(message);
        });
        MyApplication.getRequestQueue().add(request);
    }
}
