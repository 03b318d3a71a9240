/*
 * Shows one of the browser's saved lists, chosen by the VIEW_TYPE extra: history, downloads, tabs
 * or bookmarks. onCreate reads that list from DbHelper once into historyModelArrayList, and the
 * inner adapter reads the same field for both its count and each row, so the list has to be loaded
 * before setAdapter runs. Tapping a row writes its url to the shared LAST_CALLED_URL preference,
 * puts it in the "url" result extra with RESULT_OK and finishes.
 */
package com.obdalia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdalia.R;
import com.obdalia.db.DbHelper;
import com.obdalia.model.HistoryModel;
import com.obdalia.utils.MyApplication;

import java.util.ArrayList;

public class AllListActivity extends AppCompatActivity {

    Activity thisActivity = this;
    TextView title;
    ImageView back;
    DbHelper dbHelper;
    ArrayList<HistoryModel> historyModelArrayList;
    RecyclerView recyclerView;
    /**
     * The adapter is built with view type 1, the only type onCreateViewHolder inflates a row for.
     * All four lists therefore share the history_list row layout, whatever listType is.
     */
    RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(1);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_list_activity);
        dbHelper = new DbHelper(thisActivity);
        // VIEW_TYPE 1 history, 2 downloads, 3 tabs, 4 bookmarks
        int listType = getIntent().getIntExtra("VIEW_TYPE", 1);
        // The nested conditional maps 2 to downloads, 3 to tabs and 4 to bookmarks. Every other
        // value, including the default 1, loads history.
        historyModelArrayList = listType == 2 ? dbHelper.getDownloads() : listType == 3 ? dbHelper.getTabs() : listType == 4 ? dbHelper.getBookMark() : dbHelper.getHistory();
        title = findViewById(R.id.title);
        // The array index is listType - 1, which fits only values 1 to 4; for example, VIEW_TYPE 2
        // reads index 1, "Downloads".
        title.setText(new String[]{"History", "Downloads", "Tabs", "Bookmarks"}[listType - 1]);
        back = findViewById(R.id.back);
        recyclerView = findViewById(R.id.recyclerView);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back this way sets no result, so the caller sees the default
                // RESULT_CANCELED with no "url" extra.
                onBackPressed();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    /**
     * Binds historyModelArrayList rows to history_list views; it holds no list of its own and
     * reads the activity's field on every call.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int viewType;

        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemViewType(int position) {
            // This ignores position and returns the constructor's value, so every row takes the
            // same branch in onCreateViewHolder.
            return viewType;
        }

        @Override
        public @NonNull
        RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // create a new view
            if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list, parent, false);
                return new MyViewHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // The instanceof check keeps bind limited to holders this adapter created.
            if (holder instanceof MyViewHolder) {
                ((MyViewHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return historyModelArrayList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout click;
            private TextView name;
            private TextView url;

            public MyViewHolder(View view) {
                super(view);
                click = view.findViewById(R.id.click);
                name = view.findViewById(R.id.name);
                url = view.findViewById(R.id.url);
            }

            public void bind(int position) {
                // position indexes the activity's list directly, so it stays in range only while
                // the list is not changed after the adapter is attached.
                HistoryModel model = historyModelArrayList.get(position);
                name.setText(model.getName());
                url.setText(model.getUrl());
                // The listener is set again on every bind so that a recycled row opens its current
                // model, not the one it showed before.
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("url", model.getUrl());
                        // the browser loads LAST_CALLED_URL when this screen returns
                        MyApplication.getAppSharedPreference().putString("LAST_CALLED_URL", model.getUrl());
                        // setResult has to come before finish so that the caller's
                        // onActivityResult receives RESULT_OK with the url.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }
        }
    }

}
