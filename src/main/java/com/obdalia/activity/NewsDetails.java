/*
 * Shows one post that arrives through intent extras: its title, time and image in views, and its
 * body in a WebView. Below the post, a list shows ten random posts from the category in
 * Constants.NEWS_DETAILS_ID. setWebView fills the views, builds the text for speech and starts the
 * related-posts request, whose answer replaces the adapter's array. A TextToSpeech engine reads
 * the title and body on demand. A five-second CountDownTimer started in onCreate shows an
 * interstitial unless onPause cancels it first. Banner and native ads come from the FaceBookAd or
 * GoogleAdMob helper chosen by Constants.AD_TYPE, and links tapped in the body open in other apps.
 */
package com.obdalia.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdalia.R;
import com.obdalia.utils.Constants;
import com.obdalia.utils.FaceBookAd;
import com.obdalia.utils.GoogleAdMob;
import com.obdalia.utils.JSONUtils;
import com.obdalia.utils.MyApplication;
import com.obdalia.utils.SharedPreference;
import com.obdalia.utils.VolleyRequest;

import java.util.Locale;

import org.json.JSONArray;

public class NewsDetails extends AppCompatActivity {

    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    Activity thisActivity = this;
    TextView newsTitle;
    TextView time, title, content;
    WebView webView;
    ImageView share, back,image;
    TextView moreNews;
    RecyclerView recyclerView;
    LinearLayout bottomBannerLay;
    NestedScrollView nestedScrollView;
    CardView fbAdlay;
    FaceBookAd faceBookAd;
    GoogleAdMob googleAdMob;
    /**
     * Starts with an empty array, so the related list shows no rows until the request answers.
     */
    RecyclerViewAdapter listAdapter = new RecyclerViewAdapter(1);
    TextToSpeech textToSpeech;
    LinearLayout speaker;
    /**
     * Filled once in setWebView with the title and the content extra, separated by a blank line;
     * the speaker button reads it in full.
     */
    StringBuilder toSpeak = new StringBuilder();

    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_details);


        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);


        nestedScrollView = findViewById(R.id.nestedScrollView);
        bottomBannerLay = findViewById(R.id.bottomBannerLay);
        recyclerView = findViewById(R.id.recyclerView);
        webView = findViewById(R.id.webView);
        back = findViewById(R.id.back);
        moreNews = findViewById(R.id.moreNews);
        newsTitle = findViewById(R.id.newsTitle);
        share = findViewById(R.id.share);
        image = findViewById(R.id.image);
        time = findViewById(R.id.time);
        title = findViewById(R.id.title);
        fbAdlay = findViewById(R.id.fbAdlay);
        content = findViewById(R.id.content);
        speaker = findViewById(R.id.speaker);




        newsTitle.setText("Khabre Jara Hatke");
        // catId must be set before setWebView is called below, because setWebView calls getNews,
        // which builds its URL from catId; this replaces the field's initial "2".
        catId = Constants.NEWS_DETAILS_ID;






        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(listAdapter);



        share.setOnClickListener(view -> {
            // Built at click time from the displayed title and newsLink, so it reflects whatever
            // setWebView loaded from the extras.
            String body = title.getText().toString() + "\n" + newsLink + "\nvia " + getString(R.string.app_name) + " app\n" +
                    "डाउनलोड करें\n" +
                    "https://play.google.com/store/apps/details?id=com.obdalia";
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(sharingIntent, "Share link!"));
        });



        back.setOnClickListener(view -> {
            onBackPressed();
        });


        setWebView();

        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });



        // finish() removes this details screen, so going back from the category list does not
        // return here.
        moreNews.setOnClickListener(view -> {
            Intent intent = new Intent(thisActivity, MoreCatNews.class);
            intent.putExtra("catId", catId);
            startActivity(intent);
            finish();

        });





        // QUEUE_FLUSH drops anything still being spoken, so tapping again restarts from the
        // beginning of toSpeak.
        speaker.setOnClickListener(v -> {
            textToSpeech.speak(toSpeak.toString(), TextToSpeech.QUEUE_FLUSH, null);
        });


        // At most one banner is placed; any other AD_TYPE leaves bottomBannerLay empty.
        if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
            faceBookAd.setFaceBookBanner50Height(bottomBannerLay);

        }else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
            googleAdMob.setGoogleAdSmartBanner(bottomBannerLay);
        }



        // The container is added to fbAdlay whatever AD_TYPE is, and stays empty when neither
        // helper fills it.
        LinearLayout layout = new LinearLayout(thisActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        fbAdlay.addView(layout);
        if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
            googleAdMob.setUnifiedNativeAd(layout, R.layout.admob_native_unified2);
        }else if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
            faceBookAd.setFacebookNativeBannerAd(layout, R.layout.fb_native_banner2);
        }

        // Started only here, once the views and ads are set up; onPause and onDestroy both cancel
        // it.
        startTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * shutdown releases the speech engine; the timer branch is skipped when onPause has already
     * canceled and cleared it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            Log.d("WebApp", "TIMER_AD Cancel");
        }
    }

    String contentValue ;




    /**
     * Needs the views looked up and catId set first, since it fills them from the extras and
     * starts getNews; the body goes into the WebView, and the content TextView is hidden at the
     * end.
     */
    private void setWebView() {
        title.setText(Html.fromHtml(getIntent().getStringExtra("title")));
        time.setText(getIntent().getStringExtra("time"));
        MyApplication.setImageView(null,image, getIntent().getStringExtra("image"));



        contentValue = getIntent().getStringExtra("content");
        newsLink = getIntent().getStringExtra("link");

        // Runs before the style block is prepended to contentValue below, so the spoken text
        // carries the content extra without the CSS.
        toSpeak.append(getIntent().getStringExtra("title")).append("\n\n").append(contentValue);
        getNews();


        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on so scripts inside the post body can run; with the wide
        // viewport off, the page lays out to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // keep images inside the screen width
        contentValue =
                "<style>" +
                        "img{" +
                        "display: inline;" +
                        "height: auto;" +
                        "max-width: 100%;" +
                        "}" +
                        "</style>"
                        + contentValue;
        // The HTML is passed as a string, not fetched; with a null base URL, relative links and
        // image paths in the body have no origin to resolve against.
        webView.loadDataWithBaseURL(null, contentValue, "text/html", "UTF-8", null);


        content.setVisibility(View.GONE);
    }

    /**
     * Returning true for every URL keeps the WebView on the loaded post: each tapped link is
     * handed to whatever app handles ACTION_VIEW, and nothing happens when no app does.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("WebApp", "shouldOverrideUrlLoading " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app can handle this link
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("WebApp", "onPageStarted " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("WebApp", "onPageFinished " + url);
        }
    }


    /**
     * Speech stops when the screen leaves the foreground; the timer is canceled and cleared, and
     * only onCreate starts it, so leaving within five seconds means no interstitial for this
     * instance.
     */
    @Override
    public void onPause() {

        if (textToSpeech !=null) {
            textToSpeech.stop();
        }
        super.onPause();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            Log.d("WebApp", "TIMER_AD Cancel");
        }
    }

    private void startTimer() {
        // Duration and interval are both 5000 ms, so onFinish runs about five seconds after start
        // and onTick runs at most once.
        countDownTimer = new CountDownTimer(5000, 5000) {
            public void onTick(long millisUntilFinished) {
                Log.d("WebApp", "TIMER_AD " + millisUntilFinished/5000);
            }

            // show an interstitial once the timer runs out
            public void onFinish() {
                if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
                    faceBookAd.setInterstitialAd();
                } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
                    googleAdMob.setInterstitialAd();
                }
            }
        }.start();
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    String newsLink = "";
    String catId = "2";

    /**
     * Asks for 10 posts of catId in random order from page 1; each answer replaces the whole list
     * instead of appending, and an error leaves the list as it was, so it stays empty if the
     * request fails.
     */
    private void getNews() {
        VolleyRequest request = new VolleyRequest();
        request.getResponse("https://news.example/wp-json/wp/v2/posts?categories=" + catId + "&per_page=10&page=1&orderby=rand", new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray responseArray = new JSONArray(response);
                    // update swaps in the new array and notifies the adapter, so the rows always
                    // match the latest answer.
                    listAdapter.update(responseArray);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {

            }
        });
    }


    private void setView() {
        setWebView();

    }


    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int viewType;
        /**
         * Replaced as a whole by update; bind reads this field, so a new array must always come
         * together with notifyDataSetChanged.
         */
        private JSONArray jsonArray = new JSONArray();

        /**
         * Given 1 by the field initializer, the only type onCreateViewHolder inflates, so
         * getItemViewType never leads to the null branch.
         */
        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }

        public void update(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return this.viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list1, parent, false);
                return new MyViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                ((MyViewHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout click;
            private TextView title;
            private ImageView image;
            private CardView adLayCard;


            public MyViewHolder(View itemView) {
                super(itemView);

                click = itemView.findViewById(R.id.click);
                adLayCard = itemView.findViewById(R.id.adLayCard);

                title = itemView.findViewById(R.id.title);
                image = itemView.findViewById(R.id.image);

            }


            public void bind(int position) {
                JSONUtils json = new JSONUtils(jsonArray, position);

                title.setText(Html.fromHtml(json.getJSONObject("title").getString("rendered")));
                MyApplication.setImageView(null, image,json.getString("featured_image"));


                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Opens the tapped post in a new NewsDetails built from this row's JSON,
                        // then finishes this one, so the current screen is replaced instead of
                        // stacked.
                        Intent intent = new Intent(thisActivity, NewsDetails.class);
                        intent.putExtra("catId", catId);
                        intent.putExtra("link", json.getString("link"));
                        intent.putExtra("content", json.getJSONObject("content").getString("rendered"));
                        intent.putExtra("image", json.getString("featured_image"));
                        intent.putExtra("title", json.getJSONObject("title").getString("rendered"));
                        intent.putExtra("time", json.getString("modified"));
                        startActivity(intent);
                        finish();
                    }
                });


                // an ad is shown in every AD_REPEAT-th row
                adLayCard.removeAllViews();
                // Same placement rule as the category list, with zero-based positions: with
                // AD_REPEAT of 3, the rows at positions 2, 5 and 8 carry an ad; if AD_REPEAT is
                // above 10, none of the ten rows does.
                if ((position + 1) % Constants.AD_REPEAT == 0){
                    if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
                        adLayCard.setVisibility(View.VISIBLE);
                        LinearLayout layout = new LinearLayout(thisActivity);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        adLayCard.addView(layout);
                        googleAdMob.setUnifiedNativeAd(layout, R.layout.admob_native_unified2);
                    }else if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
                        adLayCard.setVisibility(View.VISIBLE);
                        LinearLayout layout = new LinearLayout(thisActivity);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        adLayCard.addView(layout);
                        faceBookAd.setFacebookNativeBannerAd(layout, R.layout.fb_native_banner2);
                    }else {
                        // Any other AD_TYPE keeps the card hidden, even on an ad row.
                        adLayCard.setVisibility(View.GONE);
                    }
                }else {
                    adLayCard.setVisibility(View.GONE);
                }
            }

        }
    }


}
