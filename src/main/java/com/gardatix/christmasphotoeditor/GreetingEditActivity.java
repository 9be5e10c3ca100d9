/*
 * Runs a photo editor screen. A photo path arrives as an intent extra and Glide loads it into
 * photoView, where one finger drags it and two fingers scale and rotate it through an image
 * matrix. Filters go through the FilterManager singleton, which calls back into this activity.
 * Borders and stickers are fetched as JSON lists with Volley and shown in RecyclerViews, and text
 * arrives as image bytes that TextActivity leaves in the Global application object. Saving
 * captures photoGalleryFrame into a bitmap, writes it with ImageSaver on a background task, then
 * opens FullScreenActivity and may show an interstitial ad.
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
import android.util.Log;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
 * Registers itself as the FilterManager listener in applyFilter and as photoView's touch listener
 * in onCreate, so filter results and touch gestures both come back through this one instance.
 */
public class GreetingEditActivity extends AppCompatActivity implements FilterListener, View.OnTouchListener
{


    private int screenHeight;
    /**
     * Requested from API 33 (TIRAMISU) upward; storagePermissions below is requested on older
     * versions instead. Both use request code 101.
     */
    public static String[] PERMISSIONS = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA
    };
    Global global;
    ImageView buttonGallery;
    ImageView buttonCamera;
    ImageView buttonRemoveBackground;
    ImageView buttonChangeBackground;
    ImageView buttonEffect;
    ImageView buttonSave;

    private LinearLayout llSave;
    private LinearLayout llFrame, llSticker;
    ImageView mainPhotoView;
    private LinearLayout llBorder;
    private StickerView stickerView;
    FrameLayout photoGalleryFrame;
    Bitmap decodedBitmap;
    Bitmap stickerBitmap;
    private Dialog stickerDialog;
    /**
     * Stays null until the first two-finger touch; ACTION_MOVE applies rotation only once it has
     * been set. Its order is x0, x1, y0, y1.
     */
    float[] touchPoints = null;
    /**
     * startRotation is the angle between the two pointers when the second finger lands.
     * currentRotation is the latest angle, and their difference is the rotation added to the
     * matrix.
     */
    float startRotation = 0;
    float currentRotation = 0;
    String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
    };

    byte[] imageBytes;
    private RecyclerView categoryRecycler, stickerRecycler;
    private ProgressBar stickerProgress;
    AppCompatActivity selfActivity;
    private int screenWidth;
    private Bitmap originalBitmap;
    ImageView photoView;
    private FilterManager filterManager;

    RecyclerView frameGallery;
    /**
     * Becomes true only after a save succeeds. While it is true, back and the toolbar up button
     * finish at once without the exit dialog.
     */
    Boolean isSaved = false;
    boolean isPaused;

    /**
     * Starts at 0; every exit path in this class sets it to stateFinish just before finishIfExiting.
     */
    int exitState = 0;
    final int stateNormal = 1;
    final int stateFinish = 2;
    final int stateSaved = 3;

    private RelativeLayout optionsFrame;

    int startPosition;
    private String imagePath;
    /**
     * Pivot for pinch scaling, taken as the point halfway between the two fingers when the second
     * one lands.
     */
    PointF midPoint = new PointF();
    /**
     * matrix is the transform given to photoView after every touch event. savedMatrix is a copy
     * taken when a gesture starts, and each move rebuilds matrix from it, so a move applies the
     * whole offset since the gesture began rather than piling up per event.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    PointF lastPoint = new PointF();
    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a two-finger scale and rotate, as set in
     * onTouch.
     */
    int touchMode;
    /**
     * Finger spacing when the second finger lands, used as the divisor for the pinch scale. It
     * starts at 1 so the divisor is never zero before the first pinch.
     */
    float oldDistance = 1;
    int alpha = 255;
    /**
     * Matches the literal case 101 in onRequestPermissionsResult; if one is changed the other must
     * change with it.
     */
    int permissionRequestCode = 101;
    Boolean effectSelected = false;
    private ProgressBar progressCircular;
    private LinearLayout llText;
    private LinearLayout llEffect;
    SharedPreferences prefs;
    File saveFolder;
    /**
     * The adapters keep these same list objects rather than copies. Clearing or refilling a list
     * changes what an adapter shows once it rebinds.
     */
    private ArrayList<FrameItemRecord> stickerCategories = new ArrayList<FrameItemRecord>();
    private ArrayList<FrameItemDetail> stickers = new ArrayList<FrameItemDetail>();
    private ArrayList<BorderItem> borders = new ArrayList<>();
    Gallery filterGallery;
    Context appContext;
    private InterstitialAd interstitialAd;
    /**
     * Request code for the GreetingsActivity picker; onActivityResult reloads the photo only for
     * this code.
     */
    private int pickImageRequestCode = 111;
    Uri cameraImageUri;
    boolean isPro;
    String appName;
    private int selectedFilterPosition;
    ImageView frameImage;
    private ImageView emptyBorderButton;
    boolean textMode = false;

    /**
     * Fetches the border list with a GET request, fills borders and installs a horizontal
     * BorderAdapter on frameGallery. It is called once from onCreate.
     */
    private void loadBorders() {
        // Each call builds its own queue, and both listeners stop it after the one request
        // completes.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Cleared before the request is sent, so a failed load leaves no borders rather than stale
        // ones.
        borders.clear();

        String url = "http://framesapi.example/christmasphotoframesjkt/public/api/app_borders";

        Log.e("TAG", " ========url============ " + url.replace(" ", "%20"));

        Request<String> request = new StringRequest(
                Request.Method.GET,
                url, response -> {
            requestQueue.stop();
            Log.e("TAG", "=======response=======" + response.trim());
            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.e("TAG", "=======jsonObject=======" + jsonObject);
                try {

                    int status = jsonObject.getInt("status");
                    // Only status 1 fills the list. Any other status leaves borders empty, sets no
                    // adapter and shows no message.
                    if (status == 1) {


                        JSONArray inArray = jsonObject.getJSONArray("result");
                        Log.e("TAG", "=======inArray===========" + inArray);

                        // Each entry needs id, title and image. A missing key throws inside the
                        // loop: entries added before it stay in borders, but no adapter is set and
                        // the toast below is shown.
                        for (int j = 0; j < inArray.length(); j++) {
                            JSONObject objects = inArray.getJSONObject(j);
                            BorderItem detail = new BorderItem();

                            detail.id = objects.getInt("id");
                            detail.title = objects.getString("title");
                            detail.image = objects.getString("image");

                            borders.add(detail);

                        }

                        // The adapter is created only after the whole array is parsed, so the
                        // strip shows every border at once or none.
                        frameGallery.setHasFixedSize(true);
                        frameGallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                        BorderAdapter borderAdapter = new BorderAdapter(GreetingEditActivity.this, borders);
                        frameGallery.setAdapter(borderAdapter);

                    }
                } catch (Exception e) {
                    // Reached when status, result or an entry field is missing or has the wrong
                    // type.
                    Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // Reached when the response body cannot be parsed as a JSON object at all.
                Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }, error -> {
            // Network and HTTP errors are only logged; the strip stays empty and the user sees no
            // message.
            requestQueue.stop();
            Log.e("TAG", "error => " + error.toString());
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                return params;
            }
        };

        // retry rethrows the error it is given, so a timeout or network failure ends the request
        // after its first attempt and goes straight to the error listener. Each attempt may wait
        // up to 50000 ms, which is 50 seconds.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }
        });
        requestQueue.add(request);
        // Clears the cached responses right after the request is queued.
        requestQueue.getCache().clear();
    }

    /**
     * Shows border thumbnails in frameGallery. Tapping one loads the full border image into
     * frameImage.
     */
    public class BorderAdapter extends RecyclerView.Adapter<GreetingEditActivity.BorderAdapter.BorderViewHolder> {

        Context context;
        private ArrayList<BorderItem> items;

        public BorderAdapter(Context context, ArrayList<BorderItem> items) {
            this.items = items;
            this.context = context;

        }

        @Override
        public GreetingEditActivity.BorderAdapter.BorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border_frame, parent, false);
            return new GreetingEditActivity.BorderAdapter.BorderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(GreetingEditActivity.BorderAdapter.BorderViewHolder holder, int position) {
            BorderItem detail = items.get(position);
            // The thumbnail and the overlay use the same image URL. Glide loads each one
            // separately into its own ImageView.
            Glide.with(context).load(detail.image).into(holder.image);
            holder.image.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Replaces whatever border frameImage showed before; the empty-border
                            // button clears it again.
                            Glide.with(GreetingEditActivity.this).load(detail.image).into(frameImage);
                        }
                    });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class BorderViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public BorderViewHolder(View v) {
                super(v);
                image = v.findViewById(R.id.iv_border);

            }
        }

    }

    /**
     * The gallery position is used directly as the index into StickerRepository.items.
     */
    private StickerData getFilterItem(int position)
    {
        return StickerRepository.items.get(position);
    }

    /**
     * Attached to filterGallery in onCreate; each tap applies the filter at that position.
     */
    private AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            applyFilter(position);
        }
    };

    /**
     * Loads the stickers of one category into a three-column grid inside the sticker dialog. It is
     * started from StickerCategoryAdapter whenever the selected row is bound.
     */
    private void loadStickers(int id) {
        // Shown here and hidden again on every path through the two listeners below.
        stickerProgress.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // The category id is appended as a query parameter, so id 7 ends the URL with
        // stickers_cat_id=7.
        String url = "http://framesapi.example/christmasphotoframesjkt/public/api/app_sticker_add/?stickers_cat_id=" + id;

        Log.e("TAG", " ========url============ " + url.replace(" ", "%20"));

        Request<String> request = new StringRequest(Request.Method.GET, url, response -> {
            requestQueue.stop();
            Log.e("TAG", "=======response=======" + response.trim());
            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.e("TAG", "=======jsonObject=======" + jsonObject);
                try {
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        stickerProgress.setVisibility(View.GONE);
                        JSONArray inArray = jsonObject.getJSONArray("result");
                        Log.e("TAG", "=======inArray===========" + inArray);
                        // The list is emptied only when a status 1 response refills it.
                        stickers.clear();
                        for (int j = 0; j < inArray.length(); j++) {
                            JSONObject objects = inArray.getJSONObject(j);
                            FrameItemDetail detail = new FrameItemDetail();
                            // The server id is kept in type; path holds the image URL that
                            // StickerAdapter loads and later turns into a sticker.
                            detail.type = objects.getInt("id");
                            detail.path = objects.getString("image");
                            detail.title = objects.getString("title");
                            stickers.add(detail);

                        }
                        // A new grid adapter is built on every load over the same stickers list.
                        stickerRecycler.setHasFixedSize(true);
                        stickerRecycler.setLayoutManager(new GridLayoutManager(GreetingEditActivity.this, 3));

                        StickerAdapter adapter = new StickerAdapter(GreetingEditActivity.this, stickers);
                        stickerRecycler.setAdapter(adapter);
                    } else {
                        // A status other than 1 only hides the spinner, and the stickers from the
                        // previous category stay on screen.
                        stickerProgress.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    stickerProgress.setVisibility(View.GONE);
                    Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } catch (Exception e) {
                stickerProgress.setVisibility(View.GONE);
                Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }, error -> {
            requestQueue.stop();
            stickerProgress.setVisibility(View.GONE);
            Log.e("TAG", "error => " + error.toString());
        });
        // Unlike the other two loaders, this request overrides no headers. Failures behave the
        // same: one attempt, then the error listener.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }
        });
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    /**
     * Loads sticker categories into a horizontal list in the sticker dialog. showStickerDialog
     * must bind categoryRecycler and stickerProgress before this runs.
     */
    private void loadStickerCategories() {
        stickerProgress.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        String url = "http://framesapi.example/christmasphotoframesjkt/public/api/app_stickers_categories";

        // Cleared outside the callback, so even a failed request empties the category list.
        stickerCategories.clear();

        Log.e("TAG", " ========url============ " + url.replace(" ", "%20"));

        Request<String> request = new StringRequest(Request.Method.GET, url, response -> {
            requestQueue.stop();
            Log.e("TAG", "=======response=======" + response.trim());
            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.e("TAG", "=======jsonObject=======" + jsonObject);
                try {
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        stickerProgress.setVisibility(View.GONE);
                        JSONArray inArray = jsonObject.getJSONArray("result");
                        Log.e("TAG", "=======inArray===========" + inArray);

                        for (int j = 0; j < inArray.length(); j++) {
                            JSONObject objects = inArray.getJSONObject(j);
                            FrameItemRecord category = new FrameItemRecord();
                            category.type = objects.getInt("id");
                            category.title = objects.getString("title");
                            category.path = objects.getString("image");
                            stickerCategories.add(category);

                        }
                        categoryRecycler.setHasFixedSize(true);
                        categoryRecycler.setLayoutManager(new LinearLayoutManager(GreetingEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                        // Installing the adapter binds row 0, whose selectedPosition starts at 0,
                        // so the first category's stickers load with no separate call.
                        StickerCategoryAdapter adapter = new StickerCategoryAdapter(GreetingEditActivity.this, stickerCategories);
                        categoryRecycler.setAdapter(adapter);
                    } else {
                        stickerProgress.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    stickerProgress.setVisibility(View.GONE);
                    Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } catch (Exception e) {
                stickerProgress.setVisibility(View.GONE);
                Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }, error -> {
            requestQueue.stop();
            stickerProgress.setVisibility(View.GONE);
            Log.e("TAG", "error => " + error.toString());
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }
        });
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    /**
     * Lists sticker categories and keeps one of them selected. Binding the selected row is what
     * starts loadStickers for that category.
     */
    public class StickerCategoryAdapter extends RecyclerView.Adapter<GreetingEditActivity.StickerCategoryAdapter.StickerCategoryViewHolder> {

        Context context;
        int selectedPosition = 0;
        private ArrayList<FrameItemRecord> items;

        public StickerCategoryAdapter(Context context, ArrayList<FrameItemRecord> items) {
            this.items = items;
            this.context = context;

        }

        @Override
        public GreetingEditActivity.StickerCategoryAdapter.StickerCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_cat, parent, false);
            return new GreetingEditActivity.StickerCategoryAdapter.StickerCategoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(GreetingEditActivity.StickerCategoryAdapter.StickerCategoryViewHolder holder, int position) {
            FrameItemRecord category = items.get(position);
            Glide.with(context).load(category.path).into(holder.image);
            holder.title.setText(category.title);
            // Every bind of the selected row sends a new sticker request, including rebinds after
            // notifyDataSetChanged or after the row scrolls back into view. Other rows only hide
            // their indicator.
            if (selectedPosition == position) {
                loadStickers(category.type);
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.GONE);
            }
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured when the row was bound becomes the selection.
                    // notifyDataSetChanged then rebinds the visible rows, which moves the
                    // indicator and loads the new category's stickers.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class StickerCategoryViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView title;
            private LinearLayout root;
            private View indicator;

            public StickerCategoryViewHolder(View v) {
                super(v);
                image = v.findViewById(R.id.ivIcon);
                title = v.findViewById(R.id.tvTitle);
                root = v.findViewById(R.id.llMain);
                indicator = v.findViewById(R.id.view);
            }
        }

    }

    /**
     * Shows sticker thumbnails in the dialog's grid. A tap adds that sticker to stickerView and
     * closes the dialog.
     */
    public class StickerAdapter extends RecyclerView.Adapter<GreetingEditActivity.StickerAdapter.StickerViewHolder> {

        Context context;
        private ArrayList<FrameItemDetail> items;

        public StickerAdapter(Context context, ArrayList<FrameItemDetail> items) {
            this.items = items;
            this.context = context;

        }

        @Override
        public GreetingEditActivity.StickerAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
            return new GreetingEditActivity.StickerAdapter.StickerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(GreetingEditActivity.StickerAdapter.StickerViewHolder holder, int position) {
            FrameItemDetail item = items.get(position);
            Glide.with(context).load(item.path).into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Glide loads the sticker asynchronously, so the dialog closes before the
                    // sticker appears. stickerDialog is whichever dialog showStickerDialog created
                    // last.
                    addStickerFromUrl(item.path);
                    stickerDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public StickerViewHolder(View v) {
                super(v);
                image = v.findViewById(R.id.ivIcon);

            }
        }

    }

    /**
     * Needs at least two pointers. With fingers at (0,0) and (30,40), point becomes (15,20).
     */
    private void setMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Returns false at the first permission that is not granted and true only if every listed
     * permission is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                // A null context, a null array or an empty array all return true.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Looks up the same id as photoView, so mainPhotoView and photoView refer to one view.
     */
    private void bindPhotoView() {
        mainPhotoView = findViewById(R.id.image);
    }

    /**
     * Reads the filterManager field, so selectImage assigns that field before it calls this
     * method.
     */
    private void restorePhoto() {
        Object data = getLastNonConfigurationInstance();
        if (data == null) {
            photoView.setImageBitmap(filterManager.getOriginalBitmap());
        } else {
            restoreState(data);
        }
    }

    /**
     * Finishes only when exitState equals stateFinish; callers set it just before calling.
     */
    private void finishIfExiting() {
        if (exitState == stateFinish) {
            finish();
        }
    }

    /**
     * getDrawingCache can return null, and createBitmap then fails before any drawing happens.
     */
    public static Bitmap captureView(View view) {
        // Reads the drawing cache of the view passed in, which for saving is photoGalleryFrame,
        // set up in onCreate. saveImage calls it on the UI thread before the write starts.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Loads imagePath, which may be a path or URL, as a bitmap with Glide. It then displays it,
     * hides the spinner and passes it to selectImage.
     */
    private void loadSelectedPhoto() {
        Glide.with(GreetingEditActivity.this)
                .asBitmap()
                .load(imagePath)

                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                        Log.e("TAG", "===========onResourceReady============" + bitmap);
                        // originalBitmap stays null until this callback first runs, so a caller
                        // that reads it earlier, such as the effect button, passes null on.
                        originalBitmap = bitmap;

                        photoView.setImageBitmap(originalBitmap);

                        progressCircular.setVisibility(View.GONE);
                        selectImage(originalBitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Expects a Bundle. Missing keys read as 0 or false, which shows the original bitmap, selects
     * filter 0 and skips the listener step.
     */
    private void restoreState(Object data) {
        Bundle state = (Bundle) data;
        int activeBitmap = state.getInt("BITMAP");
        boolean showProgress = state.getBoolean("IS_RUNNING");
        int galleryItem = state.getInt("SELECTED_FILTER_POSITION");
        // 1 marks the filtered bitmap as the active one
        photoView.setImageBitmap(activeBitmap == 1 ? filterManager.getFilteredBitmap() : filterManager.getOriginalBitmap());
        filterGallery.setSelection(galleryItem);
        // When a filter was running, this activity registers again as the listener so the pending
        // result reaches it. onFilterReset here does nothing.
        if (showProgress) {
            onFilterReset();
            filterManager.setListener(this);
        }
    }

    /**
     * Straight-line distance between the first two pointers; fingers at (0,0) and (30,40) give 50.
     */
    private float calcSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0. With pointer 0 at (100,100) and pointer 1 at
     * (0,0), atan2(100,100) gives 45 degrees.
     */
    private float calcRotation(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * The listener is set before the filter is applied, so the result callback reaches this
     * activity.
     */
    private void applyFilter(final int position) {
        StickerData item = getFilterItem(position);
        FilterManager.getInstance().setListener(this);
        FilterManager.getInstance().applyFilter(item);
    }

    @Override
    public void onFilterReset() {
    }

    /**
     * Shows the first bitmap argument in photoView and invalidates it so the new image is drawn at
     * once.
     */
    @Override
    public void onBitmapChanged(Bitmap originalBitmap, Bitmap changedBitmap) {
        photoView.setImageBitmap(originalBitmap);
        photoView.invalidate();
    }

    /**
     * Captures the composed frame, then writes it on an AsyncTask behind a progress dialog. On
     * success it opens FullScreenActivity and tries to show an interstitial.
     */
    private void saveImage() {

        stickerView.p();
        final Bitmap bitmap = captureView(photoGalleryFrame);
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = null;

            @SuppressLint("StaticFieldLeak")
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    appName = getString(R.string.app_name);
                    // The file name is camerafile followed by the current local time as year,
                    // month and day, an underscore, then hours, minutes and seconds.
                    String Uniquename = "camerafile" + new SimpleDateFormat(
                            "yyyyMMdd_HHmmss").format(new Date()).toString();
                    if (appName != null && appName.isEmpty()) {
                        savedImagePath = ImageSaver.save(GreetingEditActivity.this, bitmap, Uniquename, "Christmas Greetings");
                    } else {
                        savedImagePath = ImageSaver.save(GreetingEditActivity.this, bitmap, Uniquename, "Christmas Greetings");
                    }
                } catch (Exception e) {
                    Log.e("TAG", "==============exception==========" + e);
                    e.printStackTrace();
                    // A null path tells onPostExecute that the write failed.
                    savedImagePath = null;
                    finish();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Log.e("TAG", "========onPostExecute===================" + result);
                // On failure the dialog is dismissed and a toast is shown. isSaved stays false, so
                // leaving the screen still asks for confirmation.
                if (savedImagePath == null) {
                    progressDialog.dismiss();
                    Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before anything else, so back and up skip the exit dialog from now on.
                isSaved = true;
                progressDialog.dismiss();
                Toast.makeText(GreetingEditActivity.this, new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.image_saved), Toast.LENGTH_SHORT).show();
                // Passes the saved path as image and key set to "1".
                Intent i = new Intent(GreetingEditActivity.this, FullScreenActivity.class);
                i.putExtra("image", savedImagePath);
                i.putExtra("key", "1");
                startActivity(i);
                // Called after FullScreenActivity has been started. With no ad loaded, this only
                // begins a new load.
                showInterstitialAd(GreetingEditActivity.this);
            }

            @Override
            protected void onPreExecute() {
                // Shown before the background work starts and dismissed in both outcome branches
                // of onPostExecute.
                progressDialog = ProgressDialog.show(GreetingEditActivity.this, new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.loading), new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.saving_image));
            }
        }.execute();
    }

    /**
     * Written by the background task and read in onPostExecute. Each save overwrites it.
     */
    String savedImagePath;

    /**
     * The first back press closes an open frame or filter strip. Once none is visible, it either
     * finishes after a save or asks for confirmation.
     */
    @Override
    public void onBackPressed() {

        // Only VISIBLE counts as open. A strip that a toggle set to INVISIBLE is treated as
        // closed.
        if (frameGallery.getVisibility() == View.VISIBLE || filterGallery.getVisibility() == View.VISIBLE) {
            filterGallery.setVisibility(View.GONE);
            frameGallery.setVisibility(View.GONE);
            emptyBorderButton.setVisibility(View.GONE);

            // Every tab background is set to the same red_color here, so no tab stays highlighted.
            llBorder.setBackgroundColor(getResources().getColor(R.color.red_color));
            llSave.setBackgroundColor(getResources().getColor(R.color.red_color));
            llText.setBackgroundColor(getResources().getColor(R.color.red_color));
            llSticker.setBackgroundColor(getResources().getColor(R.color.red_color));
            llEffect.setBackgroundColor(getResources().getColor(R.color.red_color));
            llFrame.setBackgroundColor(getResources().getColor(R.color.red_color));
        } else {
            if (isSaved) {
                exitState = stateFinish;
                finishIfExiting();
                return;
            }
            // photoView comes from findViewById in onCreate, so it is null only if that lookup
            // found no view.
            if (photoView == null) {
                Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
                return;
            }
            showExitDialog();
        }


    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for a 32-bit RGBA window with dithering.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.activity_greeting_edit);

        prefs = getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
        isPaused = false;

        selfActivity = this;

        // Started early so an ad may be ready by the time the first save finishes.
        loadInterstitialAd();

        createSaveFolder();

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSaved) {
                    exitState = stateFinish;
                    finishIfExiting();
                    return;
                }
                if (photoView == null) {
                    Toast.makeText(GreetingEditActivity.this, "Failed to load image!", Toast.LENGTH_LONG).show();
                    return;
                }
                showExitDialog();
            }
        });
        // The home button finishes at once, with no exit dialog, even when nothing has been saved.
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitState = stateFinish;
                finishIfExiting();
            }
        });


        progressCircular = findViewById(R.id.progress_circular);

        LinearLayout adView = findViewById(R.id.adView);
        ((Global) getApplication()).loadBannerAd(this, adView);

        // position defaults to 0. The image extra is the source loadSelectedPhoto reads a few
        // lines below.
        startPosition = getIntent().getIntExtra("position", 0);
        imagePath = getIntent().getStringExtra("image");

        Log.e("TAG", "========GreetingEditActivity====image===========" + imagePath);

        appContext = this.getApplicationContext();

        global = (Global) getApplication();

        // isPro takes its value from global.isAdReady().
        isPro = global.isAdReady();

        bindPhotoView();

        photoGalleryFrame = findViewById(R.id.framePhotoGallery);
        photoView = findViewById(R.id.image);
        frameImage = findViewById(R.id.frameImage);


        stickerView = findViewById(R.id.sticker_view);
        buttonGallery = findViewById(R.id.button_square_picture);
        buttonCamera = findViewById(R.id.button_square_frame);
        buttonRemoveBackground = findViewById(R.id.button_square_effect);
        buttonChangeBackground = findViewById(R.id.button_mirror_sticker);
        buttonEffect = findViewById(R.id.button_square_text);
        buttonSave = findViewById(R.id.button_square_save);
        llEffect = findViewById(R.id.llEffect);
        llText = findViewById(R.id.llText);
        llBorder = findViewById(R.id.llBorder);
        llSticker = findViewById(R.id.llSticker);
        llFrame = findViewById(R.id.llFrame);
        llSave = findViewById(R.id.llSave);
        emptyBorderButton = findViewById(R.id.iv_empty_border);
        frameGallery = findViewById(R.id.frameGallery);
        optionsFrame = findViewById(R.id.options_frame);

        // Runs after photoView and progressCircular are bound, because the load callback writes to
        // both.
        loadSelectedPhoto();

        llSave.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llFrame.setBackgroundColor(getResources().getColor(R.color.red_color));
                        llBorder.setBackgroundColor(getResources().getColor(R.color.red_color));
                        llEffect.setBackgroundColor(getResources().getColor(R.color.red_color));
                        llSticker.setBackgroundColor(getResources().getColor(R.color.red_color));
                        llText.setBackgroundColor(getResources().getColor(R.color.red_color));
                        llSave.setBackgroundColor(getResources().getColor(R.color.red_color));

                        // Closes any open strip before the capture in saveImage.
                        if (frameGallery.getVisibility() == View.VISIBLE || filterGallery.getVisibility() == View.VISIBLE) {
                            filterGallery.setVisibility(View.GONE);
                            frameGallery.setVisibility(View.GONE);
                            emptyBorderButton.setVisibility(View.GONE);
                        }
                        saveImage();
                    }
                });

        emptyBorderButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resource id 0 clears the border overlay.
                        frameImage.setImageResource(0);
                    }
                });

        llFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llFrame.setBackgroundColor(getResources().getColor(R.color.red_color));
                llBorder.setBackgroundColor(getResources().getColor(R.color.red_color));
                llEffect.setBackgroundColor(getResources().getColor(R.color.red_color));
                llSticker.setBackgroundColor(getResources().getColor(R.color.red_color));
                llText.setBackgroundColor(getResources().getColor(R.color.red_color));
                llSave.setBackgroundColor(getResources().getColor(R.color.red_color));
                filterGallery.setVisibility(View.GONE);
                frameGallery.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);
                textMode = false;
                stickerView.setLooked(true);

                stickerView.p();
                // GreetingsActivity picks a new photo; onActivityResult reads its image extra and
                // reloads it.
                Intent i = new Intent(GreetingEditActivity.this, GreetingsActivity.class);
                i.putExtra("key", "1");
                startActivityForResult(i, pickImageRequestCode);

            }
        });

        // The permission set depends on the platform version, and both branches use code 101 so a
        // single result handler covers them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, permissionRequestCode);
            }
        } else {
            if (!hasPermissions(this, storagePermissions)) {
                ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
            }
        }

        // Toggles frameGallery between VISIBLE and INVISIBLE and always hides filterGallery, so at
        // most one strip is open at a time.
        llBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterGallery.setVisibility(View.GONE);
                textMode = false;
                if (frameGallery.getVisibility() == View.VISIBLE) {

                    emptyBorderButton.setVisibility(View.GONE);
                    frameGallery.setVisibility(View.INVISIBLE);
                    llBorder.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llSave.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llText.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llEffect.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llSticker.setBackgroundColor(getResources().getColor(R.color.red_color));
                } else {
                    frameGallery.setVisibility(View.VISIBLE);
                    emptyBorderButton.setVisibility(View.VISIBLE);

                    llBorder.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llEffect.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llSticker.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llText.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llSave.setBackgroundColor(getResources().getColor(R.color.red_color));
                }
                stickerView.p();
            }
        });

        // Toggles filterGallery and closes the frame strip.
        llEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameGallery.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);
                stickerView.setLooked(true);
                effectSelected = true;

                if (filterGallery.getVisibility() == View.VISIBLE) {

                    filterGallery.setVisibility(View.INVISIBLE);
                    llFrame.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llBorder.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llSave.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llText.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llEffect.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llSticker.setBackgroundColor(getResources().getColor(R.color.red_color));

                } else {
                    llBorder.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llEffect.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llSticker.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llText.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llFrame.setBackgroundColor(getResources().getColor(R.color.red_color));
                    llSave.setBackgroundColor(getResources().getColor(R.color.red_color));
                    filterGallery.setVisibility(View.VISIBLE);
                    // Opening the strip passes originalBitmap back through selectImage, which sets
                    // it on FilterManager and shows it, so the strip opens on the unfiltered
                    // photo.
                    selectImage(originalBitmap);
                }
                stickerView.p();
            }
        });


        // Sticker button opens the sticker picker dialog
        llSticker.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stickerView.setLooked(false);
                        filterGallery.setVisibility(View.GONE);
                        frameGallery.setVisibility(View.GONE);
                        emptyBorderButton.setVisibility(View.GONE);

                        llBorder.setBackgroundColor(getResources().getColor(R.color.red_color));
                        llEffect.setBackgroundColor(getResources().getColor(R.color.red_color));
                        llSticker.setBackgroundColor(getResources().getColor(R.color.red_color));
                        llText.setBackgroundColor(getResources().getColor(R.color.red_color));
                        llSave.setBackgroundColor(getResources().getColor(R.color.red_color));
                        llFrame.setBackgroundColor(getResources().getColor(R.color.red_color));

                        showStickerDialog();

                    }
                });

        llText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onResume reads textMode when TextActivity returns and takes the rendered text
                // bytes from Global.
                textMode = true;
                filterGallery.setVisibility(View.GONE);
                frameGallery.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);
                stickerView.setLooked(false);

                startActivity(new Intent(GreetingEditActivity.this, TextActivity.class));

                llBorder.setBackgroundColor(getResources().getColor(R.color.red_color));
                llEffect.setBackgroundColor(getResources().getColor(R.color.red_color));
                llSticker.setBackgroundColor(getResources().getColor(R.color.red_color));
                llText.setBackgroundColor(getResources().getColor(R.color.red_color));
                llFrame.setBackgroundColor(getResources().getColor(R.color.red_color));
                llSave.setBackgroundColor(getResources().getColor(R.color.red_color));
            }
        });


        stickerView.setLooked(true);
        // Fills screenHeight and screenWidth from the default display's metrics.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Assigned late in onCreate. The click handlers above only read it when tapped, which
        // happens after onCreate has returned.
        filterGallery = findViewById(R.id.filterGallery);
        FilterAdapter adp = new FilterAdapter(this);
        filterGallery.setAdapter(adp);
        filterGallery.setOnItemClickListener(filterClickListener);

        filterGallery.setVisibility(View.GONE);

        selectedFilterPosition = 0;

        // Measures with UNSPECIFIED sizes and lays the frame out at 0,0, so the drawing cache has
        // a size before the first real layout. captureView reads that cache when saving.
        photoGalleryFrame.setDrawingCacheEnabled(true);
        photoGalleryFrame.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        photoGalleryFrame.layout(0, 0, photoGalleryFrame.getMeasuredWidth(),
                photoGalleryFrame.getMeasuredHeight());
        photoGalleryFrame.buildDrawingCache(true);

        photoView.setOnTouchListener(this);
        // Loads the border list up front so the strip is filled before the user opens it.
        loadBorders();

    }

    /**
     * Builds the folder path from external storage, Pictures, the app folder and Christmas
     * Greetings. mkdirs returns false if the folder already exists or cannot be made, and that
     * result is ignored.
     */
    public void createSaveFolder() {
        String FOLDER_NAME = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Christmas Photo Editor" + File.separator + "Christmas Greetings";
        saveFolder = new File(FOLDER_NAME);
        saveFolder.mkdirs();
    }

    /**
     * Sets the bitmap on the FilterManager singleton and caches the instance before restorePhoto,
     * which reads that field. It then shows the bitmap directly, replacing whatever restorePhoto
     * displayed.
     */
    public void selectImage(Bitmap bitmap) {
        FilterManager.getInstance().setBitmap(bitmap);
        filterManager = FilterManager.getInstance();
        restorePhoto();
        Log.e("TAG", "===========selectImage=============" + bitmap);
        photoView.setImageBitmap(bitmap);
        photoView.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results return here without changing the photo.
        if (resultCode != RESULT_OK) {
            return;
        }
        Log.e("TAG", "=========requestCode==========" + requestCode);
        // By this point resultCode is known to be RESULT_OK, so only the request code decides.
        if ((requestCode == pickImageRequestCode) && (resultCode == RESULT_OK)) {
            progressCircular.setVisibility(View.VISIBLE);
            // The picker returns its choice in the image extra, which replaces imagePath before
            // the reload.
            imagePath = data.getStringExtra("image");
            loadSelectedPhoto();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only present when onSaveInstanceState had a non-null URI to store.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URI is stored as a string and parsed back in onRestoreInstanceState.
        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri.toString());

        }
    }

    /**
     * With an ad loaded, shows Global's loading dialog and then the ad; the full-screen callbacks
     * set in loadInterstitialAd dismiss that dialog. Without one, it starts a load so a later call
     * may show it.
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
     * Loads one interstitial for the ad unit in R.string.inter_id and stores it in interstitialAd
     * once loaded.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.inter_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d("TAG", adError.toString());
                // A failed load leaves the field null, so the next showInterstitialAd starts
                // another load.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Each loaded object is used once: callbacks b() and
                // onAdFailedToShowFullScreenContent() null it and start a new load.
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void b() {

                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        interstitialAd = null;
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        ((Global) getApplication()).dismissLoadingDialog();
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                        loadInterstitialAd();
                    }

                    @Override
                    public void d() {
                    }

                    @Override
                    public void e() {
                        // Called when fullscreen content is shown.

                        ((Global) getApplication()).dismissLoadingDialog();

                        Log.d("TAG", "The ad was shown.");
                    }
                });

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

        // When returning from TextActivity, if Global reports isShown, only that flag is cleared
        // and textMode stays true for the next resume. Otherwise any bytes Global holds are added
        // to stickerView and textMode is reset.
        if (textMode) {
            if (global.isShown()) {
                global.setShown(false);
            } else {
                stickerView.setLooked(false);
                imageBytes = global.getImageData();

                if (imageBytes != null) {
                    setBitmapFromBytes(imageBytes);
                }

                textMode = false;

            }
        }

        // Every tab background is reset on each resume, including the return from TextActivity.
        llBorder.setBackgroundColor(getResources().getColor(R.color.red_color));
        llSave.setBackgroundColor(getResources().getColor(R.color.red_color));
        llText.setBackgroundColor(getResources().getColor(R.color.red_color));
        llSticker.setBackgroundColor(getResources().getColor(R.color.red_color));
        llEffect.setBackgroundColor(getResources().getColor(R.color.red_color));
        llFrame.setBackgroundColor(getResources().getColor(R.color.red_color));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isPaused = true;
    }

    /**
     * decodeByteArray returns null when the bytes are not a decodable image, and that null is
     * passed on unchanged.
     */
    private void setBitmapFromBytes(byte[] imageData) {
        System.gc();
        decodedBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        stickerView.a(decodedBitmap);
    }

    /**
     * Builds a confirmation dialog that back presses and outside touches cannot dismiss. It has a
     * transparent window background and a native ad loaded through Global.
     */
    private void showExitDialog() {
        View alertLayout = LayoutInflater.from(GreetingEditActivity.this).inflate(R.layout.dialog_save, null);
        AlertDialog alerDialog = new AlertDialog.Builder(GreetingEditActivity.this).create();
        alerDialog.setView(alertLayout);
        alerDialog.setCancelable(false);
        alerDialog.setCanceledOnTouchOutside(false);
        alerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout nativeAdView = alertLayout.findViewById(R.id.native_ad_view);

        Global myApplication = ((Global) getApplication());

        myApplication.loadNativeAd(this, nativeAdView);

        TextView tvTitle = alertLayout.findViewById(R.id.tvTitle);
        TextView tvDesc = alertLayout.findViewById(R.id.tvDesc);
        TextView tvNo = alertLayout.findViewById(R.id.tvNo);
        TextView tvYes = alertLayout.findViewById(R.id.tvYes);

        tvTitle.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.message));

        tvDesc.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.cancel_message));

        tvNo.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.no));
        tvYes.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.yes));

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alerDialog.dismiss();
                // Yes leaves without saving; No only closes the dialog.
                finish();
            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alerDialog.dismiss();
            }
        });

        alerDialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Only the first result is checked. If the first permission is granted, nothing is
                // shown even when the others are denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.permissions_required))
                            .setMessage(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.denied_permission))
                            .setPositiveButton(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's system settings page in a new task so the
                                    // user can grant the permissions there.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            // case 101 falls through to this break, which has no further effect.
            default:
                break;
        }
    }

    /**
     * Turns touches on photoView into a matrix: one finger drags, and two fingers scale around
     * their midpoint and rotate around the view center.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        ImageView view = (ImageView) v;
        // The matrix passed to setImageMatrix only takes effect under the MATRIX scale type.
        view.setScaleType(ImageView.ScaleType.MATRIX);

        // Masking removes the pointer index bits, so a second finger reports plain
        // ACTION_POINTER_DOWN.
        int action = e.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                lastPoint.set(e.getX(), e.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = calcSpacing(e);
                savedMatrix.set(matrix);
                setMidPoint(midPoint, e);
                touchMode = 2;
                touchPoints = new float[4];
                touchPoints[0] = e.getX(0);
                touchPoints[1] = e.getX(1);
                touchPoints[2] = e.getY(0);
                touchPoints[3] = e.getY(1);
                startRotation = calcRotation(e);
                break;
            // Lifting either of two fingers stops all movement until the next ACTION_DOWN.
            // ACTION_UP has no case, so touchMode stays 1 after a drag until the next touch resets
            // it.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    matrix.set(savedMatrix);
                    // The offset is measured from where the finger first touched, so a drag of 40
                    // pixels right moves the photo 40 pixels from savedMatrix.
                    matrix.postTranslate(e.getX() - lastPoint.x, e.getY() - lastPoint.y);
                } else if (touchMode == 2) {
                    if (e.getPointerCount() == 2) {
                        float newDistance = calcSpacing(e);
                        matrix.set(savedMatrix);
                        // Below 10 pixels of spacing only the rotation is applied. Otherwise
                        // spacing 150 against oldDistance 100 scales by 1.5 around midPoint.
                        if (newDistance > 10f) {
                            float scale = newDistance / oldDistance;
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                        if (touchPoints != null) {
                            currentRotation = calcRotation(e);
                            float deltaAngle = currentRotation - startRotation;
                            // Rotates about the view's center; with a measured width of 1081,
                            // integer division gives 540.
                            matrix.postRotate(deltaAngle, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                        }
                    }
                }
                break;
        }
        // Applied after every event. Returning true keeps the gesture's later events coming to
        // this listener.
        view.setImageMatrix(matrix);
        return true;
    }

    /**
     * Loads the sticker image from its URL with Glide and adds the bitmap to stickerView when it
     * is ready; stickerBitmap keeps the last one loaded.
     */
    private void addStickerFromUrl(String url) {

        Glide.with(GreetingEditActivity.this)
                .asBitmap()
                .load(url)

                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                        Log.e("TAG", "===========onResourceReady============" + bitmap);
                        stickerBitmap = bitmap;

                        stickerView.a(stickerBitmap);
                        stickerView.setLooked(false);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Creates a new full-screen dialog on every call and replaces stickerDialog. The recycler and
     * spinner fields are bound to its views before loadStickerCategories writes to them.
     */
    private void showStickerDialog() {
        stickerDialog = new Dialog(GreetingEditActivity.this, R.style.FullScreenDialog);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        WindowManager.LayoutParams lp = stickerDialog.getWindow().getAttributes();
        // Sets the window to fill the screen; the attributes read just before are then set back on
        // it.
        stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.getWindow().setAttributes(lp);

        ImageView ivClose = stickerDialog.findViewById(R.id.ivBack);
        categoryRecycler = stickerDialog.findViewById(R.id.rvStickerCategories);
        stickerRecycler = stickerDialog.findViewById(R.id.rvSticker);
        stickerProgress = stickerDialog.findViewById(R.id.dialog_progress_circular);

        // Categories load first. Binding the first category row then loads its stickers.
        loadStickerCategories();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();
    }

}
