/*
 * Shows a paged, pull-to-refresh list of posts for one category, whose id arrives as the "catId"
 * intent extra. getNews fetches one page of 13 posts, appends them to the shared jsonArray and
 * advances page. The isLoading flag keeps the startup load, the scroll listener and refresh from
 * issuing overlapping requests. The scroll listener asks for the next page once the last row is
 * fully visible. A refresh swaps in a new empty array, so answers meant for the old list are
 * dropped. Each row opens NewsDetails with the post's fields, and every AD_REPEAT-th row also
 * carries a native ad.
 */
package com.obdalia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obdalia.R;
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

public class MoreCatNews extends AppCompatActivity {

    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    Activity thisActivity = this;
    TextView title;
    ImageView back;
    private SwipeRefreshLayout swipyRefreshLayout;
    private RecyclerView recyclerView;
    LinearLayout fbAdlay;
    private FaceBookAd faceBookAd;
    private GoogleAdMob googleAdMob;


    /**
     * True while a request is in flight, and also after an empty page arrives; onScrolled does
     * nothing while it is set, so once the last page came back empty only a refresh reopens
     * paging.
     */
    boolean isLoading =false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.morecat_news);


        // Read before any request because getNews builds its URL from catId; a missing extra
        // leaves it null, and string concatenation then puts "null" into the URL.
        catId = getIntent().getStringExtra("catId");

        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);


        swipyRefreshLayout = findViewById(R.id.swipyRefreshLayout);
        fbAdlay = findViewById(R.id.fbAdlay);
        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);




        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(listAdapter);


        back.setOnClickListener(view -> {
            onBackPressed();
        });



        // The first page loads with the spinner shown and isLoading set, so the scroll listener
        // cannot fire a second request before this one answers.
        swipyRefreshLayout.setRefreshing(true);
        isLoading = true ;
        getNews();

        swipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 with a new array object; replacing the array
                // instead of clearing it is what lets getNews recognize and drop answers started
                // for the old list.
                page = 1 ;
                jsonArray = new JSONArray() ;
                listAdapter.notifyDataSetChanged();
                isLoading = true ;
                swipyRefreshLayout.setRefreshing(true);
                getNews();

            }
        });



        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (isLoading) {
                    return;
                }
                // With n rows loaded the last index is n-1, so after the first page of 13 rows,
                // row 12 becoming fully visible triggers the next page; with no rows both sides
                // are -1 (NO_POSITION), so an empty list also asks for a page.
                if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == jsonArray.length() - 1) {
                    //bottom of list!
                    isLoading = true ;
                    getNews();

                }
            }
        });


        faceBookAd.setFaceBookBanner50Height(fbAdlay);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    String catId ;
    private JSONArray jsonArray = new JSONArray() ;
    /**
     * Built with view type 1, the only type onCreateViewHolder inflates; getItemViewType returns
     * that value for every row, so the null branch is never reached.
     */
    private RecyclerViewAdapter listAdapter = new RecyclerViewAdapter(1);

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int viewType;

        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemViewType(int position) {
            return this.viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.news_list2, parent, false);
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
            return jsonArray.length() ;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder  {

            private LinearLayout click;
            private TextView title;
            private TextView time;
            private ImageView image;
            private CardView adLayCard;


            public MyViewHolder(View itemView) {
                super(itemView);

                click = itemView.findViewById(R.id.click);
                adLayCard = itemView.findViewById(R.id.adLayCard);

                title = itemView.findViewById(R.id.title);
                time = itemView.findViewById(R.id.time);
                image = itemView.findViewById(R.id.image);

            }


            public void bind(int position) {
                JSONUtils json = new JSONUtils(jsonArray, position);


                title.setText(Html.fromHtml(json.getJSONObject("title").getString("rendered")));
                time.setText(json.getString("modified"));
                MyApplication.setImageView(null, image,json.getString("featured_image"));






                // Set again on every bind, so a recycled holder's listener always refers to the
                // post it now shows; the post's fields travel to NewsDetails as extras instead of
                // being fetched again.
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent(thisActivity, NewsDetails.class);
                        // If a NewsDetails instance is already in this task, these flags finish
                        // the activities above it and hand the intent to that instance instead of
                        // stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("catId", catId);
                        intent.putExtra("link", json.getString("link"));
                        intent.putExtra("content", json.getJSONObject("content").getString("rendered"));
                        intent.putExtra("image", json.getString("featured_image"));
                        intent.putExtra("title", json.getJSONObject("title").getString("rendered"));
                        intent.putExtra("time", json.getString("modified"));
                        startActivity(intent);
                    }
                });






                // an ad is shown in every AD_REPEAT-th row
                adLayCard.removeAllViews();
                // position is zero-based, so adding 1 counts rows from one: with AD_REPEAT of 4,
                // the rows at positions 3, 7 and 11 get an ad; the container was emptied above
                // because holders are recycled, and a fresh LinearLayout is added before the
                // helper fills it.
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












    /**
     * Next page number to request; it advances only after a non-empty page arrives and is reset to
     * 1 by refresh.
     */
    private int page = 1 ;
    private void getNews()
    {
        VolleyRequest request = new VolleyRequest();
        final JSONArray list = jsonArray ; // a refresh meanwhile replaces it, and this answer is then dropped
        // per_page=13 fixes the page size; page is read when the URL is built, not when the answer
        // comes back.
        request.getResponse("https://news.example/wp-json/wp/v2/posts?categories="+catId +"&per_page=13&page="+page, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                if (list != jsonArray) return;
                swipyRefreshLayout.setRefreshing(false);

                try {
                    JSONArray responseArray = new JSONArray(response);
                    for(int i = 0 ; i<responseArray.length();i++) {
                        JSONObject jsonObject = responseArray.getJSONObject(i);
                        // Posts are appended in the order received, so rows from earlier pages
                        // keep their positions and indexes.
                        jsonArray.put(jsonObject);
                    }


                    // An empty page leaves page and isLoading unchanged, which stops further
                    // scroll-triggered loads until a refresh.
                    if (responseArray.length() > 0) {
                        page = page + 1;
                        isLoading = false ;
                    }

                    listAdapter.notifyDataSetChanged();


                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A parse failure reopens loading without advancing page, so the next scroll
                    // to the bottom requests the same page again.
                    isLoading = false ;
                }

            }

            @Override
            public void onError(String error) {
                // The error is shown only for the current list; clearing isLoading lets the next
                // scroll to the bottom retry the same page.
                if (list != jsonArray) return;
                swipyRefreshLayout.setRefreshing(false);
                isLoading = false ;
                Utils.alertError(thisActivity, error, false);
            }
        });
    }








}
