/*
 * Shows a two-column grid of frames fetched as JSON from a remote endpoint. A tap on a frame
 * either opens SingleFrameEdit or, when the screen was started with key "1", hands the image back
 * to the caller as a result. loadFrames fills the shared frames list inside the Volley success
 * callback and only then installs a FrameAdapter over it. From the seventh item on, the adapter
 * gates frames behind two per-item preference flags: a lock that is cleared through an
 * interstitial ad, then a download step that sets the second flag. Because taps check the lock
 * icon first and the download icon second, an item moves from locked to download to open in that
 * order.
 */
package com.gardatix.christmasphotoeditor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.makeramen.roundedimageview.RoundedImageView;

import app.frames.FrameItem;
import app.frames.LocaleHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import prefs.PrefsStore;

public class SingleFrames extends AppCompatActivity {
    RecyclerView recyclerView;
    FrameAdapter adapter;
    ImageView backButton;
    TextView titleView;
    /**
     * Taken from the "key" intent extra. "1" returns the chosen image to the caller with
     * RESULT_OK. Any other value, including the default "0", starts the editor instead.
     */
    public String openMode = "0";
    ProgressBar progressBar;
    /**
     * The adapter holds this same list object, not a copy, so clearing it in loadFrames also
     * empties the data behind any installed adapter.
     */
    ArrayList<FrameItem> frames = new ArrayList<>();
    /**
     * Set in onCreate to the most recently created instance. The adapter's pick paths call
     * setResult and finish through it.
     */
    public static SingleFrames instance;

    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frames);
        instance = this;
        // Only a non-null extra overrides the default, so a launch without "key" keeps openMode at
        // "0".
        if (getIntent().getStringExtra("key") != null) {
            openMode = getIntent().getStringExtra("key");
        }
        recyclerView = findViewById(R.id.rvFrame);
        backButton = findViewById(R.id.ivBack);
        titleView = findViewById(R.id.tvTitle);
        progressBar = findViewById(R.id.progress_circular);

        backButton.setOnClickListener(view -> {
            onBackPressed(); // Go back to the previous activity
        });

        // The cast requires the application object to be a Global; any other Application class
        // would throw ClassCastException here.
        LinearLayout adView = findViewById(R.id.adView);
        ((Global) getApplication()).loadBannerAd(this, adView);

        titleView.setText(new LocaleHelper(SingleFrames.this.getApplicationContext()).getLocalizedString(R.string.single_frame));
        recyclerView.setHasFixedSize(true);
        // The layout manager is set now, but no adapter is attached until a successful response
        // arrives, so the grid starts empty.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        loadFrames(); // Load frames when the activity is created
    }

    /**
     * Clears the list, then sends one GET on a new RequestQueue that is created for this call and
     * stopped in both callbacks. Volley delivers the callbacks on the main thread, so touching
     * views inside them is allowed. The grid is only filled after a response whose status is 1.
     */
    public void loadFrames() {
        frames.clear();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = "https://frames.example/public/api/app_single_frame".replace(" ", "%20");
        Log.d("TAG", " ========url============ " + url);

        // Create a request to fetch the frames
        Request<String> stringRequest = new StringRequest(
                Request.Method.GET, url,
                response -> {
                    // The queue exists only for this one request, so it is stopped as soon as the
                    // request has answered.
                    requestQueue.stop();
                    Log.d("TAG", "=======response=======" + response.trim());
                    // The outer catch handles a body that is not a JSON object. The inner catch
                    // handles missing or mistyped fields. Both show the same toast.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d("TAG", "=======jsonObject=======" + jsonObject);
                        try {
                            // Any status other than 1 leaves the progress bar visible and the grid
                            // empty, with no message shown.
                            if (jsonObject.getInt("status") == 1) {
                                // Hide progress bar when frames are loaded
                                progressBar.setVisibility(View.GONE);
                                // Every element needs id, image and thumbnail_image. A missing key
                                // throws into the inner catch, which skips setAdapter, so items
                                // added before the bad element sit in frames but are never shown.
                                JSONArray inArray = jsonObject.getJSONArray("result");
                                Log.d("TAG", "=======inArray===========" + inArray);
                                for (int i = 0; i < inArray.length(); i++) {
                                    JSONObject inObj = inArray.getJSONObject(i);
                                    FrameItem item = new FrameItem(
                                            inObj.getInt("id"),
                                            inObj.getString("image"),
                                            inObj.getString("thumbnail_image")
                                    );
                                    frames.add(item);
                                }
                                // Set up the adapter with the loaded frames
                                adapter = new FrameAdapter(SingleFrames.this, frames);
                                // Each successful load builds a new adapter, which replaces any
                                // adapter installed earlier.
                                recyclerView.setAdapter(adapter);
                            }
                        } catch (Exception e) {
                            Toast.makeText(SingleFrames.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        Toast.makeText(SingleFrames.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Network and HTTP failures only hide the spinner and log the error; no toast
                    // is shown.
                    requestQueue.stop();
                    progressBar.setVisibility(View.GONE);
                    Log.d("TAG", "error => " + error.toString());
                }
        );

        // The timeout is 50000 ms. retry rethrows the error it receives, so Volley gives up after
        // the first failure and calls the error listener. The 10 is only the count this policy
        // reports.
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

        // Add the request to the request queue and clear the cache
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Binds FrameItem thumbnails and runs the unlock and download dialogs. Per-item flags live in
     * PrefsStore under keys built from the frame id, s_<id> and s_lock_<id>. Each change to a flag
     * is followed by notifyDataSetChanged, so every visible row rebinds and re-reads its icons.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        ArrayList<FrameItem> items;
        Context context;
        PrefsStore prefs;
        /**
         * Holds the interstitial between its load and its callbacks; it is reset to null after the
         * ad's b() callback or a failure.
         */
        InterstitialAd interstitialAd;
        public FrameAdapter(Context context, ArrayList<FrameItem> items) {
            this.context = context;
            this.items = items;
            this.prefs = new PrefsStore(context);
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.p_frame_item, parent, false);
            return new FrameViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            FrameItem item = items.get(position);

            // Load the thumbnail image
            Glide.with(context)
                    .load(item.getThumbnail())
                    .into(holder.image);
            // Positions 0 to 5 always bind with both icons hidden. From index 6 on, unless the "0"
            // preference equals "1", each icon follows its own flag; when it does equal "1", this
            // block leaves both icons untouched. Example: the item with id 42 at position 7, with
            // neither flag set, shows both icons. After showUnlockAd stores s_lock_42 = "1", only
            // the download icon remains.
            if (position > 5) {
                Log.d("TAG", "===========position===========" + position);
                if (!prefs.getValue("0").equals("1")) {
                    // s_<id> is written only by the download dialog, and s_lock_<id> only by
                    // showUnlockAd's ad callback.
                    if (!prefs.getValue("s_" + item.id).equals("1")) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadIcon.setVisibility(View.GONE);
                    }

                    if (!prefs.getValue("s_lock_" + item.id).equals("1")) {
                        holder.lockIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockIcon.setVisibility(View.GONE);
                    }
                }
            }else{
                Log.d("TAG", "=====else======position===========" + position);
                // No lock for first 6
                holder.lockIcon.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            }



            // Handle frame click event
            holder.mainLayout.setOnClickListener(v -> {
                Log.d("TAG", "=========key========" + openMode);
                // The icon visibility is the only state checked here, so a locked item never goes
                // straight to the download dialog. getAdapterPosition is read at click time, so a
                // recycled holder acts on the item it currently shows.
                if (holder.lockIcon.getVisibility() == View.VISIBLE) {
                    showUnlockDialog(holder.getAdapterPosition());
                } else if (holder.downloadIcon.getVisibility() == View.VISIBLE) {
                    showDownloadDialog(holder.getAdapterPosition());
                } else {
                    if (openMode.equals("1")) {
                        // just return image back
                        Intent intent = new Intent(SingleFrames.this, SingleFrameEdit.class);
                        intent.putExtra("image", item.getImage());
                        instance.setResult(RESULT_OK, intent);
                        instance.finish();
                    } else {
                        // normal behavior
                        startActivity(
                                new Intent(SingleFrames.this, SingleFrameEdit.class)
                                        .putExtra("image", item.getImage())
                        );
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView image;
            private RelativeLayout mainLayout;
            private ImageView lockIcon;
            private ImageView downloadIcon;

            public FrameViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.ivImage);
                mainLayout = this.itemView.findViewById(R.id.rlMain);
                lockIcon = this.itemView.findViewById(R.id.ivIcon);
                downloadIcon = this.itemView.findViewById(R.id.ivDownload);
            }
        }


        /**
         * A two-step dialog. The first press loads the full image, stores s_<id> and relabels the
         * button. A second press, recognised only by comparing the button text with the localized
         * start_editting string, dismisses the dialog and opens or returns the image. Both
         * localized strings must therefore differ, or the first press would skip straight to
         * opening.
         */
        final void showDownloadDialog(int position) {
            LayoutInflater factory = LayoutInflater.from(context);
            final View dialogView = factory.inflate(R.layout.dialog_download_frame, null);
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(dialogView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // The transparent window background means only the inflated layout's own drawing is
            // visible around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView downloadButton = dialogView.findViewById(R.id.tvDownload);
            TextView downloadFrameText = dialogView.findViewById(R.id.dowmload_frame);
            ImageView mainImage = dialogView.findViewById(R.id.ivMainImage);
            ImageView cancelIcon = dialogView.findViewById(R.id.ivCancel);

            downloadFrameText.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.download_frame));
            downloadButton.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.download));

            // The thumbnail shows until the download press swaps in the full image.
            Glide.with(context).load(items.get(position).thumbnail).into(mainImage);
            downloadButton.setOnClickListener(v -> {
                if (downloadButton.getText().toString().equals(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.start_editting))) {
                    dialog.dismiss();
                    if (openMode.equals("1")) {
                        // just return image back
                        Intent intent = new Intent(SingleFrames.this, SingleFrameEdit.class);
                        intent.putExtra("image", items.get(position).image);
                        instance.setResult(RESULT_OK, intent);
                        instance.finish();
                    } else {
                        // normal behavior
                        Intent intent = new Intent(context, SingleFrameEdit.class);
                        intent.putExtra("image", items.get(position).image);
                        context.startActivity(intent);
                    }
                } else {
                    Glide.with(context).load(items.get(position).image).into(mainImage);
                    // The flag is stored before notifyDataSetChanged so that the rebind hides this
                    // item's download icon.
                    prefs.putValue("s_" + items.get(position).id, "1");
                    downloadButton.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.start_editting));
                    notifyDataSetChanged();
                }
            });
            cancelIcon.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        }

        /**
         * Offers the ad. Tapping the watch text starts showUnlockAd and dismisses this dialog at
         * once, so Global's loading dialog is what stays on screen while the ad loads. Cancel
         * dismisses without changing any flag.
         */
        private void showUnlockDialog(int position) {
            LayoutInflater factory = LayoutInflater.from(context);
            final View dialogView = factory.inflate(R.layout.dialog_unlock_frame, null);
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(dialogView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView watchAdText = dialogView.findViewById(R.id.tvWatch);
            TextView unlockForFreeText = dialogView.findViewById(R.id.unlock_for_free);
            TextView unlockStringText = dialogView.findViewById(R.id.unlock_string);
            ImageView boxImage = dialogView.findViewById(R.id.ivBox);
            ImageView cancelIcon = dialogView.findViewById(R.id.ivCancel);
            Glide.with(context).load(R.drawable.gift).into(boxImage);

            unlockForFreeText.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.unlock_for_free));
            watchAdText.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.watch_ad));
            unlockStringText.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.unlock_on_click));

            watchAdText.setOnClickListener(v -> {
                showUnlockAd(position);
                dialog.dismiss();
            });
            cancelIcon.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        }

        /**
         * Loads a new interstitial on every call. If loading fails, the loading dialog is closed
         * and the download dialog opens without s_lock_<id> being set, so the lock icon stays
         * visible. On a successful load the ad is shown; its callback's b() override stores
         * s_lock_<id>, rebinds and opens the download dialog. The e() override only dismisses the
         * loading dialog.
         */
        public void showUnlockAd(int position) {
            ((Global) getApplication()).showLoadingDialog(SingleFrames.this);
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, context.getString(R.string.inter_id), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    interstitialAd = null;
                    ((Global) getApplication()).dismissLoadingDialog();
                    showDownloadDialog(position);
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    interstitialAd.show(SingleFrames.this);
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void b() {
                            // This is the only place where s_lock_<id> is set, so only this path
                            // unlocks the item.
                            prefs.putValue("s_lock_" + items.get(position).id, "1");
                            interstitialAd = null;
                            notifyDataSetChanged();
                            showDownloadDialog(position);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A show failure clears the ad and the loading dialog, but it neither
                            // unlocks the item nor opens the download dialog.
                            super.onAdFailedToShowFullScreenContent(adError);
                            ((Global) getApplication()).dismissLoadingDialog();
                            interstitialAd = null;
                        }

                        @Override
                        public void e() {
                            ((Global) getApplication()).dismissLoadingDialog();
                        }
                    });
                }
            });
        }
    }
}
