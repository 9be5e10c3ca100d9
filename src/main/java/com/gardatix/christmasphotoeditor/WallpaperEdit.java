/*
 * Runs a photo editing screen. It loads a picture by path or URL through Glide into mainImage,
 * lets the user drag, pinch-scale and rotate it by touch, lays a border image over it in
 * frameImage, applies filters picked from a Gallery, and adds sticker and text bitmaps to
 * stickerView. Borders, sticker categories and stickers are fetched as JSON by Volley GET requests
 * and shown in RecyclerViews through the three inner adapters. Saving captures photoGalleryFrame
 * on the UI thread, writes it through ImageSaver on a background thread, sets isSaved, opens
 * FullScreenActivity and then tries to show an interstitial ad. The many shared view fields must
 * be bound in onCreate before any click listener, touch event or network callback reads them.
 */
package com.gardatix.christmasphotoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.xiaopo.flying.sticker.StickerView;

import app.frames.BorderItem;
import app.frames.FilterAdapter;
import app.frames.FrameItemDetail;
import app.frames.FrameItemRecord;
import app.frames.ImageSaver;
import app.frames.LocaleHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import filters.FilterListener;
import filters.FilterManager;
import filters.StickerRepository;

import filterdata.StickerData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself twice: as the FilterListener that receives filter results, and as the touch
 * listener on mainImage that turns gestures into an image matrix.
 */
public class WallpaperEdit extends AppCompatActivity implements  FilterListener, View.OnTouchListener {



    /**
     * Filled from the default display's metrics near the end of onCreate.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * Written by the background save and read in onPostExecute, where null means the save failed.
     */
    String savedImagePath;
    String appName;
    /**
     * Holds a loaded ad, or null while none is ready; every dismiss or show failure sets it back
     * to null and starts the next load.
     */
    private InterstitialAd interstitialAd;
    private LinearLayout effectButtonLayout, textButtonLayoutHolder;
    File outputDirectory;
    /**
     * Starts as the "image" intent extra and is replaced by the picker result in onActivityResult;
     * loadImage hands whatever it holds to Glide.
     */
    private String imagePath;

    /**
     * Makes the bitmap the filter source by giving it to the FilterManager singleton, lets
     * restoreOrShowImage show either the manager's original or retained state, and then sets the
     * passed bitmap on mainImage. Because that last step runs after restoreOrShowImage, the passed
     * bitmap is what stays on screen.
     */
    public void showImage(Bitmap bitmap) {
        FilterManager.getInstance().setBitmap(bitmap);
        imageProcessor = FilterManager.getInstance();
        restoreOrShowImage();

        new StringBuilder().append("===========selectImage=============").append(bitmap);
        mainImage.setImageBitmap(bitmap);
        mainImage.invalidate();

    }

    /**
     * Builds a folder path under the public Pictures directory. mkdirs creates any missing
     * parents, and its false result, returned when the folder already exists or cannot be made, is
     * not checked.
     */
    public void createOutputDirectory() {
        outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Christmas Photo Editor" + File.separator + "Christmas Wallpapers");
        outputDirectory.mkdirs();
    }

    int itemPosition;

    /**
     * Requested in onCreate on API 33 and later; older versions use storagePermissions instead.
     */
    public static String[] mediaPermissions = {

            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA
    };

