/*
 * Lists Christmas wallpapers fetched as JSON in a single-column grid. A tap either opens
 * WallpaperEdit with the image URL or, when the screen was started with key "1", returns the URL
 * to the caller as a result. onCreate reads the mode, sets the title and banner, then calls
 * loadWallpapers. That method sends one Volley GET, and its success callback fills the wallpapers
 * list and installs a WallpaperAdapter. The adapter receives openMode as pickMode when it is
 * created, and every item opens directly, with no lock or download step.
 */
package com.gardatix.christmasphotoeditor;

import android.app.Activity;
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

public class WallpaperActivity extends AppCompatActivity {
    /**
     * A self-reference set in onCreate; the adapter's pick path calls setResult and finish through
     * it.
     */
    public WallpaperActivity activity;
    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView noDataView;
    public WallpaperAdapter adapter;
    private ImageView backButton;
    private ProgressBar progressBar;
    /**
     * "1" means a tap returns the image URL with RESULT_OK; any other value opens the editor.
     */
    public String openMode = "0";
    private ArrayList<WallpaperItem> wallpapers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        activity = this;
        // Only a non-null extra replaces the default "0".
        if (getIntent().getStringExtra("key") != null) {
            openMode = getIntent().getStringExtra("key");
        }
        backButton = findViewById(R.id.ivBack);
        recyclerView = findViewById(R.id.rvFrame);
        titleView = findViewById(R.id.tvTitle);
        noDataView = findViewById(R.id.tv_no_found);
        progressBar = findViewById(R.id.progress_circular);

        titleView.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.christmas_wallpapers));
        // The cast requires the application object to be a Global, otherwise it throws
        // ClassCastException.
        LinearLayout adView = findViewById(R.id.adView);
        ((Global) getApplication()).loadBannerAd(this, adView);
        loadWallpapers();

        backButton.setOnClickListener(view -> {
            onBackPressed(); // Go back to the previous activity
        });
    }

    /**
     * Shows the spinner, then sends one GET on a queue created for this call and stopped in both
     * callbacks. The layout manager and adapter are attached only after a status-1 response, so
     * until then the RecyclerView has neither.
     */
    private void loadWallpapers() {
        progressBar.setVisibility(View.VISIBLE); // Show progress bar
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = "https://frames.example/public/api/app_christmas_wallpapers".replace(" ", "%20");
        Log.d("TAG", " ========url============ " + url);
        Request<String> stringRequest = new StringRequest(
                Request.Method.GET, url,
                response -> {
                    requestQueue.stop();
                    Log.d("TAG", "=======response=======" + response.trim());
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d("TAG", "=======jsonObject=======" + jsonObject);
                        try {
                            // Any other status only hides the spinner: no toast is shown and the
                            // no-data text is left as it was.
                            if (jsonObject.getInt("status") == 1) {
                                progressBar.setVisibility(View.GONE); // Hide progress bar
                                JSONArray inArray = jsonObject.getJSONArray("result");
                                Log.d("TAG", "=======inArray===========" + inArray);
                                for (int i = 0; i < inArray.length(); i++) {
                                    JSONObject inObj = inArray.getJSONObject(i);
                                    WallpaperItem item = new WallpaperItem();
                                    // Each element needs id, image and thumbnail_image. A missing
                                    // key throws into the inner catch before the adapter is set.
                                    item.id = inObj.getInt("id");
                                    item.image = inObj.getString("image");
                                    item.thumbnail = inObj.getString("thumbnail_image");
                                    wallpapers.add(item);
                                }
                                // An empty result array shows the no-data text, and the grid still
                                // gets an empty adapter.
                                if(wallpapers.size() == 0){
                                    noDataView.setVisibility(View.VISIBLE);
                                }else{
                                    noDataView.setVisibility(View.GONE);
                                }
                                recyclerView.setHasFixedSize(true);
                                // A span count of 1 gives one wallpaper per row.
                                recyclerView.setLayoutManager(new GridLayoutManager(WallpaperActivity.this, 1));
                                // openMode's current value is passed in here; reassigning openMode
                                // later would not reach this adapter.
                                adapter = new WallpaperAdapter(wallpapers, WallpaperActivity.this, openMode);
                                recyclerView.setAdapter(adapter);
                            } else {
                                progressBar.setVisibility(View.GONE); // Hide progress bar

                            }
                        } catch (Exception e) {
                            // Inside the lambda, this is the enclosing activity, so it serves as
                            // the Toast context. The inner catch also hides the no-data text,
                            // while the outer catch, for a body that is not JSON, leaves it alone.
                            progressBar.setVisibility(View.GONE); // Hide progress bar
                            noDataView.setVisibility(View.GONE);
                            Toast.makeText(this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE); // Hide progress bar
                        Toast.makeText(this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Network and HTTP failures hide the spinner and log the error, without a
                    // toast or any change to the no-data text.
                    requestQueue.stop();
                    progressBar.setVisibility(View.GONE); // Hide progress bar
                    Log.d("TAG", "error => " + error.toString());
                }
        );
        // The timeout is 50000 ms, and retry rethrows, so the first failure goes straight to the
        // error listener; 10 is only the count this policy reports.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });


        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Views come from item_double_sub_frame; rlMain receives the click and ivImage receives the
     * picture.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private RelativeLayout mainLayout;

        public WallpaperViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImage);
            mainLayout = view.findViewById(R.id.rlMain);
        }
    }

    /**
     * Keeps its own activity field for Glide. The click handler instead reaches the outer class's
     * field through WallpaperActivity.this.
     */
    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperViewHolder> {
        Activity activity;
        private ArrayList<WallpaperItem> items;
        private String pickMode;

        public WallpaperAdapter(ArrayList<WallpaperItem> items, Activity activity, String pickMode) {
            this.items = items;
            this.activity = activity;
            this.pickMode = pickMode;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_double_sub_frame, parent, false);
            return new WallpaperViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(WallpaperViewHolder holder, int position) {
            WallpaperItem item = items.get(position);
            // Loads item.image, the full-size URL, rather than item.thumbnail.
            Glide.with(activity).load(item.image).into(holder.image);
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pickMode.equals("1")) {
                        // just return image back
                        Intent intent = new Intent();
                        intent.putExtra("image", item.image);
                        // The qualified name picks the outer field of the same name over the
                        // adapter's own; as built in loadWallpapers, both refer to this screen.
                        WallpaperActivity.this.activity.setResult(RESULT_OK, intent);
                        WallpaperActivity.this.activity.finish();
                    } else {
                        // The adapter is not a Context, so this calls the enclosing activity's
                        // startActivity.
                        startActivity(
                                new Intent(WallpaperActivity.this, WallpaperEdit.class)
                                        .putExtra("image", item.image)
                        );
                    }
                }
            });
        }
    }
}
