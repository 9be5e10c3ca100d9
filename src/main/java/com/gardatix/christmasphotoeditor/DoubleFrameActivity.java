/*
 * Shows a single-column list of double frames fetched as JSON from a remote endpoint, and gates
 * later frames behind an ad-unlock step and a download step before opening the editor. loadFrames
 * fills the shared frames list and builds a FrameAdapter over it. The adapter reads and writes
 * per-frame flags in PrefsStore to decide which icons a row shows and which dialog a tap opens. A
 * gated frame goes through the unlock dialog, an interstitial ad, the download dialog and then the
 * editor. The key extra decides whether the chosen image is returned to the caller as a result or
 * opened in a new DoubleFrameEdit screen.
 */
package com.gardatix.christmasphotoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.android.volley.Response;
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

import app.frames.FrameItem;
import app.frames.LocaleHelper;

import java.util.ArrayList;

import prefs.PrefsStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoubleFrameActivity extends AppCompatActivity {
    /**
     * Static reference set in onCreate. The adapter's click handlers call setResult and finish on
     * it when key is "1".
     */
    public static DoubleFrameActivity instance = null;
    private ProgressBar progress_circular;
    /**
     * Filled by loadFrames and passed to FrameAdapter as the same list object, so the adapter sees
     * what the response handler adds.
     */
    public ArrayList<FrameItem> frames = new ArrayList<>();
    private ImageView ivBack;
    private TextView tvTitle, tv_no_found;

    private RecyclerView rvFrame;
    private FrameAdapter adapter;
    /**
     * Defaults to "0". Only the value "1", taken from the launching intent's "key" extra, makes a
     * chosen frame come back as RESULT_OK instead of opening the editor.
     */
    public String key = "0";
    private PrefsStore prefs;

    /**
     * Starts an asynchronous GET on a new Volley queue and returns at once; the listeners run
     * later and build the list. A response counts as success only when its "status" field is 1,
     * and each element of "result" must carry id, image and thumbnail_image.
     */
    public void loadFrames()
    {
        progress_circular.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Cleared before the request so that a repeated call does not append a second copy of
        // earlier results.
        frames.clear();

        String url = "https://frames.example/public/api/app_double_frame";
        new StringBuilder().append(" ========url============ ").append(url.replace(" ", "%20"));
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each call creates its own queue, so the queue is stopped once this one
                        // request has answered.
                        requestQueue.stop();
                        new StringBuilder().append("=======response=======").append(response.trim());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            new StringBuilder().append("=======jsonObject=======").append(jsonObject);
                            // This inner try covers the field reads, and the outer one covers a
                            // body that is not valid JSON. Only this inner path also hides the
                            // no-results text.
                            try {

                                if (jsonObject.getInt("status") == 1) {
                                    progress_circular.setVisibility(View.GONE);
                                    JSONArray inArray = jsonObject.getJSONArray("result");
                                    new StringBuilder().append("=======inArray===========").append(inArray);
                                    // For example, a result of two objects yields two FrameItems
                                    // in server order. A missing key throws, skips the adapter
                                    // setup and leaves any items already added in frames.
                                    for (int i = 0; i < inArray.length(); i++) {
                                        JSONObject inObj = inArray.getJSONObject(i);
                                        frames.add(new FrameItem(inObj.getInt("id"), inObj.getString("image"), inObj.getString("thumbnail_image")));
                                    }
                                    if (frames.size() == 0) {
                                        tv_no_found.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_no_found.setVisibility(View.GONE);
                                    }
                                    rvFrame.setHasFixedSize(true);
                                    // A grid with a span count of 1 lays out one frame per row.
                                    rvFrame.setLayoutManager(new GridLayoutManager(DoubleFrameActivity.this, 1));
                                    adapter = new FrameAdapter(DoubleFrameActivity.this, frames);
                                    rvFrame.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    tv_no_found.setVisibility(View.VISIBLE);
                                    progress_circular.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                progress_circular.setVisibility(View.GONE);
                                tv_no_found.setVisibility(View.GONE);
                                Toast.makeText(DoubleFrameActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            progress_circular.setVisibility(View.GONE);
                            Toast.makeText(DoubleFrameActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the spinner is hidden; no message appears and
                        // the list stays empty.
                        requestQueue.stop();
                        progress_circular.setVisibility(View.GONE);
                        new StringBuilder().append("error => ").append(error.toString());
                    }
                }
        );
        // Sets a 50-second timeout. retry rethrows the error, so the first failure or timeout goes
        // straight to the error listener with no further attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }
        });
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_frame);
        // Set before any adapter exists, so its click handlers can finish this activity.
        instance = this;
        prefs = new PrefsStore(this);
        if (getIntent().getStringExtra("key") != null) {
            key = getIntent().getStringExtra("key");
        }
        ivBack = findViewById(R.id.ivBack);
        rvFrame = findViewById(R.id.rvFrame);
        tvTitle = findViewById(R.id.tvTitle);
        tv_no_found = findViewById(R.id.tv_no_found);
        progress_circular = findViewById(R.id.progress_circular);
        tvTitle.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.double_frame));
        LinearLayout adView = findViewById(R.id.adView);
        Global application = (Global) getApplication();
        application.loadBannerAd(DoubleFrameActivity.this,adView);
        loadFrames();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Adapter over the activity's frames list. Positions 0 to 5 never show icons. From position 6
     * on, two prefs flags per frame id set the lock and download icons, and a tap reads that
     * visibility to pick the unlock dialog, the download dialog or the editor.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        ArrayList<FrameItem> frames;
        Context context;
        /**
         * Holds the loaded interstitial only between load and show. It is reset to null on failure
         * or when the content callback finishes.
         */
        InterstitialAd interstitialAd;
        PrefsStore prefs;
        public FrameAdapter(Context context, ArrayList<FrameItem> frames) {
            this.frames = frames;
            this.context = context;
            prefs = new PrefsStore(context);
        }

        /**
         * The button's text doubles as the dialog's state. The first tap loads the full image,
         * stores "double_<id>" = "1" and relabels the button to the start-editing string. A tap
         * while that label shows closes the dialog and opens the frame, as a plain tap on an
         * unlocked row would.
         */
        final void showDownloadDialog(int position) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_download_frame, null);
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(dialogView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView downloadButton = dialogView.findViewById(R.id.tvDownload);
            ImageView mainImage = dialogView.findViewById(R.id.ivMainImage);
            ImageView cancelIcon = dialogView.findViewById(R.id.ivCancel);
            TextView downloadFrameText = dialogView.findViewById(R.id.dowmload_frame);
            downloadFrameText.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.download_frame));
            downloadButton.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.download));
            Glide.with(context).load(frames.get(position).thumbnail).into(mainImage);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is compared with the localized string at click time, so a match
                    // marks the second tap.
                    if (downloadButton.getText().toString().equals(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.start_editting))) {
                        dialog.dismiss();
                        if (key.equals("1")) {
                            Intent returnIntent = new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class);
                            returnIntent.putExtra("image", frames.get(position).image);
                            instance.setResult(Activity.RESULT_OK, returnIntent);
                            instance.finish();
                        }
                        else {
                            Intent intent = new Intent(context, DoubleFrameEdit.class);
                            intent.putExtra("image", frames.get(position).image);
                            context.startActivity(intent);
                        }
                    } else {
                        // Show the full frame and remember that it was downloaded
                        Glide.with(context).load(frames.get(position).image).into(mainImage);
                        prefs.putValue("double_" + frames.get(position).id, "1");
                        downloadButton.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.start_editting));
                        // Rebinding hides this row's download icon, because its flag is now set.
                        notifyDataSetChanged();
                    }
                }
            });
            cancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Ad-unlock prompt. The watch button starts the ad flow for this position and closes the
         * prompt; cancelling leaves the frame locked.
         */
        private void showUnlockDialog(int position) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_unlock_frame, null);
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(dialogView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView watchAdText = dialogView.findViewById(R.id.tvWatch);
            TextView unlockForFreeText= dialogView.findViewById(R.id.unlock_for_free);
            TextView unlockStringText = dialogView.findViewById(R.id.unlock_string);

            ImageView boxImage = dialogView.findViewById(R.id.ivBox);
            ImageView cancelIcon = dialogView.findViewById(R.id.ivCancel);

            unlockForFreeText.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.unlock_for_free));
            watchAdText.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.watch_ad));
            unlockStringText.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.unlock_on_click));

            Glide.with(context).load(R.drawable.gift).into(boxImage);
            watchAdText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading dialog shown by showInterstitialAd fills the gap until the ad
                    // loads or fails.
                    showInterstitialAd(position);
                    dialog.dismiss();
                }
            });
            cancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

        /**
         * Loads a new interstitial on every call, using the ad unit in R.string.inter_id. If
         * loading fails, the frame is still offered through the download dialog but the unlock
         * flag is not set, so its lock icon stays on the next bind. On success the ad is shown at
         * once, and its callbacks set the flag.
         */
        public void showInterstitialAd(int position) {
            Global application = (Global) getApplication();
            application.showLoadingDialog(DoubleFrameActivity.this);
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, getResources().getString(R.string.inter_id),
                    adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Loading failed: open the frame anyway
                            application.dismissLoadingDialog();
                            interstitialAd = null;
                            showDownloadDialog(position);
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            if (interstitialAd != null) {
                                interstitialAd.show(DoubleFrameActivity.this);
                            }
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void b() {
                                    // Ad watched: unlock the frame
                                    prefs.putValue("double_lock_" + frames.get(position).id, "1");
                                    interstitialAd = null;
                                    notifyDataSetChanged();
                                    showDownloadDialog(position);

                                }
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    // After a failed show the loading dialog closes and no
                                    // download dialog opens, so the frame stays locked.
                                    application.dismissLoadingDialog();
                                    interstitialAd = null;
                                }
                                @Override
                                public void e() {
                                    application.dismissLoadingDialog();
                                }
                            });
                        }
                    });
        }

        @Override
        public void onBindViewHolder(FrameAdapter.FrameViewHolder holder, int position) {
            FrameItem item = frames.get(position);
            Glide.with(context).load(item.thumbnail).into(holder.thumbnail);

            // The first six frames are always free; later ones can be locked and need downloading
            if(position > 5){
                new StringBuilder().append("===========position===========").append(position);
                if (!prefs.getValue("0").equals("1")) {
                     if (!prefs.getValue("double_" + item.id).equals("1")) {
                         holder.downloadIcon.setVisibility(View.VISIBLE);
                    } else {
                         holder.downloadIcon.setVisibility(View.GONE);
                    }
                    if (!prefs.getValue("double_lock_" + item.id).equals("1")) {
                         holder.lockIcon.setVisibility(View.VISIBLE);
                    } else {
                         holder.lockIcon.setVisibility(View.GONE);
                    }
                }
            }else {
                new StringBuilder().append("=====else======position===========").append(position);
                holder.lockIcon.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            }
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new StringBuilder().append("=========key========").append(key);
                        // The lock is checked before the download icon, so a row showing both
                        // always goes through the ad first.
                        if (holder.lockIcon.getVisibility() == View.VISIBLE) {
                            // Uses the holder's current adapter position, while the editor branch
                            // below uses the item captured at bind time.
                            showUnlockDialog(holder.getAdapterPosition());
                        }
                        else if (holder.downloadIcon.getVisibility() == View.VISIBLE) {
                            showDownloadDialog(holder.getAdapterPosition());
                        }
                        else {
                                // With key "1" the image goes back to the caller as the result and
                                // this screen closes. Otherwise the editor opens on top of this
                                // list.
                                if (key.equals("1")) {
                                    Intent returnIntent = new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class);
                                    returnIntent.putExtra("image", item.image);
                                    instance.setResult(Activity.RESULT_OK, returnIntent);
                                    instance.finish();
                                }
                                else {
                                        startActivity(new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class).putExtra("image", item.image));
                                }
                        }
                    }
                });
            }

        @Override
        public FrameAdapter.FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates item_double_sub_frame. The holder looks up its thumbnail, root,
            // lock and download views once.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_double_sub_frame, parent, false);
            return new FrameViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnail;
            private RelativeLayout rootLayout;
            private ImageView lockIcon;
            private ImageView downloadIcon;

            public FrameViewHolder(View itemView) {
                super(itemView);
                this.thumbnail = itemView.findViewById(R.id.ivImage);
                this.rootLayout = itemView.findViewById(R.id.rlMain);
                this.lockIcon = itemView.findViewById(R.id.ivIcon);
                this.downloadIcon = itemView.findViewById(R.id.ivDownload);
            }
        }
    }
}