    /**
     * Fetches the list of border images and, on success, installs a new horizontal BorderAdapter
     * on frameGallery. No progress view is shown for this request, and a network error changes
     * nothing on screen.
     */
    private void loadBorders() {
        // Each call makes its own RequestQueue, which the response and error callbacks stop once
        // this single request has finished.
        RequestQueue queue = Volley.newRequestQueue(WallpaperEdit.this);
        String url = "https://api.example/public/api/app_borders";
        // Emptied before the request is sent, so calling again never appends a second copy of the
        // entries.
        borders.clear();

        new StringBuilder().append(" ========url============ ").append(url.replace(" ", "%20"));
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        new StringBuilder().append("=======response=======").append(response.trim());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            new StringBuilder().append("=======jsonObject=======").append(jsonObject);
                            try {
                                // Only a status of 1 counts as success. Any other status leaves
                                // borders empty, sets no adapter and shows no message.
                                if (jsonObject.getInt("status") == 1) {
                                    JSONArray inArray = jsonObject.getJSONArray("result");
                                    new StringBuilder().append("=======inArray===========").append(inArray);
                                    for (int i = 0; i < inArray.length(); i++) {
                                        JSONObject jb = inArray.getJSONObject(i);
                                        BorderItem borderItem = new BorderItem();
                                        // Every entry must have id, title and image, or
                                        // getInt/getString throw and the inner catch shows the
                                        // error toast.
                                        borderItem.id = jb.getInt("id");
                                        borderItem.title = jb.getString("title");
                                        borderItem.image = jb.getString("image");
                                        borders.add(borderItem);
                                    }
                                    // A fresh layout manager and adapter are set on every
                                    // successful response, replacing whatever the list showed
                                    // before.
                                    frameGallery.setHasFixedSize(true);
                                    frameGallery.setLayoutManager(new LinearLayoutManager(WallpaperEdit.this, LinearLayoutManager.HORIZONTAL, false));
                                    BorderAdapter adapter = new BorderAdapter(WallpaperEdit.this, borders);
                                    frameGallery.setAdapter(adapter);


                                }
                            } catch (Exception ex) {
                                // Reached when a key is missing or has the wrong type; entries
                                // added before the bad one stay in borders.
                                Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            // Reached when the whole response is not a valid JSON object.
                            Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the queue is stopped; the user gets no feedback on a failed
                        // request.
                        queue.stop();
                        new StringBuilder().append("error => ").append(error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };
        // Each attempt waits up to 50000 ms. retry rethrows the error it is given, so the first
        // timeout or failure ends the request even though getCurrentRetryCount reports 10.
        request.setRetryPolicy(new RetryPolicy() {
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
        queue.add(request);
        // Clears the queue's cache right after the request is enqueued.
        queue.getCache().clear();
    }


    /**
     * Indexes the shared StickerRepository.items list by gallery position; a position past its end
     * throws IndexOutOfBoundsException.
     */
    private StickerData getStickerItem(int position) {
        return StickerRepository.items.get(position);
    }


    /**
     * Shows border thumbnails in frameGallery. It keeps the same list object that loadBorders
     * filled, not a copy.
     */
    public class BorderAdapter extends RecyclerView.Adapter<BorderAdapter.BorderViewHolder> {

        private ArrayList<BorderItem> items;
        Context context;

        public BorderAdapter(Context context, ArrayList<BorderItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public BorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_border_frame, parent, false);
            return new BorderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BorderViewHolder holder, int position) {

            final BorderItem border = items.get(position);
            // Loads the thumbnail from the item's image path or URL with Glide.
            Glide.with(context).load(border.image).into(holder.borderImage);
            holder.borderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap loads the full border image into the frameImage overlay above the
                    // photo, replacing any border shown before.
                    Glide.with(WallpaperEdit.this).load(border.image).into(frameImage);

                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class BorderViewHolder extends RecyclerView.ViewHolder {

            public ImageView borderImage;

            public BorderViewHolder(View itemView) {
                super(itemView);
                borderImage = itemView.findViewById(R.id.iv_border);

            }
        }
    }

    /**
     * Shows sticker categories in a row and marks one as selected. Whenever the selected row is
     * bound, loadStickers runs for its category, so rebinding that row (by scrolling or by
     * notifyDataSetChanged) sends a new request.
     */
    public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {

        /**
         * Starts at 0, so the first category's stickers load as soon as the list first binds its
         * rows.
         */
        int selectedPosition = 0;
        Context context;
        private ArrayList<FrameItemRecord> items;

        public StickerCategoryAdapter(Context context, ArrayList<FrameItemRecord> categories) {
            this.items = categories;
            this.context = context;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticker_cat, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
            final FrameItemRecord category = items.get(position);
            Glide.with(context).load(category.path).into(holder.categoryIcon);
            holder.categoryTitle.setText(category.title);

            // category.type holds the category id read from the JSON "id" field in
            // loadStickerCategories.
            if (selectedPosition == position) {
                loadStickers(category.type);
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            } else
                holder.selectedIndicator.setVisibility(View.GONE);
            holder.categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the new position and rebinding every row moves the indicator and,
                    // through the bind above, loads the newly selected category's stickers.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });


        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            private ImageView categoryIcon;
            private TextView categoryTitle;
            private LinearLayout categoryLayout;
            private View selectedIndicator;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                categoryIcon = itemView.findViewById(R.id.ivIcon);
                categoryTitle = itemView.findViewById(R.id.tvTitle);
                categoryLayout = itemView.findViewById(R.id.llMain);
                selectedIndicator = itemView.findViewById(R.id.view);
            }
        }
    }

    /**
     * Shows the stickers of one category in a three-column grid inside the sticker dialog.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        Context context;
        private ArrayList<FrameItemDetail> items;

        public StickerAdapter(Context context, ArrayList<FrameItemDetail> stickers) {
            this.items = stickers;
            this.context = context;
        }

        @Override
        public StickerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticker, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final StickerViewHolder holder, final int position) {
            final FrameItemDetail sticker = items.get(position);
            Glide.with(context).load(sticker.path).into(holder.stickerIcon);
            holder.stickerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the asynchronous sticker load, then closes the dialog. The Glide load
                    // uses the activity, not the dialog, so it continues after the dismiss.
                    loadSticker(sticker.path);
                    stickerDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {

            private ImageView stickerIcon;

            public StickerViewHolder(View itemView) {
                super(itemView);
                stickerIcon = itemView.findViewById(R.id.ivIcon);
            }
        }
    }

    // ==== Load Sticker Categories ====
    private void loadStickerCategories() {
        // Shows the dialog's progress bar; every response and error path below hides it again.
        // stickerProgress is bound in showStickerDialog, so this method works only after that
        // dialog has been built.
        stickerProgress.setVisibility(View.VISIBLE);
        // A separate queue per call, stopped by whichever callback fires.
        RequestQueue queue = Volley.newRequestQueue(WallpaperEdit.this);

        String url = "https://api.example/public/api/app_stickers_categories";
        // Cleared before sending, so reopening the dialog does not duplicate categories.
        stickerCategories.clear();

        new StringBuilder().append(" ========url============ ").append(url.replace(" ", "%20"));
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        new StringBuilder().append("=======response=======").append(response.trim());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            new StringBuilder().append("=======jsonObject=======").append(jsonObject);
                            try {
                                // Status 1 fills the category list and installs a new
                                // StickerCategoryAdapter; any other status only hides the progress
                                // bar.
                                if (jsonObject.getInt("status") == 1) {
                                    stickerProgress.setVisibility(View.GONE);
                                    JSONArray inArray = jsonObject.getJSONArray("result");
                                    new StringBuilder().append("=======inArray===========").append(inArray);
                                    for (int i = 0; i < inArray.length(); i++) {
                                        JSONObject jb = inArray.getJSONObject(i);
                                        FrameItemRecord category = new FrameItemRecord();
                                        // The JSON "id" is stored in type and later passed to
                                        // loadStickers as the category id.
                                        category.type = jb.getInt("id");
                                        category.title = jb.getString("title");
                                        category.path = jb.getString("image");
                                        stickerCategories.add(category);
                                    }

                                    // The new adapter's first bind loads the stickers of category
                                    // 0, because selectedPosition starts at 0.
                                    stickerCategoryList.setHasFixedSize(true);
                                    stickerCategoryList.setLayoutManager(new LinearLayoutManager(WallpaperEdit.this, LinearLayoutManager.HORIZONTAL, false));
                                    StickerCategoryAdapter adapter = new StickerCategoryAdapter(WallpaperEdit.this, stickerCategories);
                                    stickerCategoryList.setAdapter(adapter);


                                } else {
                                    // A non-success status ends quietly, without a toast.
                                    stickerProgress.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                stickerProgress.setVisibility(View.GONE);
                                // Shown when a field is missing or has the wrong type inside the
                                // result array.
                                Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            stickerProgress.setVisibility(View.GONE);
                            // Shown when the response body cannot be parsed as a JSON object.
                            Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // Network failure only hides the progress bar; nothing is shown to the
                        // user.
                        stickerProgress.setVisibility(View.GONE);
                        new StringBuilder().append("error => ").append(error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };
        // Same policy as the borders request: a 50000 ms timeout and no real retry, because retry
        // rethrows.
        request.setRetryPolicy(new RetryPolicy() {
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
        queue.add(request);
        queue.getCache().clear();
    }

    // ==== Get Stickers by Category ====
    private void loadStickers(int catId) {
        // Fetches the stickers of one category and replaces the grid's adapter. It is called from
        // StickerCategoryAdapter's bind, so it can run again every time the selected row is
        // rebound.
        stickerProgress.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(WallpaperEdit.this);
        // The category id is an int, so it can be appended to the query string without encoding.
        String url = "https://api.example/public/api/app_sticker_add/?stickers_cat_id=" + catId;
        new StringBuilder().append(" ========url============ ").append(url.replace(" ", "%20"));
        // Unlike the other two loaders, this request does not override getHeaders or getParams.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        new StringBuilder().append("=======response=======").append(response.trim());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            new StringBuilder().append("=======jsonObject=======").append(jsonObject);
                            try {
                                if (jsonObject.getInt("status") == 1) {
                                    stickerProgress.setVisibility(View.GONE);
                                    JSONArray inArray = jsonObject.getJSONArray("result");
                                    new StringBuilder().append("=======inArray===========").append(inArray);
                                    // The old stickers are cleared only on success, so a failed
                                    // request leaves the previous category's stickers in the list.
                                    stickers.clear();
                                    for (int i = 0; i < inArray.length(); i++) {
                                        JSONObject jb = inArray.getJSONObject(i);
                                        FrameItemDetail sticker = new FrameItemDetail();
                                        // As with categories, the JSON "id" is stored in type; the
                                        // click handler reads only path.
                                        sticker.type = jb.getInt("id");
                                        sticker.path = jb.getString("image");
                                        sticker.title = jb.getString("title");
                                        stickers.add(sticker);
                                    }
                                    stickerList.setHasFixedSize(true);
                                    // Three columns; a new GridLayoutManager and StickerAdapter
                                    // are created on every successful response.
                                    stickerList.setLayoutManager(new GridLayoutManager(WallpaperEdit.this, 3));
                                    StickerAdapter adapter = new StickerAdapter(WallpaperEdit.this, stickers);
                                    stickerList.setAdapter(adapter);


                                } else {
                                    // A status other than 1 only hides the progress bar and keeps
                                    // the current grid.
                                    stickerProgress.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                stickerProgress.setVisibility(View.GONE);
                                Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            stickerProgress.setVisibility(View.GONE);
                            Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // Failure hides the progress bar and leaves the grid as it was.
                        stickerProgress.setVisibility(View.GONE);
                        new StringBuilder().append("error => ").append(error.toString());
                    }
                }
        );
        // Identical timeout and no-retry policy to the other two loaders.
        request.setRetryPolicy(new RetryPolicy() {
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
        queue.add(request);
        queue.getCache().clear();
    }


    /**
     * Returns false at the first permission not granted. With a null context, a null array or an
     * empty array the loop never runs, so the method returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Loads one interstitial into interstitialAd and attaches a callback that clears the field and
     * loads the next ad once the current one is dismissed or fails to show. showInterstitialAd
     * reads the field, so an ad can only be shown after a load has completed.
     */
    public void loadInterstitialAd() {
        // Create the InterstitialAd and set it up.
        AdRequest adRequest = new AdRequest.Builder().build();

        // The ad unit id comes from the inter_id string resource.
        InterstitialAd.load(WallpaperEdit.this, getString(R.string.inter_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadAdError.toString();
                // A failed load leaves no ad; the next showInterstitialAd call starts a new load
                // instead of showing one.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                WallpaperEdit.this.interstitialAd = ad;
                // The callback is attached on each load, since every InterstitialAd object is used
                // for one show.
                WallpaperEdit.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // After the ad closes, the used ad is dropped and the next one is
                        // preloaded for the next save.
                        interstitialAd = null;
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Clears the ad, closes the loading dialog that showInterstitialAd opened
                        // before show, and preloads a replacement.
                        interstitialAd = null;
                        ((Global) getApplication()).dismissLoadingDialog();
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdImpression() {

                    }

                    // Closes the loading dialog that showInterstitialAd opened, once the ad is on
                    // screen.
                    @Override
                    public void onAdShowedFullScreenContent() {
                        ((Global) getApplication()).dismissLoadingDialog();
                    }
                });
            }
        });
    }

    /**
     * Handles the picker started by the frame button. On RESULT_OK with request code 111, it reads
     * the chosen path from the "image" extra and reloads the main image from it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result returns before data is read, so data is only used with
        // RESULT_OK.
        if (resultCode != RESULT_OK)
            return;

        new StringBuilder().append("=========requestCode==========").append(requestCode);
        if ((requestImageCode == requestCode) && (resultCode == RESULT_OK)) {
            // The spinner is hidden again in loadImage's onResourceReady once Glide delivers the
            // bitmap.
            loadingProgress.setVisibility(View.VISIBLE);
            imagePath = data.getStringExtra("image");
            loadImage();
        }
    }


    /**
     * When a border or filter gallery is open, back closes it and resets every bottom button color
     * instead of leaving the screen. Otherwise it finishes directly after a save, shows a toast
     * when mainImage is null, and asks for confirmation in every other case.
     */
    @Override
    public void onBackPressed() {
        if ((frameGallery.getVisibility() == View.VISIBLE) || (filterGallery.getVisibility() == View.VISIBLE)){
            filterGallery.setVisibility(View.GONE);
            frameGallery.setVisibility(View.GONE);
            emptyBorderView.setVisibility(View.GONE);
            borderButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            saveButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            textButtonLayoutHolder.setBackgroundColor(getResources().getColor(R.color.red_color));
            stickerButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            effectButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            frameButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        }else {
            if (isSaved) {
                // exitState is set to 2 first because finishIfSaved finishes only at that value.
                exitState = 2;
                finishIfSaved();
            } else if (mainImage == null) {
                Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
            } else {
                showExitDialog();
            }

        }

    }


    /**
     * Bottom bar containers; together with effectButtonLayout and textButtonLayoutHolder, every
     * handler resets all six to red_color.
     */
    private LinearLayout borderButtonLayout, saveButtonLayout, stickerButtonLayout, frameButtonLayout;
    private RelativeLayout optionsFrame;

    /**
     * Binds the views, wires the bottom bar, requests permissions and starts the image, ad and
     * border loads. loadImage and the click listeners use fields bound here, and filterGallery is
     * bound near the end, which only works because the listeners read it at click time and Glide
     * delivers the image after onCreate returns.
     */
    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Asks for a 32-bit RGBA window with dithering for the drawn image.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        setContentView(R.layout.activity_wallpaper_edit);
        //=========  Google Ads Controller ============//
        preferences = getSharedPreferences("myprefadmob", MODE_PRIVATE);


        isPaused = false;
        self = this;
        // Preloads the interstitial so that one may be ready by the time the user saves.
        loadInterstitialAd();

        createOutputDirectory();
        // ==============  ToolBar ===============//
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Toolbar navigation follows the same rules as back when no gallery is open: finish after
        // a save, toast when there is no image, otherwise the exit dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSaved) {
                    exitState = 2;
                    finishIfSaved();
                } else if (mainImage == null) {
                    Toast.makeText(WallpaperEdit.this, "Failed to load image!", Toast.LENGTH_LONG).show();
                } else {
                    showExitDialog();
                }
            }
        });


        // This home button sets exitState to 2 and finishes at once, with no exit dialog, even
        // when nothing was saved.
        ImageView backBtn = findViewById(R.id.home);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitState = 2;
                finishIfSaved();
            }
        });
        // ==============  ToolBar ===============//


        loadingProgress = findViewById(R.id.progress_circular);
        selectWallpaperLabel = findViewById(R.id.select_wallpaper);


        LinearLayout LNR_adView = findViewById(R.id.adView);
        ((Global) getApplication()).loadBannerAd(this, LNR_adView);

        // Read from the intent, defaulting to 0 when the extra is absent.
        itemPosition = getIntent().getIntExtra("position", 0);

        // Must be read before loadImage further down, which passes this path to Glide.
        imagePath = getIntent().getStringExtra("image");
        new StringBuilder().append("========GreetingEditActivity====image===========").append(imagePath);

        appContext = getApplicationContext();
        // app is the application object cast to Global; onResume reads the text screen's result
        // through it.
        app = (Global) getApplication();
        isPremium = app.isAdReady();

        // initImageView and the next line look up the same R.id.image, so imageView and mainImage
        // refer to the same view.
        initImageView();
        photoGalleryFrame = findViewById(R.id.framePhotoGallery);
        mainImage = findViewById(R.id.image);
        frameImage = findViewById(R.id.frameImage);
        stickerView = findViewById(R.id.sticker_view);
        squareButtonPicture = findViewById(R.id.button_square_picture);
        squareButtonFrame = findViewById(R.id.button_square_frame);
        squareButtonEffect = findViewById(R.id.button_square_effect);
        mirrorStickerButton = findViewById(R.id.button_mirror_sticker);
        squareButtonText = findViewById(R.id.button_square_text);
        squareButtonSave = findViewById(R.id.button_square_save);
        effectButtonLayout = findViewById(R.id.llEffect);
        textButtonLayoutHolder = findViewById(R.id.llText);

        borderButtonLayout = findViewById(R.id.llBorder);
        stickerButtonLayout = findViewById(R.id.llSticker);
        frameButtonLayout = findViewById(R.id.llFrame);
        saveButtonLayout = findViewById(R.id.llSave);
        emptyBorderView = findViewById(R.id.iv_empty_border);
        frameGallery = findViewById(R.id.frameGallery);
        optionsFrame = findViewById(R.id.options_frame);

        // The load is asynchronous, so onResourceReady runs after onCreate has returned and every
        // view field, including filterGallery, is bound.
        loadImage();
        // Resets all six button colors, closes any open border or filter gallery, then starts the
        // save.
        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                frameButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textButtonLayoutHolder.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                if ((frameGallery.getVisibility() == View.VISIBLE) || (filterGallery.getVisibility() == View.VISIBLE)){
                    filterGallery.setVisibility(View.GONE);
                    frameGallery.setVisibility(View.GONE);
                    emptyBorderView.setVisibility(View.GONE);
                }
                saveImage();
            }
        });

        // Setting resource 0 clears the frameImage overlay, removing the chosen border.
        emptyBorderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                frameImage.setImageResource(0);
            }
        });
        // Closes the galleries, leaves text mode and calls setLooked(true) on stickerView before
        // opening WallpaperActivity for a new picture. The result comes back to onActivityResult
        // under requestImageCode 111.
        frameButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                frameButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textButtonLayoutHolder.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                filterGallery.setVisibility(View.GONE);
                frameGallery.setVisibility(View.GONE);
                emptyBorderView.setVisibility(View.GONE);
                isTextMode = false;
                stickerView.setLooked(true);
                Intent intent = new Intent(WallpaperEdit.this, WallpaperActivity.class);
                intent.putExtra("key", "1");
                startActivityForResult(intent, requestImageCode);
            }
        });

        // ===== Request Permissions =====
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later, asks for READ_MEDIA_IMAGES and CAMERA when any of them is
            // missing; the answer arrives in onRequestPermissionsResult under code 101.
            if (!hasPermissions(WallpaperEdit.this, mediaPermissions)) {
                ActivityCompat.requestPermissions(this,
                        mediaPermissions,
                        permissionRequestCode);
            }
        } else {
            // Older versions ask for read and write storage plus camera under the same request
            // code.
            if (!hasPermissions(WallpaperEdit.this, storagePermissions)) {
                ActivityCompat.requestPermissions(this,
                        storagePermissions,
                        permissionRequestCode);
            }
        }


        // ================ Bottom Button Listners ===========//
        borderButtonLayout.setOnClickListener(new View.OnClickListener() {
            // Closes the filter gallery and toggles the border gallery along with the empty-border
            // button. Both branches set every button to red_color.
            public void onClick(View view) {
                filterGallery.setVisibility(View.GONE);
                isTextMode = false;


                if (frameGallery.getVisibility() == View.VISIBLE) {

                    emptyBorderView.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the list's space in the layout; the next
                    // tap sees it is not VISIBLE and shows it again.
                    frameGallery.setVisibility(View.INVISIBLE);
                    borderButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    saveButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    textButtonLayoutHolder.setBackgroundColor(getResources().getColor(R.color.red_color));
                    effectButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    stickerButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                } else {
                    // Shows the border list together with the empty-border button, which clears
                    // the current border when tapped.
                    frameGallery.setVisibility(View.VISIBLE);
                    emptyBorderView.setVisibility(View.VISIBLE);
                    borderButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    effectButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    stickerButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    textButtonLayoutHolder.setBackgroundColor(getResources().getColor(R.color.red_color));
                    saveButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                }
                stickerView.p();


            }
        });


        // Closes the border gallery, calls setLooked(true) on stickerView and toggles the filter
        // gallery.
        effectButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                frameGallery.setVisibility(View.GONE);
                emptyBorderView.setVisibility(View.GONE);
                stickerView.setLooked(true);
                isStickerMode = true;

                // A second tap while the filter gallery is open hides it and resets the button
                // colors.
                if (filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.INVISIBLE);
                    frameButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    borderButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    saveButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    textButtonLayoutHolder.setBackgroundColor(getResources().getColor(R.color.red_color));
                    effectButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    stickerButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                } else {
                    borderButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    effectButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    stickerButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    textButtonLayoutHolder.setBackgroundColor(getResources().getColor(R.color.red_color));
                    frameButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    saveButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    filterGallery.setVisibility(View.VISIBLE);
                    // Opening the filter gallery passes originalBitmap to showImage, so the filter
                    // source and the shown image go back to the unfiltered picture each time.
                    showImage(originalBitmap);
                }
                stickerView.p();


            }
        });


        // Closes both galleries, calls setLooked(false) on stickerView, resets colors and opens
        // the full-screen sticker picker.
        stickerButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stickerView.setLooked(false);
                filterGallery.setVisibility(View.GONE);
                frameGallery.setVisibility(View.GONE);
                emptyBorderView.setVisibility(View.GONE);
                borderButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textButtonLayoutHolder.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                showStickerDialog();
            }
        });

        // Opens the text screen in text mode. isTextMode is set before TextActivity starts, so the
        // onResume that runs on return reads the produced text image.
        textButtonLayoutHolder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isTextMode = true;
                filterGallery.setVisibility(View.GONE);
                frameGallery.setVisibility(View.GONE);
                emptyBorderView.setVisibility(View.GONE);
                stickerView.setLooked(false);
                startActivity(new Intent(WallpaperEdit.this, TextActivity.class));
                borderButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textButtonLayoutHolder.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            }
        });


        // ================ Bottom Button Listners ===========//


        stickerView.setLooked(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Physical pixel size of the default display at creation; not updated on rotation.
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        // Bound here, after the click listeners above, which only touch filterGallery when tapped.
        filterGallery = findViewById(R.id.filterGallery);
        // Positions in this adapter must line up with StickerRepository.items, since
        // onFilterSelected indexes that list by the clicked position.
        filterGallery.setAdapter(new FilterAdapter(this));
        filterGallery.setOnItemClickListener(filterItemClickListener);
        filterGallery.setVisibility(View.GONE);
        filterPosition = 0;
        //Framelayout Init
        photoGalleryFrame.setDrawingCacheEnabled(true);
        // Measuring with UNSPECIFIED sizes the frame to its content; the layout at the origin and
        // buildDrawingCache that follow give captureView a cache to copy from when saving.
        photoGalleryFrame.measure(View.MeasureSpec.makeMeasureSpec(

                0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,

                View.MeasureSpec.UNSPECIFIED));
        photoGalleryFrame.layout(0, 0, photoGalleryFrame.getMeasuredWidth(),

                photoGalleryFrame.getMeasuredHeight());
        photoGalleryFrame.buildDrawingCache(true);


        // Gestures on mainImage feed onTouch, which moves, scales and rotates it through its image
        // matrix.
        mainImage.setOnTouchListener(this);

        // Borders are fetched at startup so the list is ready when the border button is first
        // tapped.
        loadBorders();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isPaused is set on every exit path: here, in onPause and in onStop; onResume clears it.
        isPaused = true;
    }


    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }


    /**
     * Must match the case 101 handled in onRequestPermissionsResult.
     */
    int permissionRequestCode = 101;

    /**
     * Used for permission requests below API 33.
     */
    String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    /**
     * Only the first entry of grantResults decides. An empty array, which an interrupted request
     * produces, is treated like a denial and shows the settings prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // The dialog cannot be dismissed by tapping outside; Cancel closes it and the
                    // screen continues without the permissions.
                    new AlertDialog.Builder(this).setTitle(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.permissions_required)).setMessage(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.denied_permission))
                            .setPositiveButton(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.settings), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's details page in system settings, where
                                    // permissions can be granted by hand.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
                return;
            }

        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The Uri is restored only when onSaveInstanceState stored one under this key.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    /**
     * On return from TextActivity, isTextMode is still true. If app.isShown() is true, only that
     * flag is cleared and text mode stays on; otherwise the bytes from app.getImageData() are
     * decoded and added to stickerView, and text mode ends. In every case all six buttons are
     * reset to red_color.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (isTextMode) {
            if (app.isShown()) {
                app.setShown(false);
            } else {
                stickerView.setLooked(false);
                // A null value means no text image was produced, and nothing is added.
                textImageBytes = app.getImageData();

                if (textImageBytes != null) {
                    setBitmapFromBytes(textImageBytes);
                }
                isTextMode = false;
            }
        }

        borderButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        saveButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        textButtonLayoutHolder.setBackgroundColor(getResources().getColor(R.color.red_color));
        stickerButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        effectButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        frameButtonLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a string because Uri is turned back into one with Uri.parse in
        // onRestoreInstanceState.
        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
    }


    /**
     * Touch mode 1 drags, mode 2 pinch-scales and rotates, and mode 0 ignores moves. Each move
     * rebuilds currentMatrix from savedMatrix, the snapshot taken when the gesture phase began, so
     * changes are measured from the start and never pile up.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Matrix scale type is required for setImageMatrix to take effect.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        float scale;

        // Masking removes the pointer index bits, so the POINTER_DOWN and POINTER_UP cases match
        // for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:   // first finger down only
                // Snapshot of the current matrix, which later moves rebuild from.
                savedMatrix.set(currentMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;

            case MotionEvent.ACTION_POINTER_UP: // second finger lifted

                // After any finger lifts, moves are ignored until a new first finger comes down,
                // even if one finger is still on the screen.
                touchMode = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down
                // The spacing, snapshot and midpoint at this moment are the reference points for
                // the whole pinch.
                startDistance = computeSpacing(event);

                savedMatrix.set(currentMatrix);
                computeMidPoint(midPoint, event);
                touchMode = 2;

                // Holds the two fingers' starting coordinates; the move handler checks only that
                // it is not null.
                matrixValues = new float[4];
                matrixValues[0] = event.getX(0);
                matrixValues[1] = event.getX(1);
                matrixValues[2] = event.getY(0);
                matrixValues[3] = event.getY(1);

                // Starting angle of the line between the two fingers, in degrees.
                startRotation = computeRotation(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) { // movement of first finger
                    currentMatrix.set(savedMatrix);
                    // Offset from the start point: a drag from (100, 100) to (130, 90) gives
                    // postTranslate(30, -10) on the snapshot.
                    currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == 2 && event.getPointerCount() == 2) { // pinch zooming and rotation
                    float newSpacing = computeSpacing(event);

                    currentMatrix.set(savedMatrix);
                    // Below 10 px the fingers are almost together, so scaling is skipped and that
                    // move only rotates.
                    if (newSpacing > 10f) {
                        // Example: fingers 200 px apart at the start and 300 px now give scale 1.5
                        // about the starting midpoint.
                        scale = newSpacing / startDistance;
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    if (matrixValues != null) {

                        currentRotation = computeRotation(event);
                        // Example: start at 10 degrees and now at 40 gives a 30 degree turn. It
                        // pivots on the view's center (800/2 = 400 for an 800 px width, integer
                        // division), not on the fingers' midpoint.
                        float newRot = currentRotation - startRotation;
                        currentMatrix.postRotate(newRot, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                    }
                }
                break;
        }

        // Applied on every event, even ones that changed nothing.
        view.setImageMatrix(currentMatrix);

        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }


    final int fitMode = 1;
    final int stretchMode = 2;
    final int cropMode = 3;


    /**
     * Has no body; restoreState calls it before reattaching the filter listener.
     */
    @Override
    public void onFilterReset() {


    }

    /**
     * Displays the first bitmap; sourceBitmap is not used.
     */
    @Override
    public void onBitmapChanged(Bitmap bitmap, Bitmap sourceBitmap) {
        mainImage.setImageBitmap(bitmap);
        mainImage.invalidate();
    }


    /**
     * The gallery position picks a StickerData from the repository. This activity is set as the
     * manager's listener before applying it, so the listener callbacks come here.
     */
    private void onFilterSelected(int position) {
        StickerData item = getStickerItem(position);
        FilterManager.getInstance().setListener(this);
        FilterManager.getInstance().applyFilter(item);
    }

    private AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onFilterSelected(position);
        }

    };

    /**
     * Copies the view's drawing cache into a bitmap, then draws the view onto that bitmap. The
     * cache must exist, which is why onCreate builds it for photoGalleryFrame.
     */
    public static Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Captures the composed frame, meaning the photo, frame overlay and stickers, on the UI thread
     * and writes it on a background thread. It then marks the edit as saved and opens the result
     * screen.
     */
    private void saveImage() {
        stickerView.p();
        // Captured before the task starts, so changes made while the file is written do not reach
        // it.
        final Bitmap bitmap = captureView(photoGalleryFrame);
        new AsyncTask<Void, Void, Void>() {


            // Created in onPreExecute, which runs on the UI thread before doInBackground, so both
            // paths in onPostExecute find it set.
            ProgressDialog progressDialog = null;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    appName = getString(R.string.app_name);
                    // The file name is "camerafile" plus a yyyyMMdd_HHmmss timestamp, so names
                    // from two saves differ only when they fall in different seconds.
                    String photoName = "camerafile"+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString();
                    if (appName != null && appName.isEmpty()) {
                        savedImagePath = ImageSaver.save(WallpaperEdit.this, bitmap, photoName, "Christmas Wallpapers");
                    } else {
                        savedImagePath = ImageSaver.save(WallpaperEdit.this, bitmap, photoName, "Christmas Wallpapers");
                    }


                } catch (Exception ex) {
                    new StringBuilder().append("==============exception==========").append(ex);
                    ex.printStackTrace();
                    // If the write throws, the activity finishes. onPostExecute still runs
                    // afterwards and, with no saved path, only reports the failure.
                    savedImagePath = null;
                    finish();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                new StringBuilder().append("========onPostExecute===================").append(result);
                // Covers both a thrown exception and a save that returned a null path.
                if (savedImagePath == null) {
                    progressDialog.dismiss();
                    Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Once the write succeeded, back and toolbar navigation finish without the exit
                // dialog.
                isSaved = true;
                progressDialog.dismiss();
                Toast.makeText(WallpaperEdit.this, new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.image_saved), Toast.LENGTH_SHORT).show();
                // FullScreenActivity receives the saved path under "image", the string "1" under
                // "key" and the int 1 under "value".
                startActivity(new Intent(WallpaperEdit.this, FullScreenActivity.class)
        .putExtra("image", savedImagePath)
        .putExtra("key", "1").putExtra("value", 1));

                // Runs after FullScreenActivity is started. If no ad has loaded yet, this only
                // starts a load.
                showInterstitialAd(WallpaperEdit.this);

            }

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(WallpaperEdit.this,
                        new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.loading),
                        new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.saving_image));
            }

        }.execute();
    }

    /**
     * Asks before leaving unsaved work. Yes finishes the activity, No only closes the dialog, and
     * the dialog cannot be dismissed any other way because cancel and outside taps are both off.
     */
    private void showExitDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.dialog_save, null);

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(customView);
        // Set dialog properties
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Transparent background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A native ad is loaded into the dialog's frame through Global.
        FrameLayout frameLayout = customView.findViewById(R.id.native_ad_view);
        ((Global) getApplication()).loadNativeAd(this, frameLayout);

        TextView title = customView.findViewById(R.id.tvTitle);
        TextView desc = customView.findViewById(R.id.tvDesc);
        TextView no = customView.findViewById(R.id.tvNo);
        TextView yes = customView.findViewById(R.id.tvYes);

        title.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.message));
        desc.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.cancel_message));
        no.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.no));
        yes.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.yes));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before finish so the dialog does not outlive its activity.
                dialog.dismiss();
                finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Finishes only when exitState is 2; every caller in this file sets it to 2 just before
     * calling.
     */
    private void finishIfSaved() {
        if (exitState == 2) {
            finish();
        }
    }

    // =========================== ImageProcessor Section ========================//
    private FilterManager imageProcessor;
    ImageView mainImage;
    /**
     * Set in loadImage's onResourceReady; the effect button passes it to showImage to show the
     * unfiltered picture again.
     */
    private Bitmap originalBitmap = null;
    private int filterPosition;
    Gallery filterGallery;

    Uri cameraImageUri;
    private Dialog stickerDialog;
    private ProgressBar loadingProgress;
    TextView selectWallpaperLabel;
    Boolean isStickerMode = false;
    boolean isTextMode = false, isPremium;


    /**
     * touchMode is 0 for idle, 1 for a one-finger drag and 2 for a two-finger pinch and rotate.
     */
    int alpha = 255, touchMode = 0;
    /**
     * Request code for the picker started by the frame button; onActivityResult matches on it.
     */
    private int requestImageCode = 111;
    Bitmap loadedBitmap;
    Bitmap stickerBitmap;
    Global app;
    byte[] textImageBytes;
    FrameLayout photoGalleryFrame;
    Context appContext;
    SharedPreferences preferences;
    boolean isPaused;
    AppCompatActivity self;
    /**
     * Set only after a successful save; back and toolbar navigation then finish without the exit
     * dialog.
     */
    Boolean isSaved = false;
    /**
     * Stays 0 until a navigation handler sets it to 2 for finishIfSaved.
     */
    int exitState = 0;
    /**
     * startDistance and startRotation are reset on each second-finger-down and used by every move
     * that follows.
     */
    float startDistance = 1f, startRotation = 0, currentRotation = 0;
    /**
     * savedMatrix is the snapshot at gesture start; currentMatrix is the one applied to mainImage.
     */
    Matrix savedMatrix = new Matrix(), currentMatrix = new Matrix();
    PointF startPoint = new PointF(), midPoint = new PointF();
    float[] matrixValues = null;
    ImageView mirrorStickerButton, squareButtonPicture, squareButtonFrame, squareButtonEffect, squareButtonText, squareButtonSave, frameImage, imageView;
    private ImageView emptyBorderView;
    RecyclerView frameGallery;
    private RecyclerView stickerList, stickerCategoryList;
    private StickerView stickerView;
    /**
     * The same list objects are passed to the adapters, so clearing them here also empties what
     * the adapters read.
     */
    private ArrayList<BorderItem> borders = new ArrayList<>();
    // ====== Sticker Categories List ==========
    private ArrayList<FrameItemRecord> stickerCategories = new ArrayList<>();
    // ========= Stickers List ===========
    private ArrayList<FrameItemDetail> stickers = new ArrayList<>();
    /**
     * Bound to the current sticker dialog's progress bar in showStickerDialog.
     */
    private ProgressBar stickerProgress;


    /**
     * getLastNonConfigurationInstance returns null unless an object was retained across a
     * configuration change. With null the manager's original bitmap is shown; otherwise the
     * retained Bundle is restored.
     */
    private void restoreOrShowImage() {
        Object data = getLastNonConfigurationInstance();
        if (data == null) {
            mainImage.setImageBitmap(imageProcessor.getOriginalBitmap());
        } else {
            restoreState(data);
        }
    }

    /**
     * Looks up the same view id that onCreate later stores in mainImage.
     */
    private void initImageView() {
        imageView = findViewById(R.id.image);
    }

    /**
     * Loads imagePath as a bitmap through Glide. On arrival it becomes originalBitmap, appears in
     * mainImage, hides the spinner and goes through showImage, which also makes it the filter
     * source.
     */
    private void loadImage() {
        Glide.with(this).asBitmap().load(imagePath).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                new StringBuilder().append("===========onResourceReady============").append(resource);
                originalBitmap = resource;
                mainImage.setImageBitmap(resource);
                loadingProgress.setVisibility(View.GONE);
                showImage(originalBitmap);
            }
        });
    }


    /**
     * Shows the ad when one is loaded, opening Global's loading dialog first; the ad callbacks
     * close it. With no ad, it starts a load and shows nothing this time.
     */
    public void showInterstitialAd(final Activity activity) {
        if (interstitialAd != null) {
            // Show the ad.
            ((Global) getApplication()).showLoadingDialog(activity);
            interstitialAd.show(activity);
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * decodeByteArray returns null for bytes it cannot decode, and that result is passed to
     * stickerView unchanged.
     */
    private void setBitmapFromBytes(byte[] imageBytes) {
        System.gc();
        loadedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        stickerView.a(loadedBitmap);
    }

    // ############ Sticker Dialog ############### //
    private void showStickerDialog() {
        // A new full-screen dialog is built on every tap, and the list fields below are pointed at
        // its views so the loaders fill the dialog currently shown.
        stickerDialog = new Dialog(this, R.style.FullScreenDialog);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        WindowManager.LayoutParams params = stickerDialog.getWindow()
                .getAttributes();
        // MATCH_PARENT in both directions, so the dialog fills the screen.
        stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Writes the window attributes back after the layout has been set to fill the screen.
        stickerDialog.getWindow().setAttributes(params);

        ImageView backButton = stickerDialog.findViewById(R.id.ivBack);
        stickerCategoryList = stickerDialog.findViewById(R.id.rvStickerCategories);
        stickerList = stickerDialog.findViewById(R.id.rvSticker);
        stickerProgress = stickerDialog.findViewById(R.id.dialog_progress_circular);
        // Categories start loading before show; the first category's stickers follow once the
        // category adapter binds.
        loadStickerCategories();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();

    }
    // ===== Load Sticker into Sticker View =====
    private void loadSticker(String stickerUrl) {
        // Downloads the tapped sticker as a bitmap, adds it to stickerView and calls
        // setLooked(false) on it. Nothing happens if the load fails.
        Glide.with(WallpaperEdit.this).asBitmap().load(stickerUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                new StringBuilder().append("===========onResourceReady============").append(resource);
                stickerBitmap = resource;
                stickerView.a(stickerBitmap);
                stickerView.setLooked(false);
            }
        });
    }
    /**
     * Distance between the first two pointers: fingers at (0, 0) and (30, 40) give 50.
     */
    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);

    }

    /**
     * Angle, in degrees, of the line from the second pointer to the first, computed with atan2 of
     * the y and x differences. A difference of (10, 10) gives 45.
     */
    private float computeRotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Writes the midpoint into the given point rather than returning a new one: (100, 200) and
     * (300, 400) give (200, 300).
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Expects the retained object to be a Bundle; another type fails the cast with
     * ClassCastException. BITMAP equal to 1 shows the filtered bitmap, and any other value,
     * including the default 0 for a missing key, shows the original.
     */
    private void restoreState(Object data) {
        Bundle bundle = (Bundle) data;
        int bitmapId = bundle.getInt("BITMAP");
        boolean isRunning = bundle.getBoolean("IS_RUNNING");
        int position = bundle.getInt("SELECTED_FILTER_POSITION");

        mainImage.setImageBitmap((bitmapId == 1) ? imageProcessor.getFilteredBitmap() : imageProcessor.getOriginalBitmap());
        // Puts the filter gallery back on the previously selected filter.
        filterGallery.setSelection(position);

        // When a filter was running, onFilterReset is called and this activity becomes the
        // manager's listener again, so later callbacks reach the new activity.
        if (isRunning) {
            onFilterReset();
            imageProcessor.setListener(this);
        }
    }

}
