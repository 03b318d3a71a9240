/*
 * Loads the page named by the "url" extra into a WebView with JavaScript enabled; the back button
 * returns to the previous screen.
 */
package com.obdalia.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.obdalia.R;

/**
 * Shows one page of the site (privacy policy, contact, disclaimer), given in the "url" extra.
 */
public class BannerDetails extends AppCompatActivity {

    WebView webView;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_details);
        webView = findViewById(R.id.webView);
        back = findViewById(R.id.back);
        back.setOnClickListener(view -> onBackPressed());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
