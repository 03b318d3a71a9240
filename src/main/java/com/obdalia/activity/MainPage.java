/*
 * Shows a paged news list fetched from a posts endpoint, along with a search bar and ten shortcut
 * images that each hand a URL to WebViewActivity. onCreate wires the views and listeners, starts
 * the first fetch, and opens any URL the launching intent carries. getNews appends each page to
 * the shared jsonArray, and the inner adapter renders it with a native ad after every AD_REPEAT-th
 * row. page and isLoadingAgain coordinate paging between getNews, the scroll listener and
 * pull-to-refresh. A three-second timer, cancelled in onPause and restarted in onResume, requests
 * one interstitial per activity instance, and Back opens a rate dialog.
 */
package com.obdalia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obdalia.R;
import com.obdalia.db.DbHelper;
import com.obdalia.model.HistoryModel;
import com.obdalia.utils.Constants;
import com.obdalia.utils.FaceBookAd;
import com.obdalia.utils.GoogleAdMob;
import com.obdalia.utils.JSONUtils;
import com.obdalia.utils.MyApplication;
import com.obdalia.utils.SharedPreference;
import com.obdalia.utils.Utils;
import com.obdalia.utils.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPage extends AppCompatActivity {

    Activity thisActivity = this;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * One-based page number of the next posts request. It is incremented only after a non-empty
     * page arrives and reset to 1 by pull-to-refresh.
     */
    Integer page = 1;
    NestedScrollView nestedScrollView;
    /**
     * True when reaching the bottom may start another fetch. It is set only after a non-empty page
     * or an error, so an empty page ends paging.
     */
    boolean isLoadingAgain = false;
    /**
     * Accumulates every loaded post in display order, and the adapter is handed this same
     * instance. A refresh swaps in a new array, which is how getNews recognises replies to older
     * requests.
     */
    JSONArray jsonArray = new JSONArray();
    RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter();
    EditText searchUrlEt;
    FaceBookAd faceBookAd;
    GoogleAdMob googleAdMob;
    LinearLayout adLay;
    /**
     * Null whenever no countdown is pending; onResume uses that to decide whether to start one.
     */
    CountDownTimer countDownTimer;
    /**
     * Becomes true when the countdown finishes, which stops onResume from starting another timer.
     */
    Boolean adSeen = false;
    Button search_button;
    ImageView image, menuDot, imgCustomOne, imgCustomTwo, imgCustomThree, imgCustomFour, imgCustomfive, imgCustomsix, imgCustomseven, imgCustomeight, imgCustomnine, imgCustomten;
    SharedPreference sharedPreference;
    DbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page);

        googleAdMob = new GoogleAdMob(thisActivity);
        faceBookAd = new FaceBookAd(thisActivity);

        dbHelper = new DbHelper(thisActivity);

        sharedPreference = new SharedPreference(thisActivity);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        adLay = findViewById(R.id.adLay);
        search_button = findViewById(R.id.search_button);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        searchUrlEt = findViewById(R.id.searchUrlEt);
        image = findViewById(R.id.image);
        menuDot = findViewById(R.id.menuDot);
        imgCustomOne = findViewById(R.id.imgCustomOne);
        imgCustomTwo = findViewById(R.id.imgCustomTwo);
        imgCustomThree = findViewById(R.id.imgCustomThree);
        imgCustomFour = findViewById(R.id.imgCustomFour);
        imgCustomfive = findViewById(R.id.imgCustomfive);
        imgCustomsix = findViewById(R.id.imgCustomsix);
        imgCustomseven = findViewById(R.id.imgCustomseven);
        imgCustomeight = findViewById(R.id.imgCustomeight);
        imgCustomnine = findViewById(R.id.imgCustomnine);
        imgCustomten = findViewById(R.id.imgCustomten);

        // The first fetch uses page 1; the spinner switched on further down is cleared by its
        // reply or error.
        getNews();

        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            //  When scrolled to the bottom of the scroll view, load the next page.
            if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                // Clearing the flag before fetching means repeated scroll events at the bottom
                // send one request, not one per event. For example, with content 3000 px tall in
                // an 1800 px view, the listener fires at scrollY 1200.
                if (isLoadingAgain) {
                    isLoadingAgain = false;
                    getNews();
                }
            }
        });

        // Handles the keyboard's Done action with the same steps as the search button. Returning
        // true consumes the action, while empty text or any other action returns false and leaves
        // it to default handling.
        searchUrlEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String url = searchUrlEt.getText().toString();
                if (url.isEmpty()) return false;
                Utils.hideSoftKeyboard(thisActivity);

                // Text without an http or https scheme becomes a search query. For example, "red
                // shoes" is encoded as red%20shoes and appended to the search URL.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://www.google.com/search?query=" + Uri.encode(url);
                } else {
                    sharedPreference.putString("LAST_CALLED_URL", url);
                }

                // Inserts a new tab record with an empty id and stores the value insertUpdateTabs
                // returns, as a string, under TAB_ID before the web view opens.
                HistoryModel historyModel = new HistoryModel();
                historyModel.setId("");
                sharedPreference.putString("TAB_ID", dbHelper.insertUpdateTabs(historyModel) + "");

                // Whichever URL results, rewritten or as typed, is stored here, so both
                // LAST_CALLED_URL and TAB_ID are written before WebViewActivity starts.
                sharedPreference.putString("LAST_CALLED_URL", url);

                Intent i = new Intent(thisActivity, WebViewActivity.class);
                startActivity(i);
                return true;
            }
            return false;
        });

        // Runs on every layout pass of the window, hiding the banner while keyboardShown reports
        // the keyboard open and showing it again once the keyboard closes.
        searchUrlEt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (keyboardShown(searchUrlEt.getRootView())) {
                    Log.d("keyboard", "keyboard UP");
                    adLay.setVisibility(View.GONE);
                } else {
                    Log.d("keyboard", "keyboard Down");
                    adLay.setVisibility(View.VISIBLE);
                }
            }
        });

        //swipeLayoutRefresh...
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Resets paging and replaces jsonArray with a fresh instance, so a reply still in
            // flight holds the old array and is dropped by getNews. The list keeps showing the old
            // rows until the first new page arrives.
            page = 1;
            isLoadingAgain = false;
            jsonArray = new JSONArray();
            getNews();
        });

        // Follows the same steps as the Done handler, for taps on the button.
        search_button.setOnClickListener(v -> {

            String url = searchUrlEt.getText().toString();
            if (url.isEmpty()) return;
            Utils.hideSoftKeyboard(thisActivity);

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://www.google.com/search?query=" + Uri.encode(url);
            } else {
                sharedPreference.putString("LAST_CALLED_URL", url);
            }

            HistoryModel historyModel = new HistoryModel();
            historyModel.setId("");
            sharedPreference.putString("TAB_ID", dbHelper.insertUpdateTabs(historyModel) + "");

            sharedPreference.putString("LAST_CALLED_URL", url);

            Intent i = new Intent(thisActivity, WebViewActivity.class);
            startActivity(i);
        });

        // Each of the ten images sends the URL from its own string resource through
        // openCustomLink.
        imgCustomOne.setOnClickListener(v -> {
            String url = getString(R.string.custom_link_one);
            openCustomLink(url);
        });

        imgCustomTwo.setOnClickListener(v -> {
            String url = getString(R.string.custom_link_two);
            openCustomLink(url);
        });

        imgCustomThree.setOnClickListener(v -> {
            String url = getString(R.string.custom_link_three);
            openCustomLink(url);
        });

        imgCustomFour.setOnClickListener(v -> {
            String url = getString(R.string.custom_link_four);
            openCustomLink(url);
        });

        imgCustomfive.setOnClickListener(v -> {
            String url = getString(R.string.custom_link_five);
            openCustomLink(url);
        });

        imgCustomsix.setOnClickListener(v -> {
            String url = getString(R.string.custom_link_six);
            openCustomLink(url);
        });

        imgCustomseven.setOnClickListener(v -> {
            String url = getString(R.string.custom_link_seven);
            openCustomLink(url);
        });

        imgCustomeight.setOnClickListener(v -> {
            String url = getString(R.string.custom_link_eight);
            openCustomLink(url);
        });

        imgCustomnine.setOnClickListener(v -> {
            String url = getString(R.string.custom_link_nine);
            openCustomLink(url);
        });

        imgCustomten.setOnClickListener(v -> {
            String url = getString(R.string.custom_link_ten);
            openCustomLink(url);
        });

        swipeRefreshLayout.setRefreshing(true);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerViewAdapter);

        // Only the banner for the configured AD_TYPE goes into adLay; any other value leaves it
        // empty.
        if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
            faceBookAd.setFaceBookBanner50Height(adLay);
        } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
            googleAdMob.setGoogleAdSmartBanner(adLay);
        }

        menuDot.setOnClickListener(view -> showMenuPopup());

        if (savedInstanceState == null) { // a recreated page has opened its link already
            setLinkOpen();
        }

        // Because the timer is already set here, the onResume that follows onCreate sees a
        // non-null timer and does not start a second one.
        startTimer();

    }

    /**
     * Runs the search flow for a resource URL. An empty string does nothing, a value without a
     * scheme becomes a search, and then a tab is recorded and WebViewActivity is started.
     */
    private void openCustomLink(String url) {
        if (url.isEmpty()) return;
        Utils.hideSoftKeyboard(thisActivity);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://www.google.com/search?query=" + Uri.encode(url);
        } else {
            sharedPreference.putString("LAST_CALLED_URL", url);
        }

        HistoryModel historyModel = new HistoryModel();
        historyModel.setId("");
        sharedPreference.putString("TAB_ID", dbHelper.insertUpdateTabs(historyModel) + "");

        sharedPreference.putString("LAST_CALLED_URL", url);

        Intent i = new Intent(thisActivity, WebViewActivity.class);
        startActivity(i);
    }

    /**
     * Opens the URL the activity was launched with, as given, with no scheme check. When the
     * intent carries no data, nothing happens.
     */
    private void setLinkOpen() {
        Uri apps = getIntent().getData();
        if (apps != null) {
            String url = apps.toString();
            HistoryModel historyModel = new HistoryModel();
            historyModel.setId("");
            sharedPreference.putString("TAB_ID", dbHelper.insertUpdateTabs(historyModel) + "");

            sharedPreference.putString("LAST_CALLED_URL", url);

            Intent i = new Intent(thisActivity, WebViewActivity.class);
            startActivity(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the full three seconds after a pause interrupted the countdown, but never once
        // the interstitial has been requested.
        if (countDownTimer == null && !adSeen) {
            startTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nulling the timer after cancelling lets onResume tell that no countdown is pending.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Builds a popup from menu_dot_lay with three items, each of which closes the popup and opens
     * a fixed page in BannerDetails.
     */
    private void showMenuPopup() {
        final PopupWindow popup = new PopupWindow(thisActivity);
        @SuppressLint("InflateParams") View layout = getLayoutInflater().inflate(R.layout.menu_dot_lay, null);
        layout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.popupanim));

        // Elevation is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            popup.setElevation(getResources().getDimension(R.dimen._10sdp));
        }

        popup.setContentView(layout);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being outside-touchable and focusable lets a tap outside the popup, or Back, dismiss it.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        // The gravity is relative to the window menuDot belongs to, so the popup sits in the
        // window's top-end corner rather than under menuDot itself.
        popup.showAtLocation(menuDot, Gravity.TOP | Gravity.END, 0, 0);
        TextView privacyPolicy = layout.findViewById(R.id.privacyPolicyClick);
        TextView contactUs = layout.findViewById(R.id.contactUsClick);
        TextView disclaimer = layout.findViewById(R.id.disclaimerClick);
        privacyPolicy.setOnClickListener(v -> {
            popup.dismiss();
            setWebView("https://policy.example/privacy-policy/");
        });
        contactUs.setOnClickListener(v -> {
            popup.dismiss();
            setWebView("https://policy.example/contact-us/");
        });
        disclaimer.setOnClickListener(v -> {
            popup.dismiss();
            setWebView("https://policy.example/about-us/");
        });
    }


    //...setWebView
    private void setWebView(String link) {
        // BannerDetails receives the page under "url" and the string "2" under "typeView".
        Intent intent = new Intent(thisActivity, BannerDetails.class);
        intent.putExtra("url", link);
        intent.putExtra("typeView", "2");
        startActivity(intent);
    }


    private void startTimer() {
        // The total time and the tick interval are both 3000 ms, so onTick only logs and onFinish
        // runs once, after three seconds.
        countDownTimer = new CountDownTimer(3000, 1000 * 3) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("WebApp", "TIMER_AD " + ((millisUntilFinished / 1000) / 3));
            }

            @Override
            public void onFinish() {
                // Set before the ad is requested, so a later onResume will not start another
                // countdown even if no ad appears.
                adSeen = true;
                if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
                    faceBookAd.setInterstitialAd();
                } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
                    googleAdMob.setInterstitialAd();
                }
            }
        }.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child activity started with request code 1001 that returns RESULT_OK causes the
        // current page to be fetched and appended; existing rows are not replaced.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                getNews();
            }
        }
    }

    private void getNews() {
        final JSONArray list = jsonArray; // a refresh meanwhile replaces it, and this answer is then dropped
        // Asks for 12 posts of category MAIN_CAT_ID at the current page; after two non-empty
        // pages, for example, page is 3.
        new VolleyRequest().getResponse("https://news.example/wp-json/wp/v2/posts?categories=" + Constants.MAIN_CAT_ID + "&per_page=12&page=" + page, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                if (list != jsonArray) return;
                // Clears the spinner only for replies that belong to the current list.
                swipeRefreshLayout.setRefreshing(false);

                // A malformed reply, or a post missing any field below, throws and ends the loop.
                // Posts appended before that stay in jsonArray, but page, isLoadingAgain and the
                // adapter are left unchanged.
                try {
                    JSONArray responseArray = new JSONArray(response);
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject jsonObject = responseArray.getJSONObject(i);

                        // Each post is reduced to the five values the list rows and NewsDetails
                        // read: link, rendered content, featured image, rendered title and
                        // modified time.
                        JSONUtils jsonUtils = new JSONUtils();
                        jsonUtils.put("link", jsonObject.getString("link"));
                        jsonUtils.put("content", jsonObject.getJSONObject("content").getString("rendered"));
                        jsonUtils.put("image", jsonObject.getString("featured_image"));

                        jsonUtils.put("title", jsonObject.getJSONObject("title").getString("rendered"));
                        jsonUtils.put("time", jsonObject.getString("modified"));

                        // Appending to jsonArray is the same as appending to list here, because of
                        // the identity check above.
                        jsonArray.put(jsonUtils.getJSONObject());
                    }

                    // An empty page leaves page as it is and isLoadingAgain false, so scrolling to
                    // the bottom stops fetching until a refresh.
                    if (responseArray.length() > 0) {
                        page++;
                        isLoadingAgain = true;
                    }

                    Log.d("WebApp", responseArray.length() + " " + page);

                    // Hands the adapter the same growing array and rebinds every row.
                    recyclerViewAdapter.updateAdapter(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                if (list != jsonArray) return;
                swipeRefreshLayout.setRefreshing(false);
                isLoadingAgain = true; // scrolling to the bottom asks for the failed page again
                Utils.alertError(thisActivity, message, false);
            }
        });
    }


    /**
     * Treats the keyboard as open when the visible frame ends more than 100 dp above the root
     * view's bottom. At density 2.75, for example, the threshold is 275 px, so a 700 px gap counts
     * as open and a 200 px gap does not.
     */
    private boolean keyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    //...onBackPressed
    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; it opens the rate dialog instead.
        rateUs();
    }

    //...dialog for exit app
    public void rateUs() {
        // Of the three choices, only "have rated" finishes the activity. "ok" opens the store
        // listing and leaves this screen in place, and "not now" just closes the dialog.
        final Dialog dialog = Utils.getDialogView(this, R.layout.exit_alert, R.id.layout);
        dialog.show();

        TextView haveRated = dialog.findViewById(R.id.have_rated);
        TextView notNow = dialog.findViewById(R.id.not_now);
        TextView ok = dialog.findViewById(R.id.ok);
        TextView msg = dialog.findViewById(R.id.msg);
        TextView title = dialog.findViewById(R.id.title);
        // The title and the HTML exit message are filled in after show, using the views the dialog
        // layout holds.
        title.setText("Rate " + getString(R.string.app_name) + " App");
        msg.setText(Html.fromHtml(Constants.getExitAppMessage(this)));

        ok.setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obdalia"));
            startActivity(intent);
        });

        notNow.setOnClickListener(view -> {
            dialog.dismiss();
        });

        haveRated.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
    }

    /**
     * Renders one row per post, with an optional native ad card inside each row.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The adapter's own reference to the list, separate from the outer field;
         * MyViewHolder.bind and getItemCount both read this one.
         */
        private JSONArray jsonArray = new JSONArray();
        private int viewType;

        /**
         * The whole list is redrawn on every update, so appended pages cause a full rebind rather
         * than item-range notifications.
         */
        public void updateAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row reports type 1, so onCreateViewHolder always inflates news_list2.
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list2, parent, false);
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
            private CardView adLayCard;
            private TextView title, time;
            private ImageView image;

            public MyViewHolder(View itemView) {
                super(itemView);
                click = itemView.findViewById(R.id.click);
                adLayCard = itemView.findViewById(R.id.adLayCard);
                title = itemView.findViewById(R.id.title);
                time = itemView.findViewById(R.id.time);
                image = itemView.findViewById(R.id.image);
            }

            public void bind(int position) {
                // Reads the row at position from the adapter's array; the click listener below
                // reuses this same object.
                JSONUtils jsonUtils = new JSONUtils(jsonArray, position);

                title.setText(Html.fromHtml(jsonUtils.getString("title")));
                time.setText(jsonUtils.getString("time"));
                MyApplication.setImageView(null, image, jsonUtils.getString("image"));

                // The tap passes this row's five values to NewsDetails as string extras.
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent myIntent = new Intent(thisActivity, NewsDetails.class);
                        myIntent.putExtra("link", jsonUtils.getString("link"));
                        myIntent.putExtra("content", jsonUtils.getString("content"));
                        myIntent.putExtra("image", jsonUtils.getString("image"));
                        myIntent.putExtra("title", jsonUtils.getString("title"));
                        myIntent.putExtra("time", jsonUtils.getString("time"));
                        startActivity(myIntent);
                    }
                });

                // Holders are recycled, so ad views left by an earlier row must be removed before
                // deciding whether this row shows an ad.
                adLayCard.removeAllViews();
                // position is zero-based, so the ads go on positions AD_REPEAT - 1, 2 * AD_REPEAT - 1,
                // and so on, which is after every AD_REPEAT-th item.
                if ((position + 1) % Constants.AD_REPEAT == 0) {
                    // A fresh vertical container is added per bind for the selected network to
                    // fill; with any other AD_TYPE, or on any other position, the card is hidden.
                    if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
                        adLayCard.setVisibility(View.VISIBLE);
                        LinearLayout linearLayout = new LinearLayout(thisActivity);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        adLayCard.addView(linearLayout);
                        googleAdMob.setUnifiedNativeAd(linearLayout, R.layout.admob_native_unified2);
                    } else if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
                        adLayCard.setVisibility(View.VISIBLE);
                        LinearLayout linearLayout = new LinearLayout(thisActivity);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        adLayCard.addView(linearLayout);
                        faceBookAd.setFacebookNativeBannerAd(linearLayout, R.layout.fb_native_banner2);
                    } else {
                        adLayCard.setVisibility(View.GONE);
                    }
                } else {
                    adLayCard.setVisibility(View.GONE);
                }
            }
        }
    }
}
