/*
 * Runs a two-photo frame editor: the user fills two photo slots from a media picker, lays a frame
 * image over them, moves, pinches and rotates each photo by touch, adds stickers fetched over HTTP
 * or a text image returned from a separate text screen, applies filters, and saves the composed
 * view. Picked URIs are decoded with downsampling in loadImageFromUri1/2, handed to the
 * FilterManager singleton and shown in imageView1 and imageView2. Filter results come back through
 * onImagesProcessed and are cached for swipeImage, which swaps the two slots. Both photo views
 * share one touch matrix. Saving needs both slots filled, copies framePhotoGallery's drawing
 * cache, writes it in an AsyncTask, opens the result and offers an interstitial; after that,
 * isSaved lets back and the toolbar arrow close the screen without the exit dialog.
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
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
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
import android.provider.MediaStore;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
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

import imagefilters.FilterListener;
import imagefilters.FilterManager;
import filters.StickerRepository;

import filterdata.StickerData;

import org.json.JSONArray;
import org.json.JSONObject;

import r5.f_2;
import r5.g_2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements FilterListener to receive the filtered bitmaps for both slots, and OnTouchListener to
 * transform whichever photo view is touched; imageView1 and imageView2 both register this same
 * instance in onCreate.
 */
public class DoubleFrameEdit extends AppCompatActivity implements FilterListener, View.OnTouchListener {

