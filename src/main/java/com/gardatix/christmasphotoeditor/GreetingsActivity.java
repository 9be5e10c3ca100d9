/*
 * Fetches the greeting list from the server as JSON, turns each entry into a WallpaperItem and
 * shows the images in a one-column list. The open mode is read once from the "key" extra in
 * onCreate and decides, at click time, whether a pick is handed back to the caller or opens the
 * greeting editor. The list is filled once per onCreate. The request runs on its own Volley queue,
 * which each listener stops when it fires.
 */
package com.gardatix.christmasphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import app.frames.LocaleHelper;
import app.frames.WallpaperItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists greetings one per row, like WallpaperActivity. When openMode is "1", picking returns the
 * image URL as an "image" result extra. Otherwise GreetingEditActivity opens.
 */
public class GreetingsActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView noDataView;
    private ProgressBar progressBar;
    /**
     * Any value other than "1", including this default, makes a click open the editor.
     */
    public String openMode = "0";
    /**
     * Only appended to, from the response listener; the adapter reads it directly.
     */
    private ArrayList<WallpaperItem> greetings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        // A missing extra leaves the default mode in place.
        if (getIntent().getStringExtra("key") != null) {
            openMode = getIntent().getStringExtra("key");
        }
        ImageView backButton = findViewById(R.id.ivBack);
        recyclerView = findViewById(R.id.rvFrame);
        TextView titleView = findViewById(R.id.tvTitle);
        noDataView = findViewById(R.id.tv_no_found);
        progressBar = findViewById(R.id.progress_circular);

        titleView.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.greeting));
        LinearLayout adView = findViewById(R.id.adView);
        ((Global) getApplication()).loadBannerAd(this, adView);
        loadGreetings();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Every outcome hides the progress bar. Each entry needs "id", "image" and "thumbnail_image".
     */
    private void loadGreetings() {
        progressBar.setVisibility(View.VISIBLE);
        // A fresh queue is made for each load and stopped in whichever listener runs, so its
        // dispatcher threads do not stay alive.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = "https://frames.example/public/api/app_christmas_greetings";
        Request<String> request = new StringRequest(Request.Method.GET, url,
                response -> {
                    requestQueue.stop();
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any other status leaves the list without an adapter and leaves the
                        // no-data view as it was.
                        if (jsonObject.getInt("status") == 1) {
                            JSONArray inArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < inArray.length(); i++) {
                                JSONObject inObj = inArray.getJSONObject(i);
                                WallpaperItem item = new WallpaperItem();
                                // getInt and getString throw when a key is missing, which lands in
                                // the catch below.
                                item.id = inObj.getInt("id");
                                item.image = inObj.getString("image");
                                item.thumbnail = inObj.getString("thumbnail_image");
                                greetings.add(item);
                            }
                            // A status-1 answer with an empty result shows the no-data view.
                            noDataView.setVisibility(greetings.size() == 0 ? View.VISIBLE : View.GONE);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setLayoutManager(new GridLayoutManager(GreetingsActivity.this, 1));
                            // The adapter is set only after all entries are parsed, so a partly
                            // parsed list is never shown.
                            recyclerView.setAdapter(new GreetingAdapter());
                        }
                    } catch (Exception e) {
                        // On a parse error, entries read before the error stay in greetings, but
                        // no adapter shows them.
                        noDataView.setVisibility(View.GONE);
                        Toast.makeText(this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                },
                error -> {
                    requestQueue.stop();
                    progressBar.setVisibility(View.GONE);
                    // A network error only logs; neither the no-data view nor a toast appears.
                    Log.d("TAG", "error => " + error.toString());
                }
        );
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt waits up to 50000 ms.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                // Rethrowing at once means the request is never retried, whatever the retry count
                // reports, and the error goes straight to the error listener.
                throw volleyError;
            }
        });
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    /**
     * Holds the image and the clickable row of one item_double_sub_frame cell.
     */
    public class GreetingViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private RelativeLayout mainLayout;

        public GreetingViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImage);
            mainLayout = view.findViewById(R.id.rlMain);
        }
    }

    /**
     * In pick mode "1", a click returns the image URL and finishes. Otherwise it opens
     * GreetingEditActivity with that URL.
     */
    public class GreetingAdapter extends RecyclerView.Adapter<GreetingViewHolder> {

        @Override
        public int getItemCount() {
            return greetings.size();
        }

        @Override
        public GreetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use the double frame's item layout, in which the holder looks up ivImage and
            // rlMain.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_double_sub_frame, parent, false);
            return new GreetingViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GreetingViewHolder holder, int position) {
            // Captured as final so each row's listener keeps its own item.
            final WallpaperItem item = greetings.get(position);
            // Glide loads item.image, not the thumbnail, into each row.
            Glide.with(GreetingsActivity.this).load(item.image).into(holder.image);
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openMode.equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("image", item.image);
                        // The caller receives RESULT_OK with the image under "image", and this
                        // screen closes.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // This screen stays on the back stack beneath the editor.
                        startActivity(new Intent(GreetingsActivity.this, GreetingEditActivity.class)
                                .putExtra("image", item.image));
                    }
                }
            });
        }
    }
}