    /**
     * Static, so it outlives this activity. Every load and set method for either slot overwrites
     * it with the bitmap it has just shown, so it holds whichever slot changed last.
     */
    public static Bitmap currentBitmap;
    /**
     * Requested on Android 13 and later in place of storagePermissions. The add-photo taps check
     * only the first entry before opening the picker, although both entries are requested.
     */
    public static String[] PERMISSIONS_MEDIA = {
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA
    };
    /**
     * Tool tabs. Every tab handler, and onBackPressed when it closes the filter strip, paints all
     * six of these layouts (saveLayout included) with red_color, so no tab keeps a highlighted
     * look.
     */
    private LinearLayout swipeLayout, effectLayout, textLayout, stickerLayout, frameLayout;
    /**
     * Assigned in every onResume, and in onConfigurationChanged if it is still null there.
     */
    LocaleHelper stringHelper;
    private LinearLayout saveLayout;
    String appName;
    /**
     * Filter strip, whose item positions go straight to onFilterSelected. It is looked up near the
     * end of onCreate, after the click listeners that use it are registered; this works only
     * because those listeners run after onCreate has returned.
     */
    Gallery filterGallery;
    private RelativeLayout optionsFrame;
    /**
     * Frame image path. It is first read from the launching intent's "image" extra, and a
     * pickFrameRequestCode result replaces it; Glide loads it into frameImageView each time.
     */
    private String imagePath;
    /**
     * Set to the FilterManager singleton by every load and set method before setupImageView1/2
     * run, because those methods and restoreState1/2 read bitmaps from it.
     */
    private FilterManager imageProcessor;
    private ImageView frameImageView;
    /**
     * A new dialog is built on each showStickerDialog call; a sticker tap dismisses whichever
     * instance this field holds at that moment.
     */
    private Dialog stickerDialog;
    /**
     * These three views are looked up again every time the sticker dialog is built. The network
     * callbacks in loadStickers and loadStickerCategories write into whatever views these fields
     * hold when the response arrives.
     */
    private RecyclerView stickerCategoryList;
    private RecyclerView stickerList;
    private ProgressBar stickerProgressBar;
    private LinearLayout addLayout1, addLayout2;
    private ProgressBar progressCircular;
    Context appContext;
    /**
     * imageView1 is the first slot and imageView2 the second; swipeImage changes which photo each
     * one shows, and swipeState records the current order.
     */
    ImageView imageView1, imageView2;
    TextView addPhotoText1, addPhotoText2;
    FrameLayout framePhotoGallery;
    Global globalApp;
    /**
     * Encoded text image last read from globalApp in onResume, then decoded by
     * addStickerFromBytes.
     */
    byte[] textImageBytes;
    boolean isPremium;
    private int screenHeight;
    private int screenWidth;
    File saveDirectory;
    /**
     * Written on the background thread in saveImage and read in onPostExecute, where null means
     * the save failed.
     */
    String savedImagePath;
    private int selectedFilter;
    /**
     * The loaded interstitial, or null. It is cleared when an ad is dismissed or fails to show,
     * and a new load then starts.
     */
    private InterstitialAd interstitialAd;
    /**
     * Looked up by the same view id as imageView1, so both fields refer to one view.
     */
    ImageView mainImageView;
    private StickerView stickerView;
    /**
     * Holds the last URI built from a picker result, or the data URI of a request-2 result, and is
     * the URI reloaded for request 1. It is kept across recreation under the key "cameraImageUri".
     */
    Uri cameraImageUri;
    int position;
    ImageView pictureButton;
    ImageView frameButton;
    ImageView effectButton;
    ImageView mirrorStickerButton;
    ImageView textButton;
    ImageView saveButton;
    SharedPreferences sharedPreferences;
    /**
     * True after onPause, onStop or onDestroy, and false again from the next onResume.
     */
    boolean isPaused;
    AppCompatActivity contextActivity;
    /**
     * Pointer coordinates at the start of a two-finger gesture, stored as x0, x1, y0, y1. Only its
     * null test is used: once any pinch has started it stays non-null, and rotation is applied
     * from then on.
     */
    float[] touchCoords = null;
    /**
     * startRotation is the angle between the two fingers when the second one went down, and
     * rotation is the current angle; onTouch applies their difference.
     */
    float startRotation = 0f, rotation = 0f;
    int permissionRequestCode = 101;
    /**
     * Requested below Android 13. The add-photo taps check only the first two entries, read and
     * write storage, before opening the picker.
     */
    String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    Boolean lookedFlag = false;
    /**
     * One transform state serves both photo views. matrix is the live transform pushed to the
     * touched view, and savedMatrix is the snapshot a gesture starts from. A gesture on one photo
     * therefore begins from the transform last given to the other photo. midPoint is the pinch
     * center and startPoint is where a drag began.
     */
    PointF midPoint = new PointF();
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    PointF startPoint = new PointF();
    /**
     * Set when the text screen is opened, and cleared by the frame, add-photo and swipe taps, so
     * onResume imports a text image only after the text tool was chosen last.
     */
    boolean isTextMode = false;
    int alpha = 255;
    /**
     * Gesture state kept by onTouch: 0 means idle, 1 a one-finger drag, 2 a two-finger pinch and
     * rotate.
     */
    int touchMode = 0;
    /**
     * Finger spacing when the second pointer went down; the pinch scale is the current spacing
     * divided by this value.
     */
    float oldDistance = 1f;
    /**
     * File URIs of the photo chosen for each slot, set only by picker results 532 and 533. Saving
     * needs both, and the swipe tab does nothing until both exist.
     */
    private Uri selectedUri1 = null, selectedUri2 = null;
    /**
     * bitmap1 holds the last sticker bitmap from loadStickerImage and bitmap2 the last text image
     * from addStickerFromBytes; the slot photos are not kept in these fields.
     */
    Bitmap bitmap1 = null;
    Bitmap bitmap2 = null;
    final int modeFirst = 1;
    final int modeSecond = 2;
    final int modeBoth = 3;
    /**
     * Set after a successful save. From then on, back and the toolbar arrow finish the activity
     * without showing the exit dialog.
     */
    Boolean isSaved = false;
    /**
     * Set to 2 just before finishIfNeeded, which finishes only on that value.
     */
    int exitState = 0;
    /**
     * The sticker adapters are built over these same list objects rather than over copies, so
     * clearing or refilling a list changes what an existing adapter reads.
     */
    private ArrayList<FrameItemRecord> stickerCategories = new ArrayList<>();
    private ArrayList<FrameItemDetail> stickers = new ArrayList<>();
    private ArrayList<BorderItem> filters = new ArrayList<>();
    /**
     * Request code for the frame chooser; its result carries the new frame path in the "image"
     * extra.
     */
    private int pickFrameRequestCode = 111;
    /**
     * Picker results for each slot, cleared and refilled for every result; each list is also
     * passed into the picker chain when that slot's picker opens.
     */
    private ArrayList<Uri> selectedPhotos1 = new ArrayList<>();
    private ArrayList<Uri> selectedPhotos2 = new ArrayList<>();
    /**
     * 0 while imageView1 shows selectedUri1's photo, and 1 while the two slots are swapped. The
     * effect tab reads it to reload both photos in the current order.
     */
    private int swipeState = 0;
    /**
     * Filter output for imageView1 and imageView2 as delivered by onImagesProcessed. A new pick
     * for a slot resets that slot's entry to null, so swipeImage decodes the new photo again
     * instead of reusing an old result.
     */
    private Bitmap cachedBitmap1 = null;
    private Bitmap cachedBitmap2= null;
    /**
     * Forwards the tapped strip position unchanged to onFilterSelected.
     */
    private AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
            onFilterSelected(itemPosition);
        }
    };

    /**
     * Glide decodes the URL on its own schedule. When the bitmap is ready it is kept in bitmap1,
     * given to stickerView, and setLooked(false) is applied. The caller dismisses the dialog right
     * away, so the sticker shows up after the dialog has closed. A failed load reaches neither
     * callback here and adds nothing.
     */
    private void loadStickerImage(String imageUrl) {
        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        new StringBuilder().append("===========onResourceReady============").append(resource);
                        bitmap1 = resource;
                        stickerView.a(bitmap1);
                        stickerView.setLooked(false);
                    }
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    private StickerData getFilter(int position) {
        return StickerRepository.items.get(position);
    }

    /**
     * Fetches the stickers of one category and fills the grid. The shared stickers list is cleared
     * when a status-1 answer arrives, so the grid built afterwards holds only this response.
     */
    private void loadStickers(int categoryId) {
        stickerProgressBar.setVisibility(View.VISIBLE);
        // A new request queue is created on every call and stopped once it is answered.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = "http://stickers.example/frames/public/api/app_sticker_add/?stickers_cat_id=" + categoryId;
        new StringBuilder().append(" ========url============ ").append(url.replace(" ", "%20"));
        // Volley delivers both listeners on the main thread, which is why these callbacks can
        // touch views and show toasts directly.
        Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                new StringBuilder().append("=======response=======").append(response.trim());
                try {

                    // A body that is not JSON throws here and lands in the outer catch. A missing
                    // "status" or "result" key, or an item without "id", "image" or "title",
                    // throws inside and lands in the inner catch. Both catches hide the spinner
                    // and show the same toast.
                    JSONObject object = new JSONObject(response);
                    new StringBuilder().append("=======jsonObject=======").append(object);
                    try {
                        // Any status other than 1 only hides the spinner, and the grid keeps what
                        // it showed before.
                        if (object.getInt("status") == 1) {
                            stickerProgressBar.setVisibility(View.GONE);
                            JSONArray inArray = object.getJSONArray("result");
                            new StringBuilder().append("=======inArray===========").append(inArray);
                            stickers.clear();
                            for (int i = 0; i < inArray.length(); i++) {
                                JSONObject inObj = inArray.getJSONObject(i);
                                FrameItemDetail sticker = new FrameItemDetail();
                                // Each item's id goes into type, its image URL into path and its
                                // title into title; the sticker adapter loads path as the
                                // thumbnail and passes path to loadStickerImage on a tap.
                                sticker.type = inObj.getInt("id");
                                sticker.path = inObj.getString("image");
                                sticker.title = inObj.getString("title");
                                DoubleFrameEdit.this.stickers.add(sticker);
                            }
                            // Every successful response installs a new three-column grid layout
                            // and a new adapter, replacing the previous ones.
                            stickerList.setHasFixedSize(true);
                            stickerList.setLayoutManager(new GridLayoutManager(DoubleFrameEdit.this, 3));
                            StickerImageAdapter adapter = new StickerImageAdapter(DoubleFrameEdit.this, DoubleFrameEdit.this.stickers);
                            stickerList.setAdapter(adapter);
                        } else {
                            stickerProgressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        stickerProgressBar.setVisibility(View.GONE);
                        Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    stickerProgressBar.setVisibility(View.GONE);
                    Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                stickerProgressBar.setVisibility(View.GONE);
                new StringBuilder().append("error => ").append(volleyError.toString());
            }
        });
        // The policy reports a 50,000 ms timeout and rethrows the error from retry, so Volley
        // passes the first failure to the error listener without trying again.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    /**
     * Fetches the sticker categories and shows them as a horizontal strip. The category adapter
     * then calls loadStickers for its selected row while binding. The list is emptied before the
     * request is sent, so a failed request leaves it empty.
     */
    private void loadStickerCategories() {
        stickerProgressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = "http://stickers.example/frames/public/api/app_stickers_categories";
        stickerCategories.clear();
        new StringBuilder().append(" ========url============ ").append(url.replace(" ", "%20"));
        Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                new StringBuilder().append("=======response=======").append(response.trim());
                try {
                    JSONObject object = new JSONObject(response);
                    new StringBuilder().append("=======jsonObject=======").append(object);
                    try {
                        if (object.getInt("status") == 1) {
                            stickerProgressBar.setVisibility(View.GONE);
                            JSONArray inArray = object.getJSONArray("result");
                            new StringBuilder().append("=======inArray===========").append(inArray);
                            // Items are appended to the list that was emptied when the request was
                            // made.
                            for (int i = 0; i < inArray.length(); i++) {
                                JSONObject inObj = inArray.getJSONObject(i);
                                FrameItemRecord category = new FrameItemRecord();
                                category.type = inObj.getInt("id");
                                category.title = inObj.getString("title");
                                category.path = inObj.getString("image");
                                stickerCategories.add(category);
                            }
                            // When row 0, the adapter's initial selection, is bound, it starts the
                            // request for the first category's stickers.
                            stickerCategoryList.setHasFixedSize(true);
                            stickerCategoryList.setLayoutManager(new LinearLayoutManager(DoubleFrameEdit.this, RecyclerView.HORIZONTAL, false));
                            StickerCategoryAdapter categoryAdapter = new StickerCategoryAdapter(DoubleFrameEdit.this, stickerCategories);
                            stickerCategoryList.setAdapter(categoryAdapter);
                        } else {
                            stickerProgressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        stickerProgressBar.setVisibility(View.GONE);
                        Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    stickerProgressBar.setVisibility(View.GONE);
                    Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                stickerProgressBar.setVisibility(View.GONE);
                new StringBuilder().append("error => ").append(volleyError.toString());
            }
        }) {
            // The request sends no parameters and a form-encoded Content-Type header.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };
        // The same single-attempt policy with a 50,000 ms timeout as in loadStickers.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    /**
     * Returns false at the first permission that is not granted, and true otherwise. With a null
     * context, a null array or no permissions at all it returns true. Example: with the camera
     * granted but media reading denied, PERMISSIONS_MEDIA gives false.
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

    private void initMainImageView() {
        mainImageView = findViewById(R.id.image);
    }

    /**
     * Shows the processor's first bitmap unless a non-configuration instance was retained; in that
     * case restoreState1 reads that object as a Bundle. Both callers set the freshly decoded
     * bitmap right after this, so what this method shows is replaced at once.
     */
    private void setupImageView1() {
        final Object lastNonConfigurationInstance = getLastNonConfigurationInstance();
        if (lastNonConfigurationInstance == null) {
            imageView1.setImageBitmap(imageProcessor.getBitmap1());
        } else {
            restoreState1(lastNonConfigurationInstance);
        }

    }
    /**
     * The second-slot counterpart of setupImageView1: it reads getBitmap2 and restores through
     * restoreState2.
     */
    private void setupImageView2() {
        final Object lastNonConfigurationInstance = getLastNonConfigurationInstance();
        if (lastNonConfigurationInstance == null) {
            imageView2.setImageBitmap(imageProcessor.getBitmap2());
        } else {
            restoreState2(lastNonConfigurationInstance);
        }

    }

    /**
     * Copies the view's current drawing cache into a new bitmap and draws the view onto it. The
     * view must have its drawing cache enabled, as onCreate sets up for framePhotoGallery.
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Averages the first two pointers. Example: fingers at (100, 200) and (300, 400) give a
     * midpoint of (200, 300). The event must carry at least two pointers.
     */
    private void computeMidPoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    private void finishIfNeeded() {
        if (exitState == 2) {
            finish();
        }
    }

    /**
     * Reads BITMAP, IS_RUNNING and SELECTED_FILTER_POSITION from the retained Bundle. BITMAP 1
     * shows the filtered first bitmap and any other value shows the unfiltered one. The filter
     * strip moves to the saved position, and if a run was in progress, onReset is called and this
     * activity becomes the processor's listener again. Missing keys read as 0 and false, which
     * gives the unfiltered bitmap at position 0.
     */
    private void restoreState1(Object state) {
        Bundle bundle = (Bundle) state;
        int bitmapState = bundle.getInt("BITMAP");
        boolean isRunning = bundle.getBoolean("IS_RUNNING");
        int filterPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        if (bitmapState == 1) {
            imageView1.setImageBitmap(imageProcessor.getFilteredBitmap1());
        } else {
            imageView1.setImageBitmap(imageProcessor.getBitmap1());
        }
        filterGallery.setSelection(filterPosition);
        if (isRunning) {
            onReset();
            imageProcessor.setListener(this);
        }
    }

    /**
     * The second-slot counterpart of restoreState1: it reads the same keys and shows the filtered
     * or plain second bitmap in imageView2.
     */
    private void restoreState2(Object state) {
        Bundle bundle = (Bundle) state;
        int bitmapState = bundle.getInt("BITMAP");
        boolean isRunning = bundle.getBoolean("IS_RUNNING");
        int filterPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        if (bitmapState == 1) {
            imageView2.setImageBitmap(imageProcessor.getFilteredBitmap2());
        } else {
            imageView2.setImageBitmap(imageProcessor.getBitmap2());
        }
        filterGallery.setSelection(filterPosition);
        if (isRunning) {
            onReset();
            imageProcessor.setListener(this);
        }
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0. Example:
     * pointer 0 at (200, 200) and pointer 1 at (100, 100) give atan2(100, 100) = 45; if pointer 0
     * then moves to (100, 200), the angle becomes 90 and the photo turns by 45 degrees.
     */
    private float computeRotation(MotionEvent motionEvent) {
        return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
    }

    /**
     * The gallery position indexes StickerRepository.items directly, so FilterAdapter's order
     * must match that list, and a position past its end throws. This activity is set as listener
     * so the results reach onImagesProcessed.
     */
    private void onFilterSelected(int position) {
        StickerData filter = getFilter(position);
        FilterManager.getInstance().setListener(this);
        FilterManager.getInstance().applyFilter(filter);
    }

    /**
     * Captures framePhotoGallery on the UI thread and writes it off it through ImageSaver, then opens
     * the result full screen and offers an interstitial.
     */
    private void saveImage() {
        stickerView.p();
        // The capture happens on the UI thread before the task starts, so the background step only
        // writes a bitmap that already exists.
        final Bitmap bitmap = getViewBitmap(framePhotoGallery);
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = null;

            @SuppressLint("StaticFieldLeak")
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    appName = getString(R.string.app_name);

                    @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String timestamp = df.format(new Date()).toString();
                    // The file name is "camerafile" followed by the yyyyMMdd_HHmmss timestamp.
                    String fileName = "camerafile".concat(timestamp);
                    if (appName != null && appName.isEmpty()) {
                        // ImageSaver receives the album name "Christmas Double Frame", and its
                        // return value becomes savedImagePath for onPostExecute.
                        savedImagePath = ImageSaver.save(DoubleFrameEdit.this, bitmap, fileName, "Christmas Double Frame");
                    } else {
                        savedImagePath = ImageSaver.save(DoubleFrameEdit.this, bitmap, fileName, "Christmas Double Frame");
                    }
                } catch (Exception e) {
                    new StringBuilder().append("==============exception==========").append(e);
                    e.printStackTrace();
                    // On failure the activity is finished, and onPostExecute reports the error.
                    savedImagePath = null;
                    finish();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                new StringBuilder().append("========onPostExecute===================").append(unused);
                if (savedImagePath == null) {
                    progressDialog.dismiss();
                    Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Marks the edit as saved before the viewer opens, so back presses after returning
                // finish without the exit dialog.
                isSaved = true;
                progressDialog.dismiss();
                Toast.makeText(DoubleFrameEdit.this, new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.image_saved), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(DoubleFrameEdit.this, FullScreenActivity.class);
                intent.putExtra("image", savedImagePath);
                intent.putExtra("key", "1");
                startActivity(intent);
                // Called after the viewer is started; a loaded interstitial is shown from here,
                // and with none loaded, only a new load starts.
                showInterstitialAd(DoubleFrameEdit.this);
            }

            @Override
            protected void onPreExecute() {
                // The progress dialog is created on the UI thread before doInBackground runs, and
                // both onPostExecute paths dismiss it.
                progressDialog = ProgressDialog.show(DoubleFrameEdit.this, new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.loading), new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.saving_image));
            }
        }.execute(new Void[0]);
    }

    /**
     * Shows a confirm dialog with a native ad slot filled by the Global application. Yes finishes
     * the activity and No only dismisses the dialog. Back and touches outside cannot close it, so
     * one of the two buttons must be used.
     */
    private void showExitDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_save, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout nativeAdContainer = dialogView.findViewById(R.id.native_ad_view);
        ((Global) getApplication()).loadNativeAd(DoubleFrameEdit.this, nativeAdContainer);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvDesc = dialogView.findViewById(R.id.tvDesc);
        TextView tvNo = dialogView.findViewById(R.id.tvNo);
        TextView tvYes = dialogView.findViewById(R.id.tvYes);
        tvTitle.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.message));
        tvDesc.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.cancel_message));
        tvNo.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.no));
        tvYes.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.yes));
        tvYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a full-screen sticker picker on every call and points the shared list and spinner
     * fields at its views before starting the category request. That order matters, because
     * loadStickerCategories shows the spinner at once. The back icon only dismisses the dialog;
     * choosing a sticker dismisses it too.
     */
    private void showStickerDialog() {
        stickerDialog = new Dialog(this, R.style.FullScreenDialog);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        WindowManager.LayoutParams layoutParams = stickerDialog.getWindow().getAttributes();
        stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.getWindow().setAttributes(layoutParams);
        ImageView ivBack = stickerDialog.findViewById(R.id.ivBack);
        stickerCategoryList = stickerDialog.findViewById(R.id.rvStickerCategories);
        stickerList = stickerDialog.findViewById(R.id.rvSticker);
        stickerProgressBar = stickerDialog.findViewById(R.id.dialog_progress_circular);
        loadStickerCategories();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerDialog.dismiss();
            }
        });
        stickerDialog.show();
    }

    // Swaps the two photos, reusing the filtered bitmaps where they exist and reloading from the URIs otherwise.
    private void swipeImage() {
        if (swipeState == 0) {
            swipeState = 1;
            // Both slots filtered: cachedBitmap2 goes into imageView1 and cachedBitmap1 into
            // imageView2, with no decoding.
            if (cachedBitmap1 != null && cachedBitmap2 != null) {
                setFirstBitmap(cachedBitmap2);
                setSecondBitmap(cachedBitmap1);
            } else if (cachedBitmap1 != null) {
                loadImageFromUri1(selectedUri2);
                setSecondBitmap(cachedBitmap1);
            } else {
                // Here the first slot has no cached result. The second slot's result moves up if
                // it exists, otherwise its photo is decoded into imageView1, and the first photo
                // is decoded again into imageView2.
                if (cachedBitmap2 != null) {
                    setFirstBitmap(cachedBitmap2);
                } else {
                    new StringBuilder().append("==swipeIMage==0===3=selectedSecImageUri").append(selectedUri2);
                    new StringBuilder().append("==swipeIMage==0===3=").append(selectedUri1);
                    loadImageFromUri1(selectedUri2);
                }
                loadImageFromUri2(selectedUri1);
            }
        } else {
            // Swapping back puts each cached result into its own view again and decodes the photo
            // of any slot that has no cached result.
            swipeState = 0;
            if (cachedBitmap1 != null && cachedBitmap2 != null) {
                setFirstBitmap(cachedBitmap1);
                setSecondBitmap(cachedBitmap2);
            } else if (cachedBitmap1 != null) {
                setFirstBitmap(cachedBitmap1);
                loadImageFromUri2(selectedUri2);
            } else if (cachedBitmap2 != null) {
                loadImageFromUri1(selectedUri1);
                setSecondBitmap(cachedBitmap2);
            } else {
                new StringBuilder().append("==swipeIMage==1==3=selectedImageUri=").append(selectedUri1);
                new StringBuilder().append("==swipeIMage==1==3=selectedSecImageUri=").append(selectedUri2);
                loadImageFromUri1(selectedUri1);
                loadImageFromUri2(selectedUri2);
            }
        }
    }


    /**
     * Decodes the encoded text image, keeps it in bitmap2 and hands it to stickerView. System.gc()
     * is requested before the decode.
     */
    private void addStickerFromBytes(final byte[] bytes) {
        System.gc();
        bitmap2 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        stickerView.a(bitmap2);
    }

  /**
   * Straight-line distance between the first two pointers. Example: fingers at (0, 0) and (30, 40)
   * are 50 px apart.
   */
  private float computeSpacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Loads an interstitial and, once it is loaded, stores it and attaches callbacks. Dismissal
     * clears it and loads the next one. A failure to show clears it, closes the loading dialog
     * that showInterstitialAd opened, and loads again. A successful show closes that loading
     * dialog.
     */
    public void loadInterstitialAd() {
        InterstitialAd.load(DoubleFrameEdit.this, getString(R.string.inter_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                DoubleFrameEdit.this.interstitialAd = interstitialAd;
                DoubleFrameEdit.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        DoubleFrameEdit.this.interstitialAd = null;
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        DoubleFrameEdit.this.interstitialAd = null;
                        ((Global) DoubleFrameEdit.this.getApplication()).dismissLoadingDialog();
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        ((Global) DoubleFrameEdit.this.getApplication()).dismissLoadingDialog();
                    }
                });
            }

            // A failed load leaves the field null and does not retry here; the next
            // showInterstitialAd call starts another load.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadAdError.toString();
                interstitialAd = null;
            }
        });
    }

    /**
     * Builds the folder path in the Pictures directory under the external storage root; the result
     * of mkdirs is not checked.
     */
    public void createSaveDirectory() {
        saveDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Christmas Photo Editor" + File.separator + "Christmas Double Frame");
        saveDirectory.mkdirs();
    }

    /**
     * Two-pass decode: the first pass, with inJustDecodeBounds, reads only the image size; the
     * second decodes with inSampleSize set when the image has more pixels than the screen. The
     * bitmap becomes FilterManager's first input and is shown in imageView1. Any exception is
     * printed and leaves the view as it was, and the descriptor is closed in every case.
     */
    public void loadImageFromUri1(Uri uri) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidthPx = displayMetrics.widthPixels;
        int screenHeightPx = displayMetrics.heightPixels;
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            new StringBuilder().append("============1=====width========").append(imageWidth);
            new StringBuilder().append("============1====height=========").append(imageHeight);
            // Downsample images that are larger than the screen
            if (imageWidth * imageHeight > screenWidthPx * screenHeightPx) {
                // The longer image side is divided by the matching screen side. Example: a
                // 4000x3000 photo on a 1080x2340 screen has 12,000,000 > 2,527,200 pixels and is
                // wider than tall, so inSampleSize = round(4000 / 1080) = round(3.70) = 4.
                if (imageWidth > imageHeight) {
                    options.inSampleSize = Math.round(((float) imageWidth) / ((float) screenWidthPx));
                } else {
                    options.inSampleSize = Math.round(((float) imageHeight) / ((float) screenHeightPx));
                }
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            // Every decode overwrites the shared static currentBitmap.
            currentBitmap = bitmap;
            FilterManager.getInstance().setBitmap1(bitmap);
            imageProcessor = FilterManager.getInstance();
            // setupImageView1 runs first, and the setImageBitmap call below decides what the view
            // finally shows.
            setupImageView1();
            imageView1.setImageBitmap(bitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The same two-pass decode as loadImageFromUri1, feeding FilterManager's second bitmap and
     * imageView2.
     */
    public void loadImageFromUri2(Uri uri) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidthPx = displayMetrics.widthPixels;
        int screenHeightPx = displayMetrics.heightPixels;
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            new StringBuilder().append("============1=====width========").append(imageWidth);
            new StringBuilder().append("============1====height=========").append(imageHeight);
            // Downsample images that are larger than the screen
            if (imageWidth * imageHeight > screenWidthPx * screenHeightPx) {
                // Example: a portrait 3000x4000 photo on a 1080x2340 screen is not wider than
                // tall, so inSampleSize = round(4000 / 2340) = round(1.71) = 2.
                if (imageWidth > imageHeight) {
                    options.inSampleSize = Math.round(((float) imageWidth) / ((float) screenWidthPx));
                } else {
                    options.inSampleSize = Math.round(((float) imageHeight) / ((float) screenHeightPx));
                }
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            currentBitmap = bitmap;
            FilterManager.getInstance().setBitmap2(bitmap);
            imageProcessor = FilterManager.getInstance();
            setupImageView2();
            imageView2.setImageBitmap(bitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a bitmap that is already decoded, such as a cached filter result, in imageView2 and
     * makes it FilterManager's second input, with no file access.
     */
    public void setSecondBitmap(Bitmap bitmap) {
        currentBitmap = bitmap; // Set the global currentBitmap

        FilterManager.getInstance().setBitmap2(bitmap);
        imageProcessor = FilterManager.getInstance();
        setupImageView2();
        imageView2.setImageBitmap(bitmap);
    }
    /**
     * The first-slot counterpart of setSecondBitmap, feeding setBitmap1 and imageView1.
     */
    public void setFirstBitmap(Bitmap bitmap) {
        currentBitmap = bitmap; // Set the global currentBitmap

        FilterManager.getInstance().setBitmap1(bitmap);
        imageProcessor = FilterManager.getInstance();
        setupImageView1();
        imageView1.setImageBitmap(bitmap);
    }
    /**
     * Shows the loading dialog from the Global application and then the ad; the ad callbacks set
     * in loadInterstitialAd close that dialog again.
     */
    public void showInterstitialAd(Activity activity) {
        if (interstitialAd != null) {
            ((Global) getApplication()).showLoadingDialog(activity);
            interstitialAd.show(activity);
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * Dispatches on the request code. 111 loads the chosen frame, 532 and 533 fill the first and
     * second photo slots from the picker, 1 reloads cameraImageUri into the first slot, and 2
     * loads the returned data URI into the first slot. Any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result than RESULT_OK, such as a cancelled picker, returns here, so the
        // resultCode checks below are always true.
        if (resultCode != RESULT_OK) {
            return;
        }
        new StringBuilder().append("=========requestCode==========").append(requestCode);
        if (requestCode == pickFrameRequestCode) {
            if (resultCode == RESULT_OK) {
                progressCircular.setVisibility(View.VISIBLE);
                imagePath = data.getStringExtra("image");
                Glide.with(this).load(imagePath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressCircular.setVisibility(View.GONE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressCircular.setVisibility(View.GONE);
                        return false;
                    }
                }).into(frameImageView);

            }
        } else if (requestCode == 532) {
            if (resultCode == RESULT_OK) {
                selectedPhotos1.clear();
                // Each picked URI is resolved through MediaStore's DATA column to a file path and
                // turned into a file URI. The loop overwrites selectedUri1 on every pass, so with
                // several picks the last one stays in the slot, and each pass decodes its photo in
                // turn.
                final ArrayList<Uri> pickedPhotos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                selectedPhotos1.addAll(pickedPhotos);
                if (selectedPhotos1.size() != 0) {
                    for (int i = 0; i < selectedPhotos1.size(); i++) {
                        String[] projection = {MediaStore.MediaColumns.DATA};
                        Cursor cursor = getContentResolver().query(selectedPhotos1.get(i), projection, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        File file = new File(picturePath);
                        cameraImageUri = Uri.fromFile(file);
                        selectedUri1 = cameraImageUri;
                        // Clearing the cached filter result makes swipeImage decode this new photo
                        // instead of reusing the old result for this slot.
                        cachedBitmap1 = null;
                        loadImageFromUri1(selectedUri1);
                    }
                }
            }
        }
        else if (requestCode == 533) {
            if (resultCode == RESULT_OK) {
                selectedPhotos2.clear();
                // The same resolution as for request 532, but it fills selectedUri2, clears
                // cachedBitmap2 and decodes into the second slot.
                final ArrayList<Uri> pickedPhotos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                selectedPhotos2.addAll(pickedPhotos);
                if (selectedPhotos2.size() != 0) {
                    for (int i = 0; i < selectedPhotos2.size(); i++) {
                        String[] projection = {MediaStore.MediaColumns.DATA};
                        Cursor cursor = getContentResolver().query(selectedPhotos2.get(i), projection, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        File file = new File(picturePath);
                        cameraImageUri = Uri.fromFile(file);
                        selectedUri2 = cameraImageUri;
                        cachedBitmap2 = null;
                        loadImageFromUri2(selectedUri2);
                    }
                }
            }
        }
        else if (requestCode != 1) {
            // Codes 1 and 2 both load into the first slot. Code 2 takes the URI from the result's
            // data, while code 1 reuses cameraImageUri, which onRestoreInstanceState may have
            // brought back.
            if (requestCode != 2) {
                return;
            }
            cameraImageUri = data.getData();
            loadImageFromUri1(cameraImageUri);
        }else {
            imageView1.setImageURI(null);
            loadImageFromUri1(cameraImageUri);
        }

    }

    /**
     * Checks in this order: an open filter strip is closed first, a saved edit finishes at once,
     * and otherwise the exit dialog asks for confirmation.
     */
    @Override
    public void onBackPressed() {
        if (filterGallery.getVisibility() == View.VISIBLE) {
            filterGallery.setVisibility(View.GONE);
            swipeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));

        } else if (isSaved) {
            exitState = 2;
            finishIfNeeded();
        } else if (imageView1 == null) {
            Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Keeps stringHelper available if a configuration change arrives before onResume has created
     * it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (stringHelper == null) {
            stringHelper = new LocaleHelper(getApplicationContext());
        }
    }

    /**
     * Setup order: permissions are requested, an interstitial load starts, the save folder is
     * created, the toolbar and every tool tab are wired, the frame named by the intent is loaded,
     * the filter strip is created hidden, framePhotoGallery is prepared for capture, and both
     * photo views get this activity as touch listener.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.activity_double_frame_edit);
        sharedPreferences = getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
        isPaused = false;
        contextActivity = this;
        // Android 13 and later ask for media reading and camera; older versions ask for storage
        // read, storage write and camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(this, PERMISSIONS_MEDIA)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_MEDIA, this.permissionRequestCode);
            }
        } else {
            if (!hasPermissions(this, storagePermissions)) {
                ActivityCompat.requestPermissions(this, storagePermissions, this.permissionRequestCode);
            }
        }
        this.loadInterstitialAd();
        createSaveDirectory();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Mirrors onBackPressed, except that there is no filter-strip step.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DoubleFrameEdit.this.isSaved) {
                    exitState = 2;
                    finishIfNeeded();
                } else if (imageView1 == null) {
                    Toast.makeText(DoubleFrameEdit.this, "Failed to load image!", Toast.LENGTH_LONG).show();
                } else {
                    showExitDialog();
                }
            }
        });
        // The home view finishes immediately, without the exit dialog, whether or not the edit was
        // saved.
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitState = 2;
                finishIfNeeded();
            }
        });
        addLayout1 = findViewById(R.id.llAdd);
        addLayout2 = findViewById(R.id.llAdd1);
        progressCircular = findViewById(R.id.progress_circular);
        addPhotoText1 = findViewById(R.id.add_photo);
        addPhotoText2 = findViewById(R.id.add_photo_1);
        addPhotoText1.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.add_photo));
        addPhotoText2.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.add_photo));
        position = getIntent().getIntExtra("position", 0);
        imagePath = getIntent().getStringExtra("image");
        appContext = getApplicationContext();
        globalApp = (Global) getApplication();
        isPremium = globalApp.isAdReady();
        initMainImageView();
        framePhotoGallery = findViewById(R.id.framePhotoGallery);
        imageView1 = findViewById(R.id.image);
        imageView2 = findViewById(R.id.image1);
        stickerView = findViewById(R.id.sticker_view);
        pictureButton = findViewById(R.id.button_square_picture);
        frameButton = findViewById(R.id.button_square_frame);
        effectButton = findViewById(R.id.button_square_effect);
        mirrorStickerButton = findViewById(R.id.button_mirror_sticker);
        textButton = findViewById(R.id.button_square_text);
        saveButton = findViewById(R.id.button_square_save);
        swipeLayout = findViewById(R.id.llSwipe);
        effectLayout = findViewById(R.id.llEffect);
        textLayout = findViewById(R.id.llText);
        stickerLayout = findViewById(R.id.llSticker);
        frameLayout = findViewById(R.id.llFrame);
        saveLayout = findViewById(R.id.llSave);
        frameImageView = findViewById(R.id.ivFrame);
        optionsFrame = findViewById(R.id.options_frame);
        swipeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        // Loads the frame named by the launching intent into frameImageView; both success and
        // failure hide the progress spinner.
        Glide.with(this).load(imagePath).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressCircular.setVisibility(View.GONE);
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressCircular.setVisibility(View.GONE);
                return false;
            }
        }).into(frameImageView);
        // Both slots must hold a picked photo. Either branch closes the filter strip first, then
        // saves or shows the select-image prompt.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                if (filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.GONE);
                    if (selectedUri1 == null || selectedUri2 == null) {
                        Toast.makeText(DoubleFrameEdit.this, new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
                    } else {
                        saveImage();
                    }
                } else if (selectedUri1 == null || selectedUri2 == null) {
                    Toast.makeText(DoubleFrameEdit.this, new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
                } else {
                    saveImage();
                }
            }
        });
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                swipeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                filterGallery.setVisibility(View.GONE);
                isTextMode = false;
                stickerView.setLooked(false);
                stickerView.p();
                // The chosen frame comes back under pickFrameRequestCode and is loaded into
                // frameImageView.
                Intent intent = new Intent(DoubleFrameEdit.this, DoubleFrameActivity.class);
                intent.putExtra("key", "1");
                startActivityForResult(intent, pickFrameRequestCode);
            }
        });
        addLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the photo permission missing the picker is not opened, and the user must tap again
                // after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!hasPermissions(DoubleFrameEdit.this, PERMISSIONS_MEDIA[0])) {
                        ActivityCompat.requestPermissions(DoubleFrameEdit.this, PERMISSIONS_MEDIA, permissionRequestCode);
                        return;
                    }
                } else {
                    if (!hasPermissions(DoubleFrameEdit.this, storagePermissions[0], storagePermissions[1])) {
                        ActivityCompat.requestPermissions(DoubleFrameEdit.this, storagePermissions, permissionRequestCode);
                        return;
                    }
                }
                filterGallery.setVisibility(View.GONE);
                isTextMode = false;
                stickerView.setLooked(false);
                // The picker result comes back to onActivityResult under request code 532, which
                // fills the first slot.
                f_2.i().n(1).o(selectedPhotos1).k(R.style.FilePickerTheme).l("Please select media").m(5).q(10).p(g_2.FOLDER_SPAN, 3).p(g_2.DETAIL_SPAN, 4).h(false).e(true).s(false).r(false).g(true).f(true).y(-1).j(DoubleFrameEdit.this, 532);

                stickerView.p();
                swipeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            }
        });
        addLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!hasPermissions(DoubleFrameEdit.this, PERMISSIONS_MEDIA[0])) {
                        ActivityCompat.requestPermissions(DoubleFrameEdit.this, PERMISSIONS_MEDIA, permissionRequestCode);
                        return;
                    }
                } else {
                    if (!hasPermissions(DoubleFrameEdit.this, storagePermissions[0], storagePermissions[1])) {
                        ActivityCompat.requestPermissions(DoubleFrameEdit.this, storagePermissions, permissionRequestCode);
                        return;
                    }
                }
                filterGallery.setVisibility(View.GONE);
                isTextMode = false;
                stickerView.setLooked(false);
                // Request code 533 sends this picker's result to the second slot.
                f_2.i().n(1).o(selectedPhotos2).k(R.style.FilePickerTheme).l("Please select media").m(5).q(10).p(g_2.FOLDER_SPAN, 3).p(g_2.DETAIL_SPAN, 4).h(false).e(true).s(false).r(false).g(true).f(true).y(-1).j(DoubleFrameEdit.this, 533);

                stickerView.p();
                swipeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            }
        });
        // The swap needs both photos; with either one missing, the tap only resets the tool state.
        swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterGallery.setVisibility(View.GONE);
                isTextMode = false;
                stickerView.setLooked(false);
                if (selectedUri1 != null && selectedUri2 != null) {
                    swipeImage();
                }
                stickerView.p();
                swipeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));

            }
        });
        // Toggles the filter strip. Opening it decodes both photos again in the current swipe
        // order, so filters start from freshly loaded originals and the views drop any earlier
        // filter result. Closing it here uses INVISIBLE, while the other tabs use GONE.
        effectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerView.setLooked(true);
                lookedFlag = true;
                if (filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.INVISIBLE);
                    swipeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                } else {
                    swipeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    filterGallery.setVisibility(View.VISIBLE);
                    if (swipeState == 0) {
                        loadImageFromUri1(selectedUri1);
                        loadImageFromUri2(selectedUri2);
                    } else {
                        loadImageFromUri1(selectedUri2);
                        loadImageFromUri2(selectedUri1);
                    }
                }
                stickerView.p();
            }
        });
        // Closes the filter strip, resets the tabs and opens the sticker picker dialog.
        stickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerView.setLooked(false);
                filterGallery.setVisibility(View.GONE);
                swipeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                showStickerDialog();
            }
        });
        // isTextMode is set before the text screen starts, so onResume imports its image when the
        // user returns.
        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isTextMode = true;
                filterGallery.setVisibility(View.GONE);
                stickerView.setLooked(false);
                startActivity(new Intent(DoubleFrameEdit.this, LandscapeTextActivity.class));
                swipeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            }
        });
        stickerView.setLooked(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        filterGallery = findViewById(R.id.filterGallery);
        filterGallery.setAdapter(new FilterAdapter(this));
        this.filterGallery.setOnItemClickListener(this.filterItemClickListener);
        this.filterGallery.setVisibility(View.GONE);
        selectedFilter = 0;
        // Enabling the drawing cache and laying framePhotoGallery out at its measured size here is
        // what lets getViewBitmap copy it when saving.
        framePhotoGallery.setDrawingCacheEnabled(true);
        framePhotoGallery.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        framePhotoGallery.layout(0, 0,
                framePhotoGallery.getMeasuredWidth(),
                framePhotoGallery.getMeasuredHeight());
        framePhotoGallery.buildDrawingCache(true);
        // Both photo views use this listener and so share one transform matrix.
        imageView1.setOnTouchListener(this);
        imageView2.setOnTouchListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPaused = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is permissionRequestCode. Only the first result is checked, so a denied first
        // permission or an empty result from an interrupted request shows the settings prompt.
        // Relies on stringHelper, which onResume assigns.
        if (requestCode == 101) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this).setTitle(stringHelper.getLocalizedString(R.string.permissions_required)).setMessage(stringHelper.getLocalizedString(R.string.denied_permission)).setPositiveButton(stringHelper.getLocalizedString(R.string.settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Opens this app's system settings page so the user can grant the
                        // permission there. The dialog cannot be cancelled, so Settings or Cancel
                        // must be chosen, and Cancel does nothing more.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", DoubleFrameEdit.this.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DoubleFrameEdit.this.startActivity(intent);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                }).setCancelable(false).create().show();
            }
        }
    }

    /**
     * Restores the URI that onSaveInstanceState stored, so a request-1 result that arrives after
     * the activity was recreated still has a URI to load.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stringHelper = new LocaleHelper(getApplicationContext());
        isPaused = false;
        // isTextMode is set when the text screen opens. If the app reports it as shown, that flag
        // is cleared and text mode stays on. Otherwise the bytes from globalApp.getImageData() are
        // added to the sticker view.
        if (isTextMode) {
            if (globalApp.isShown()) {
                globalApp.setShown(false);
            } else {
                textImageBytes = globalApp.getImageData();
                if (textImageBytes != null) {
                    addStickerFromBytes(textImageBytes);
                }
                stickerView.setLooked(false);
                isTextMode = false;
            }
        }
    }

    /**
     * Only cameraImageUri is written to the saved state, and only when it is set.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
     * Moves, scales and rotates the touched photo with the shared matrix. A down event saves the
     * matrix and start point. A move drags with one finger, or scales and rotates with two. A
     * second finger going down records the spacing, midpoint and start angle, and a finger going
     * up returns to mode 0. Returning true keeps the rest of the gesture on this view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ImageView imageView = (ImageView) view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // ACTION_UP is not handled, so touchMode stays 1 after a one-finger drag until the next
        // down event.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.savedMatrix.set(this.matrix);
                this.startPoint.set(motionEvent.getX(), motionEvent.getY());
                this.touchMode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == 1) {
                    this.matrix.set(this.savedMatrix);
                    // Translation is always measured from the saved snapshot. A drag 30 px right
                    // and 10 px down gives postTranslate(30, 10) on savedMatrix, whatever path the
                    // finger took.
                    this.matrix.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                    break;
                } else if (this.touchMode == 2 && motionEvent.getPointerCount() == 2) {
                    float spacing = computeSpacing(motionEvent);
                    this.matrix.set(this.savedMatrix);
                    // Spacings of 10 px or less skip scaling. Fingers 50 px apart at the start and
                    // 100 px apart now give a scale of 2 around midPoint.
                    if (spacing > 10.0f) {
                        float scale = spacing / this.oldDistance;
                        this.matrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                    }
                    if (this.touchCoords != null) {
                        this.rotation = computeRotation(motionEvent);
                        // Rotation pivots on the view's center rather than on the finger midpoint
                        // used for scaling. A finger angle that goes from 0 to 30 degrees turns
                        // the photo by 30 degrees.
                        this.matrix.postRotate(this.rotation - this.startRotation, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.oldDistance = computeSpacing(motionEvent);
                this.savedMatrix.set(this.matrix);
                computeMidPoint(this.midPoint, motionEvent);
                this.touchMode = 2;
                this.touchCoords = new float[4];
                this.touchCoords[0] = motionEvent.getX(0);
                this.touchCoords[1] = motionEvent.getX(1);
                this.touchCoords[2] = motionEvent.getY(0);
                this.touchCoords[3] = motionEvent.getY(1);
                this.startRotation = computeRotation(motionEvent);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture; the remaining finger does not drag
                // until the next down event, because moves are ignored in mode 0.
                this.touchMode = 0;
                break;
        }
        // The matrix is applied on every event, including events that leave it unchanged.
        imageView.setImageMatrix(this.matrix);
        return true;
    }

    /**
     * Receives the filter output for both slots, keeps it for swipeImage, and shows each bitmap in
     * its view; invalidate asks for a redraw.
     */
    @Override
    public void onImagesProcessed(Bitmap newBitmap1, Bitmap newBitmap2) {
        cachedBitmap1 = newBitmap1;
        cachedBitmap2 = newBitmap2;

        imageView1.setImageBitmap(newBitmap1);
        imageView1.invalidate();

        imageView2.setImageBitmap(newBitmap2);
        imageView2.invalidate();
    }

    @Override
    public void onReset() {

    }


    /**
     * Sticker thumbnail grid over the shared stickers list. A tap loads the full image through
     * loadStickerImage and closes the sticker dialog.
     */
    public class StickerImageAdapter extends RecyclerView.Adapter<StickerImageAdapter.StickerImageHolder> {
        private ArrayList<FrameItemDetail> items;
        Context context;

        public class StickerImageHolder extends RecyclerView.ViewHolder {
            private ImageView icon;

            public StickerImageHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.ivIcon);
            }
        }

        public StickerImageAdapter(Context context, ArrayList<FrameItemDetail> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(StickerImageHolder stickerImageHolder, int position) {
            final FrameItemDetail item = items.get(position);
            // Glide loads the same path that a tap later passes to loadStickerImage.
            Glide.with(context).load(item.path).into(stickerImageHolder.icon);
            stickerImageHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadStickerImage(item.path);
                    stickerDialog.dismiss();
                }
            });
        }

        @Override
        public StickerImageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_sticker, viewGroup, false);
            return new StickerImageHolder(itemView);
        }
    }

    /**
     * Category strip that marks the row at selectedIndex with its indicator view and loads that
     * row's stickers. selectedIndex starts at 0, so the first category is selected when the strip
     * first appears.
     */
    public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryHolder> {
        private ArrayList<FrameItemRecord> items;
        Context context;
        int selectedIndex = 0;

        public class StickerCategoryHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private LinearLayout container;
            private View selectedIndicator;
            private TextView title;

            public StickerCategoryHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.ivIcon);
                title = view.findViewById(R.id.tvTitle);
                container = view.findViewById(R.id.llMain);
                selectedIndicator = view.findViewById(R.id.view);
            }
        }

        public StickerCategoryAdapter(Context context, ArrayList<FrameItemRecord> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(StickerCategoryHolder stickerCategoryHolder, final int position) {
            FrameItemRecord item = items.get(position);
            Glide.with(context).load(item.path).into(stickerCategoryHolder.icon);
            stickerCategoryHolder.title.setText(item.title);
            // Stickers are requested during binding, so every rebind of the selected row sends a
            // new request for its category, including the notifyDataSetChanged after a tap and a
            // scroll that brings the row back into view.
            if (selectedIndex == position) {
                loadStickers(item.type);
                stickerCategoryHolder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                stickerCategoryHolder.selectedIndicator.setVisibility(View.GONE);
            }
            stickerCategoryHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured when this row was bound. Storing it and
                    // rebinding all rows moves the indicator and starts the request for the newly
                    // chosen category.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public StickerCategoryHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_sticker_cat, viewGroup, false);
            return new StickerCategoryHolder(itemView);
        }
    }

}
