/*
 * Lets the user place one photo inside a chosen frame and decorate it with filters, borders,
 * stickers and text, then save the composed result. onCreate binds the views, loads the frame
 * overlay named by the "image" extra and wires each bottom tab to its action. A picked photo
 * reaches loadImage through onActivityResult; loadImage decodes a downsampled bitmap and gives it
 * to the FilterManager singleton. Filters return through onBitmapChanged, stickers come from a
 * Volley-fed dialog, and text comes back through Global in onResume. Saving copies
 * photoContainer's drawing cache to a file on a background task, then opens FullScreenActivity and
 * offers an interstitial ad.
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

import app.frames.FilterAdapter;
import app.frames.FrameItemDetail;
import app.frames.FrameItemRecord;
import app.frames.ImageSaver;
import app.frames.LocaleHelper;

import java.io.File;
import java.io.IOException;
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

import r5.f_2;

public class SingleFrameEdit extends AppCompatActivity implements FilterListener, View.OnTouchListener {
    /**
     * Requested on API 33 and above. The picker buttons check only the first entry before opening,
     * but they request the whole array.
     */
    public static String[] mediaPermissions = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA
    };
    /**
     * Used below API 33. The picker buttons check the first two entries (read and write storage),
     * while onCreate checks all three, camera included.
     */
    String[] legacyPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * Receives the frame picture that Glide loads from imagePath, once in onCreate and again
     * whenever SingleFrames returns a new path.
     */
    private ImageView frameOverlay;

    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty array skips the loop, so the result is true.
     */
    public static boolean hasPermissions(@Nullable Context context, String... permissions) {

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
     * Starts as the "image" intent extra, the frame that Glide shows in frameOverlay. A
     * FRAME_IMAGE_REQUEST_CODE result replaces it.
     */
    private String imagePath;
    private ProgressBar loadingProgress;
    private LinearLayout addPhotoLayout;
    String appName;
    /**
     * Gesture state read by ACTION_MOVE in onTouch. ACTION_DOWN sets MODE_DRAG, a second finger
     * sets MODE_ZOOM, and lifting a non-final finger sets NONE.
     */
    int touchMode = NONE;
    /**
     * Written on the background thread in saveImage and read in onPostExecute, where null means
     * the save failed.
     */
    String savedImagePath;
    ImageView photoImage;
    /**
     * Holds the bitmap that setStickerBitmap decodes from the bytes TextActivity leaves in Global.
     */
    Bitmap decodedBitmap;
    private static final int NONE = 0;
    /**
     * Public and static, so it still refers to the last bitmap decoded by loadImage after this
     * activity is gone.
     */
    public static Bitmap sharedBitmap;
    private ArrayList<Uri> selectedPhotos = new ArrayList<>();
    private ImageView emptyBorderButton;
    /**
     * finishIfExiting finishes only when this is 2. Every path shown sets it to 2 just before
     * calling that method.
     */
    int exitState = 0;
    /**
     * Cleared in onCreate and onResume, set in onPause, onStop and onDestroy.
     */
    boolean paused;

    /**
     * Set to true the first time the effect tab is pressed and never cleared in this class.
     */
    Boolean effectEnabled = false;

    /**
     * Filled when a second finger goes down. Once it is non-null it stays non-null, and from then
     * on every two-finger move also rotates the image.
     */
    float[] pointerCoords = null;
    /**
     * Angle in degrees of the current two-finger line, from getRotationAngle.
     */
    float currentAngle = 0;
    /**
     * Angle in degrees of the two-finger line when the second finger went down. The rotation
     * applied is currentAngle minus this value.
     */
    float initialAngle = 0;


    /**
     * Assigned in loadImage after the decoded bitmap is handed to FilterManager. setInitialBitmap
     * and restoreState read it, so they must run after that assignment.
     */
    private FilterManager imageEditor;
    /**
     * The layout whose drawing cache captureView copies. The saved file therefore shows whatever
     * this layout draws, which includes the photo, the frame and the sticker layer.
     */
    FrameLayout photoContainer;
    /**
     * Shared by every permission request in this class. onRequestPermissionsResult inspects only
     * the first grant result for it.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;
    private StickerView stickerView;
    private RelativeLayout optionsLayout;
    /**
     * Border drawn over the photo. BorderFrameAdapter taps set it, and emptyBorderButton clears it
     * with resource id 0.
     */
    ImageView frameImage;
    AppCompatActivity activityRef;
    Bitmap selectedStickerBitmap;
    private LinearLayout stickerLayout;
    /**
     * Filled from the display metrics near the end of onCreate, together with screenHeight.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * The "position" intent extra, or 0 when the extra is absent.
     */
    int initialPosition;
    /**
     * Pinch centre in view coordinates, set on the second finger down and used as the scale pivot.
     */
    android.graphics.PointF midPoint = new android.graphics.PointF();
    /**
     * The matrix actually applied to mainImage. Each move event rebuilds it from savedMatrix, so
     * the change for one gesture is computed from its start and does not pile up event by event.
     */
    Matrix currentMatrix = new Matrix();
    /**
     * Snapshot of currentMatrix taken at ACTION_DOWN and at ACTION_POINTER_DOWN.
     */
    Matrix savedMatrix = new Matrix();
    /**
     * Set only after a successful save. Once it is true, back and toolbar-up finish the activity
     * without the exit dialog.
     */
    Boolean imageSaved = false;
    TextView addPhotoText;

    ImageView pictureButton;
    ImageView frameButton;
    ImageView effectButton;
    ImageView stickerButton;
    ImageView textButton;
    ImageView saveButton;

    /**
     * Request code for SingleFrames. Its result carries the new frame path in the "image" extra.
     */
    private static final int FRAME_IMAGE_REQUEST_CODE = 111;

    /**
     * Last byte array read from Global in onResume. It is decoded only when it is non-null.
     */
    byte[] savedBytes;


    ImageView mainImage;
    int alphaMax = 255;

    /**
     * Preferences file "myprefadmob", opened in onCreate.
     */
    SharedPreferences prefs;

    private LinearLayout effectLayout;

    private LinearLayout saveLayout;

    private LinearLayout frameLayout;

    private LinearLayout borderLayout;

    private LinearLayout textLayout;

    /**
     * Horizontal list of border thumbnails, filled by setupFrameGallery.
     */
    RecyclerView frameGalleryList;

    /**
     * Bound to the spinner inside the sticker dialog by showStickerDialog. loadStickers and
     * loadStickerCategories need it bound first.
     */
    private ProgressBar stickerProgress;


    /**
     * Set on ACTION_DOWN. A move then translates the image by the finger's offset from startPoint.
     */
    private static final int MODE_DRAG = 1;
    /**
     * Set on the second finger down. A move then scales, and possibly rotates, the image while
     * exactly two pointers are present.
     */
    private static final int MODE_ZOOM = 2;
    private static final int MODE_ROTATE = 3;
    /**
     * Set only by the multi-picker result (532) and the gallery result (2). Save and the effect
     * tab need it non-null; the camera result (1) does not update it.
     */
    private Uri selectedUri;

    /**
     * Finger distance at the second finger down. Starting at 1 keeps the scale ratio finite before
     * any pinch has occurred.
     */
    float initialSpread = 1;
    /**
     * Kept across recreation by onSaveInstanceState and onRestoreInstanceState. The camera result
     * (1) decodes from it, and the picker and gallery results overwrite it.
     */
    Uri cameraImageUri;
    private LinearLayout addImageLayout;

    /**
     * Both are bound to the newest sticker dialog's views each time showStickerDialog runs.
     */
    private RecyclerView categoryList, stickerList;


    /**
     * Cleared when each category request starts, so opening the dialog again does not duplicate
     * entries.
     */
    private ArrayList<FrameItemRecord> stickerCategories = new ArrayList<>();
    /**
     * The same list object is handed to StickerAdapter, so clearing or filling it here changes
     * that adapter's data directly.
     */
    ArrayList<FrameItemDetail> stickers = new ArrayList<>();
    Context appContext;
    /**
     * Set when TextActivity is launched. onResume uses it to decide whether to pull the rendered
     * text bytes from Global.
     */
    boolean textEditing = false;
    /**
     * Replaced by every showStickerDialog call. StickerAdapter dismisses whichever instance is
     * current when a sticker is tapped.
     */
    private Dialog stickerDialog;

    Global appGlobal;
    /**
     * Its item positions index StickerRepository.items directly through applyFilter.
     */
    Gallery filterGallery;
    private int filterIndex;

    /**
     * Null whenever no ad is ready. showInterstitialAd starts a new load instead of showing
     * anything in that case.
     */
    private InterstitialAd interstitialAd;
    File saveDirectory;

    /**
     * Passes the tapped gallery position straight to applyFilter.
     */
    private AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            applyFilter(position);
        }
    };


    /**
     * FilterManager callback after a filter runs. Only the processed bitmap is shown;
     * originalBitmap is not displayed.
     */
    @Override
    public void onBitmapChanged(Bitmap processedBitmap, Bitmap originalBitmap) {
        new StringBuilder().append("==========onBitmapChanged============").append(processedBitmap);
        mainImage.setImageBitmap(processedBitmap);
        mainImage.invalidate();
    }

    /**
     * Empty body, so the call from restoreState changes nothing.
     */
    @Override
    public void onFilterReset() {

    }

    /**
     * No bounds check. A position outside StickerRepository.items throws
     * IndexOutOfBoundsException.
     */
    private StickerData getFilter(int position) {
        return StickerRepository.items.get(position);
    }

    /**
     * stickers is cleared when a status-1 answer arrives, so the grid shows that answer alone. A
     * status other than 1 only hides the spinner. A missing key or bad JSON ends in a generic toast, and
     * any entries already added stay in the list.
     */
    private void loadStickers(final int cat_id) {

        // Every exit path below hides this spinner again: success, non-1 status, either catch and
        // the error listener.
        stickerProgress.setVisibility(View.VISIBLE);

        // A fresh queue is built per call and stopped in whichever callback fires, so each call
        // owns exactly one queue.
        RequestQueue requestQueue = Volley.newRequestQueue(SingleFrameEdit.this);


        // The category id from StickerCategoryAdapter is appended as the stickers_cat_id query
        // value.
        String url = "https://frames-api.example/public/api/app_sticker_add/?stickers_cat_id=" + cat_id;


        new StringBuilder().append("====sticker_size===").append(stickers.size());

        new StringBuilder().append(" ========url============ ").append(url.replace(" ", "%20"));
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();

                new StringBuilder().append("=======response=======").append(response.trim());

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    new StringBuilder().append("=======jsonObject=======").append(jsonObject);

                    try {
                        int status = jsonObject.getInt("status");

                        // Only status 1 replaces the grid. Any other value leaves the previous
                        // grid and list in place.
                        if (status == 1) {

                            stickerProgress.setVisibility(View.GONE);


                            JSONArray inArray = jsonObject.getJSONArray("result");

                            new StringBuilder().append("=======inArray===========").append(inArray);

                            stickers.clear();
                            for (int i = 0; i < inArray.length(); i++) {
                                JSONObject getObj = inArray.getJSONObject(i);

                                FrameItemDetail frameItemDetail = new FrameItemDetail();
                                // Each entry's id goes into type, its image URL into path and its
                                // title into title. A missing key throws and ends in the inner
                                // catch.
                                frameItemDetail.type = getObj.getInt("id");
                                frameItemDetail.path = getObj.getString("image");

                                frameItemDetail.title = getObj.getString("title");
                                stickers.add(frameItemDetail);

                                new StringBuilder().append("====sticker_size===").append(stickers.size());


                            }

                            // A new three-column grid manager and a new adapter are attached for
                            // each successful answer.
                            stickerList.setHasFixedSize(true);
                            stickerList.setLayoutManager(new GridLayoutManager(SingleFrameEdit.this, 3));
                            RecyclerView.Adapter adapter = new StickerAdapter(SingleFrameEdit.this, stickers);
                            stickerList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            new StringBuilder().append("====sticker_size===").append(stickers.size());
                        } else {

                            stickerProgress.setVisibility(View.GONE);

                        }
                    } catch (Exception ex) {
                        stickerProgress.setVisibility(View.GONE);
                        Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }

                } catch (Exception jex) {
                    stickerProgress.setVisibility(View.GONE);
                    Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    jex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                stickerProgress.setVisibility(View.GONE);
                new StringBuilder().append("error => ").append(error.toString());
            }
        });

        // Waits up to 50000 ms. retry rethrows the error, so Volley gives up on the first failure
        // and calls the error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

        });

        requestQueue.add(stringRequest);
        // The cache is cleared after the request is queued.
        requestQueue.getCache().clear();
    }

    /**
     * Fills the horizontal category strip inside the sticker dialog. Binding the selected row,
     * index 0 at first, calls loadStickers, so the first category's stickers load as soon as the
     * strip is bound.
     */
    private void loadStickerCategories() {
        stickerProgress.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = Volley.newRequestQueue(SingleFrameEdit.this);
        String url = "https://frames-api.example/public/api/app_stickers_categories";


        // Cleared before the request is sent, so a failed request leaves the strip's list empty
        // rather than stale.
        stickerCategories.clear();


        new StringBuilder().append(" ========url============ ").append(url.replace(" ", "%20"));
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();

                new StringBuilder().append("=======response=======").append(response.trim());

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    new StringBuilder().append("=======jsonObject=======").append(jsonObject);

                    try {
                        int status = jsonObject.getInt("status");

                        if (status == 1) {

                            stickerProgress.setVisibility(View.GONE);


                            JSONArray inArray = jsonObject.getJSONArray("result");

                            new StringBuilder().append("=======inArray===========").append(inArray);

                            // Each category keeps its numeric id in type. StickerCategoryAdapter
                            // passes that value to loadStickers as the category id.
                            for (int i = 0; i < inArray.length(); i++) {
                                JSONObject getObj = inArray.getJSONObject(i);

                                FrameItemRecord frameItemRecord = new FrameItemRecord();
                                frameItemRecord.type = getObj.getInt("id");
                                frameItemRecord.title = getObj.getString("title");

                                frameItemRecord.path = getObj.getString("image");

                                stickerCategories.add(frameItemRecord);


                            }

                            categoryList.setHasFixedSize(true);
                            categoryList.setLayoutManager(new LinearLayoutManager(SingleFrameEdit.this, RecyclerView.HORIZONTAL, false));
                            RecyclerView.Adapter adapter = new StickerCategoryAdapter(SingleFrameEdit.this, stickerCategories);
                            categoryList.setAdapter(adapter);

                            adapter.notifyDataSetChanged();
                        } else {

                            stickerProgress.setVisibility(View.GONE);

                        }
                    } catch (Exception ex) {
                        stickerProgress.setVisibility(View.GONE);
                        Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }

                } catch (Exception jex) {
                    stickerProgress.setVisibility(View.GONE);
                    Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    jex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                stickerProgress.setVisibility(View.GONE);
                new StringBuilder().append("error => ").append(error.toString());
            }
        }) {

            // Adds a form Content-Type header to the GET request. getParams below returns an empty
            // map.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };

        // Same 50000 ms timeout and same rethrow-on-failure policy as the sticker request.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

        });

        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Binds photoImage to R.id.image, the same view that onCreate later assigns to mainImage.
     */
    private void bindMainImage() {
        photoImage = findViewById(R.id.image);
    }

    /**
     * When getLastNonConfigurationInstance returns null, the original bitmap from FilterManager is
     * shown. Any other object is handed to restoreState, which casts it to a Bundle.
     */
    private void setInitialBitmap() {
        Object state = getLastNonConfigurationInstance();
        if (state == null) {
            mainImage.setImageBitmap(imageEditor.getOriginalBitmap());

        } else {
            restoreState(state);
        }
    }

    /**
     * Copies the view's drawing cache and then draws the view onto that copy. The view needs its
     * drawing cache enabled and built, which onCreate does for photoContainer.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Averages the first two pointers. For pointers at (100,200) and (300,400) the midpoint is
     * (200,300).
     */
    private void computeMidPoint(android.graphics.PointF midPoint, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        midPoint.set(x / 2, y / 2);
    }

    private void finishIfExiting() {
        if (exitState == 2) {
            finish();
        }
    }


    /**
     * Reads BITMAP (1 selects the filtered bitmap, anything else the original),
     * SELECTED_FILTER_POSITION for the gallery, and IS_RUNNING. When IS_RUNNING is true, this
     * activity is re-registered as the FilterManager listener.
     */
    private void restoreState(Object state) {
        Bundle bundle = (Bundle) state;
        int id = bundle.getInt("BITMAP");
        boolean isProcessRunning = bundle.getBoolean("IS_RUNNING");
        int pos = bundle.getInt("SELECTED_FILTER_POSITION");

        mainImage.setImageBitmap(id == 1 ? imageEditor.getFilteredBitmap() : imageEditor.getOriginalBitmap());
        filterGallery.setSelection(pos);
        if (isProcessRunning) {
            onFilterReset();
            imageEditor.setListener(this);
        }
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, in the range -180 to 180.
     * Pointer 0 at (200,100) with pointer 1 at (100,100) gives 0; pointer 0 at (100,200) gives 90.
     */
    private float getRotationAngle(MotionEvent rotateEvent) {
        double angle = Math.atan2(rotateEvent.getY(0) - rotateEvent.getY(1),
                rotateEvent.getX(0) - rotateEvent.getX(1));
        return (float) Math.toDegrees(angle);
    }


    /**
     * The position from filterGallery indexes StickerRepository.items directly, so the gallery
     * adapter and that list must match in order and length. The listener is set before applying so
     * that onBitmapChanged reaches this activity.
     */
    private void applyFilter(final int position) {
        // The filter is looked up before the listener is set, so a bad position throws before
        // FilterManager is touched.
        StickerData filter = getFilter(position);
        FilterManager imageEditor = FilterManager.getInstance();
        imageEditor.setListener(this);
        imageEditor.applyFilter(filter);
    }


    /**
     * The view is captured on the UI thread; onPreExecute shows the progress dialog before the
     * background write starts. onPostExecute dismisses it, marks imageSaved, opens FullScreenActivity with the
     * saved path and then offers an interstitial.
     */
    private void saveImage() {

        stickerView.p();
        // The capture happens on the UI thread before the task starts, so the background step only
        // writes an already composed bitmap.
        final Bitmap bitmap = captureView(photoContainer);
        new AsyncTask<Void, Void, Void>() {
            // Assigned in onPreExecute, which AsyncTask runs before doInBackground, so it is
            // non-null by the time onPostExecute runs.
            ProgressDialog progressDialog = null;

            @SuppressLint("StaticFieldLeak")
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    appName = getString(R.string.app_name);

                    // The file name is "camerafile" followed by the time formatted with the
                    // pattern yyyyMMdd_HHmmss.
                    String timeStamp = "camerafile" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString();

                    if (appName != null && appName.isEmpty()) {
                        savedImagePath = ImageSaver.save(SingleFrameEdit.this, bitmap, timeStamp, "Christmas Single Frame");
                    } else {
                        savedImagePath = ImageSaver.save(SingleFrameEdit.this, bitmap, timeStamp, "Christmas Single Frame");
                    }
                } catch (Exception e) {
                    new StringBuilder().append("==============exception==========").append(e);
                    e.printStackTrace();
                    savedImagePath = null;
                    // On any exception the path is set to null, so onPostExecute shows the error
                    // toast. finish() is requested here as well.
                    finish();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                new StringBuilder().append("========onPostExecute===================").append(result);
                // A failed save only dismisses the dialog and shows the toast; imageSaved stays
                // false.
                if (savedImagePath == null) {
                    progressDialog.dismiss();
                    Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                imageSaved = true;
                progressDialog.dismiss();

                Toast.makeText(SingleFrameEdit.this, new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.image_saved), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SingleFrameEdit.this, FullScreenActivity.class);
                // FullScreenActivity receives the saved file path as "image" and the constant "1"
                // as "key".
                intent.putExtra("image", savedImagePath);
                intent.putExtra("key", "1");
                startActivity(intent);
                // The ad is offered after FullScreenActivity has been started. When no ad is
                // loaded, this call only starts a new load.
                showInterstitialAd(SingleFrameEdit.this);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(SingleFrameEdit.this, new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.loading), new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.saving_image));
            }
        }.execute();


    }

    /**
     * Modal confirmation dialog that cannot be cancelled by back or an outside touch. Only Yes
     * finishes the activity; No just closes the dialog.
     */
    private void showExitDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_save, null);

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Global loads a native ad into this placeholder inside the dialog.
        FrameLayout adPlaceholder = dialogView.findViewById(R.id.native_ad_view);
        ((Global) this.getApplication()).loadNativeAd(this, adPlaceholder);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvDesc = dialogView.findViewById(R.id.tvDesc);
        TextView tvNo = dialogView.findViewById(R.id.tvNo);
        TextView tvYes = dialogView.findViewById(R.id.tvYes);

        tvTitle.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.message));
        tvDesc.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.cancel_message));
        tvNo.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.no));
        tvYes.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.yes));

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a new full-screen dialog on each call and rebinds categoryList, stickerList and
     * stickerProgress to its views. The category load starts only after that binding, because it
     * uses stickerProgress.
     */
    private void showStickerDialog() {
        stickerDialog = new Dialog(SingleFrameEdit.this, R.style.FullScreenDialog);

        stickerDialog.setContentView(R.layout.dialog_sticker);

        WindowManager.LayoutParams lp = stickerDialog.getWindow().getAttributes();
        // The dialog window is sized to fill the screen in both directions.
        stickerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        stickerDialog.getWindow().setAttributes(lp);


        ImageView back_icon = stickerDialog.findViewById(R.id.ivBack);
        categoryList = stickerDialog.findViewById(R.id.rvStickerCategories);
        stickerList = stickerDialog.findViewById(R.id.rvSticker);
        stickerProgress = stickerDialog.findViewById(R.id.dialog_progress_circular);

        loadStickerCategories();

        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerDialog.dismiss();


            }
        });

        stickerDialog.show();
    }

    /**
     * Decodes the bytes into decodedBitmap and passes the result to stickerView. Bytes that do not
     * decode as an image give a null bitmap.
     */
    private void setStickerBitmap(byte[] data) {
        System.gc();
        decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        stickerView.a(decodedBitmap);
    }

    /**
     * Euclidean distance between the first two pointers. Points (0,0) and (30,40) give 50.
     */
    private float getFingerDistance(MotionEvent rotateEvent) {
        float x = rotateEvent.getX(0) - rotateEvent.getX(1);
        float y = rotateEvent.getY(0) - rotateEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Glide delivers the bitmap later, on the main thread. StickerAdapter dismisses the dialog
     * right after calling this, so the sticker appears once loading finishes.
     */
    private void loadStickerImage(String path) {
        Glide.with(SingleFrameEdit.this).asBitmap()
                .load(path)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        new StringBuilder().append("===========onResourceReady============").append(bitmap);
                        // The bitmap is kept in selectedStickerBitmap before it is passed to
                        // stickerView.
                        selectedStickerBitmap = bitmap;
                        stickerView.a(selectedStickerBitmap);
                        stickerView.setLooked(false);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });

    }

    /**
     * Shows drawable resource ids as thumbnails. A tap loads the same resource again through Glide
     * and puts it in frameImage.
     */
    public class BorderFrameAdapter extends RecyclerView.Adapter<BorderFrameAdapter.BorderViewHolder> {
        ArrayList<Integer> border_images = new ArrayList<>();
        Context context;


        public class BorderViewHolder extends RecyclerView.ViewHolder {
            private ImageView border_image;


            public BorderViewHolder(View itemView) {
                super(itemView);


                border_image = itemView.findViewById(R.id.iv_border);

            }
        }

        @Override
        public int getItemCount() {
            return this.border_images.size();
        }

        @Override
        public BorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BorderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border_frame, parent, false));
        }

        public BorderFrameAdapter(Context context, ArrayList<Integer> border_images) {

            this.border_images = border_images;
            this.context = context;


        }

        @Override
        public void onBindViewHolder(final BorderViewHolder holder, final int position) {
            // The thumbnail is loaded asynchronously into a custom target, so a recycled holder
            // can briefly show its previous bitmap.
            Glide.with(SingleFrameEdit.this)
                    .asBitmap()
                    .load(border_images.get(position))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            holder.border_image.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });


            // The listener captures the position from bind time. That is valid because
            // setupFrameGallery's list never changes after the adapter is created.
            holder.border_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Glide.with(SingleFrameEdit.this)
                            .asBitmap()
                            .load(border_images.get(position))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    frameImage.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });

                }
            });

        }


    }


    /**
     * Grid of stickers for one category. It works on the activity's stickers list by reference,
     * not on a copy.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        private ArrayList<FrameItemDetail> stickerItems;
        Context context;

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;

            public StickerViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.ivIcon);

            }
        }

        @Override
        public int getItemCount() {
            return this.stickerItems.size();
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
        }

        public StickerAdapter(Context context, ArrayList<FrameItemDetail> stickerItems) {
            this.stickerItems = stickerItems;
            this.context = context;

        }

        @Override
        public void onBindViewHolder(final StickerViewHolder holder, final int position) {
            final FrameItemDetail mData = stickerItems.get(position);

            // Loads the thumbnail from the same path that a tap later passes to loadStickerImage.
            Glide.with(context).load(mData.path).into(holder.iconView);


            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The full sticker is requested before the dialog is dismissed. The Glide
                    // callback then adds it through the activity's stickerView.
                    loadStickerImage(mData.path);

                    stickerDialog.dismiss();

                }


            });
        }


    }

    /**
     * Category strip with one selected row, index 0 at first. Binding the selected row sends a
     * sticker request, so every rebind of that row sends a new one, including after
     * notifyDataSetChanged or when the row scrolls back into view.
     */
    public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryViewHolder> {
        int selectedIndex = 0;
        private ArrayList<FrameItemRecord> records;
        Context context;

        public class StickerCategoryViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView titleView;

            private LinearLayout container;
            private View selectedIndicator;

            public StickerCategoryViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.ivIcon);
                titleView = itemView.findViewById(R.id.tvTitle);

                container = itemView.findViewById(R.id.llMain);
                selectedIndicator = itemView.findViewById(R.id.view);
            }
        }

        @Override
        public int getItemCount() {
            return this.records.size();
        }

        @Override
        public StickerCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerCategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_cat, parent, false));
        }

        public StickerCategoryAdapter(Context context, ArrayList<FrameItemRecord> records) {
            this.records = records;
            this.context = context;

        }

        @Override
        public void onBindViewHolder(final StickerCategoryViewHolder holder, final int position) {
            final FrameItemRecord mData = records.get(position);

            Glide.with(context).load(mData.path).into(holder.iconView);

            holder.titleView.setText(mData.title);


            // Only the selected row shows the indicator and triggers loadStickers. All other rows
            // hide the indicator.
            if (selectedIndex == position) {
                loadStickers(mData.type);
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIndicator.setVisibility(View.GONE);

            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping a row records its position and rebinds every row, which moves the
                    // indicator and loads that category's stickers.
                    selectedIndex = position;
                    notifyDataSetChanged();

                }


            });
        }


    }


    /**
     * Fills the border strip with seven drawable ids, shown in insertion order.
     */
    private void setupFrameGallery() {
        ArrayList<Integer> paths = new ArrayList<>();
        paths.add(R.drawable.b1);
        paths.add(R.drawable.b2);
        paths.add(R.drawable.b3);
        paths.add(R.drawable.b4);
        paths.add(R.drawable.b6);
        paths.add(R.drawable.b7);
        paths.add(R.drawable.b8);



        BorderFrameAdapter borderFrameAdapter = new BorderFrameAdapter(this, paths);
        frameGalleryList.setHasFixedSize(true);
        frameGalleryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        frameGalleryList.setAdapter(borderFrameAdapter);
    }

    /**
     * Drag, pinch-zoom and rotate for mainImage. Each move event resets currentMatrix from
     * savedMatrix and then applies the whole change since the gesture began.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // MATRIX scale type is required for setImageMatrix to have any effect. It is set again on
        // every event.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        float scale;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(currentMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = MODE_DRAG;
                break;
            // Lifting one of several fingers stops the gesture. Moves then do nothing until the
            // next ACTION_DOWN, which occurs only after all fingers have been lifted.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The finger distance, matrix snapshot, midpoint and angle are all taken at the
                // same moment, so every later move is measured against this one state.
                initialSpread = getFingerDistance(event);
                savedMatrix.set(currentMatrix);

                computeMidPoint(midPoint, event);
                touchMode = MODE_ZOOM;


                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);

                initialAngle = getRotationAngle(event);

                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_DRAG) {
                    currentMatrix.set(savedMatrix);
                    // The translation is the finger's total offset since ACTION_DOWN. A drag from
                    // (100,100) to (160,130) moves the image 60 right and 30 down.
                    currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == MODE_ZOOM && event.getPointerCount() == 2) {
                    float endSpread = getFingerDistance(event);
                    currentMatrix.set(savedMatrix);
                    // Spreads of 10 px or less skip scaling, which avoids huge or collapsed ratios
                    // when the fingers nearly touch. Going from 100 px to 150 px scales by 1.5
                    // about midPoint.
                    if (endSpread > 10f) {
                        scale = (endSpread / initialSpread);
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

                    }
                    if (pointerCoords != null) {
                        currentAngle = getRotationAngle(event);
                        float angle = currentAngle - initialAngle;

                        // Rotation pivots on the view's centre, not on the finger midpoint. Going
                        // from an initial 30 degrees to 75 degrees rotates by 45.
                        currentMatrix.postRotate(angle, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                    }
                }
                break;
        }
        // Perform the transformation
        view.setImageMatrix(currentMatrix);
        return true; // indicate event was handled
    }


    /**
     * Position of the first finger at ACTION_DOWN, the origin for drag offsets.
     */
    PointF startPoint = new android.graphics.PointF();


    /**
     * At most one ad is held in interstitialAd. Callbacks b and onAdFailedToShowFullScreenContent
     * both clear the field and start a new load, and e only dismisses the loading dialog that
     * showInterstitialAd put up.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from the inter_id string resource.
        InterstitialAd.load(SingleFrameEdit.this, getString(R.string.inter_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void b() {
                        interstitialAd = null;
                        loadInterstitialAd();

                    }


                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        ((Global) SingleFrameEdit.this.getApplication()).dismissLoadingDialog();

                        loadInterstitialAd();

                    }
                    @Override
                    public void d() {
                    }
                    @Override
                    public void e() {
                        ((Global) SingleFrameEdit.this.getApplication()).dismissLoadingDialog();
                    }

                    @Override
                    public void a() {
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadAdError.toString();
                // A failed load only clears the field. The next showInterstitialAd call starts a
                // new load.
                interstitialAd = null;
            }
        });
    }
    /**
     * Builds the Pictures/<app name>/Single Frame path under external storage. The result of
     * mkdirs is not checked.
     */
    public void createSaveDirectory() {
        saveDirectory =
                new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + getResources().getString(R.string.app_name) + File.separator + "Single Frame");
        saveDirectory.mkdirs();
    }
    /**
     * Decodes the photo at a size close to the screen, hands it to FilterManager and shows it.
     * onCreate and the effect tab call this with selectedUri, which can still be null; every
     * exception is only printed and leaves the view as it was.
     */
    public void loadImage(Uri uri) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int windowWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = this.getContentResolver().openAssetFileDescriptor(uri, "r");

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, filling outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);

            int width = options.outWidth;
            int height = options.outHeight;

            new StringBuilder().append("============1=====width========").append(width);
            new StringBuilder().append("============1====height=========").append(height);


            int sampleSize = 1;
            // Downsampling applies only when the photo has more pixels than the screen, using the
            // longer side. A 4000x3000 photo on a 1080x2340 screen gives round(4000/1080) = 4; a
            // 3000x4000 photo gives round(4000/2340) = 2.
            if (width * height > windowWidth * windowHeight) {
                sampleSize =
                        width > height ? Math.round((float) width / (float) windowWidth) : Math.round((float) height /
                                (float) windowHeight);
            }
            options.inSampleSize = sampleSize;

            options.inJustDecodeBounds = false;

            // The second decode uses the computed inSampleSize. BitmapFactory treats that value as
            // a power of two, rounding down when needed.
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            sharedBitmap = bitmap;


            // FilterManager must hold the new bitmap before setInitialBitmap runs, because that
            // method reads getOriginalBitmap from it.
            FilterManager.getInstance().setBitmap(bitmap);
            imageEditor = FilterManager.getInstance();

            setInitialBitmap();

            // The decoded bitmap is set again directly, so mainImage ends up showing it whichever
            // branch setInitialBitmap took.
            mainImage.setImageBitmap(bitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The descriptor is closed on both success and failure. A close error is printed and
            // ignored.
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Shows the ready ad, or starts loading one when none is held, in which case this call shows
     * nothing.
     */
    public void showInterstitialAd(Activity activity) {
        if (interstitialAd != null) {
            Global application = (Global) getApplication();
            // The loading dialog shown here is dismissed by onAdFailedToShowFullScreenContent or e.
            application.showLoadingDialog(activity);
            interstitialAd.show(activity);
        } else {
            loadInterstitialAd();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped here, so the inner checks against RESULT_OK always pass.
        if (resultCode != RESULT_OK) {
            return;
        }
        new StringBuilder().append("=========requestCode==========").append(requestCode);
        // Result from SingleFrames: the new frame path replaces imagePath and is loaded into
        // frameOverlay with the spinner showing.
        if (requestCode == FRAME_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                this.loadingProgress.setVisibility(View.VISIBLE);
                this.imagePath = data.getStringExtra("image");

                // Load image
                Glide.with(this)
                        .load(this.imagePath)

                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Glide failure and success both hide the spinner. Returning false
                                // lets Glide carry on with its normal handling.
                                loadingProgress.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                loadingProgress.setVisibility(View.GONE);

                                return false;
                            }
                        })

                        .into(frameOverlay);

            }

        } else {
            Uri uri;
            // Result from the multi-photo picker. Each picked content URI is resolved to a file
            // path through its DATA column and turned into a file URI.
            if (requestCode == 532) {
                if (resultCode == RESULT_OK) {
                    this.selectedPhotos.clear();
                    ArrayList pickedUris = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                    this.selectedPhotos.addAll(pickedUris);
                    if (this.selectedPhotos.size() != 0) {
                        // Every selected photo is decoded in turn through loadImage, so with
                        // several selections the last one stays on screen and in selectedUri.
                        for (int i = 0; i < this.selectedPhotos.size(); i++) {
                            String[] projection = {MediaStore.MediaColumns.DATA};
                            Cursor cursor = getContentResolver().query(this.selectedPhotos.get(i), projection, null, null, null);
                            cursor.moveToFirst();
                            String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                            cursor.close();
                            this.cameraImageUri = Uri.fromFile(new File(imagePath));
                            this.selectedUri = this.cameraImageUri;


                            addPhotoLayout.setVisibility(View.GONE);

                            loadImage(this.cameraImageUri);
                        }
                    }
                }
            } else {

                // Camera result: decodes from the cameraImageUri that was stored earlier and does
                // not update selectedUri.
                if (requestCode == 1) {
                    mainImage.setImageURI(null);
                    uri = cameraImageUri;

                    loadImage(uri);
                }
                // Gallery result: the returned URI becomes cameraImageUri and selectedUri and is
                // decoded.
                if (requestCode == 2) {
                    Uri galleryImageUri = data.getData();

                    cameraImageUri = galleryImageUri;
                    uri = galleryImageUri;
                    this.selectedUri = uri;
                    loadImage(uri);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // First back press with a gallery open closes the galleries and the empty-border button.
        // Otherwise a saved image finishes at once, and an unsaved one asks through
        // showExitDialog.
        if (this.frameGalleryList.getVisibility() == View.VISIBLE || this.filterGallery.getVisibility() == View.VISIBLE) {

            this.filterGallery.setVisibility(View.GONE);
            this.frameGalleryList.setVisibility(View.GONE);
            this.emptyBorderButton.setVisibility(View.GONE);
                this.addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                this.borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                this.saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                this.textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                this.stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                this.effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                this.frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        }
        else if  ( imageSaved){
            exitState = 2;
            finishIfExiting();
        }

        else if (mainImage == null) {
            Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
            return;
        }else {
            showExitDialog();

        }
    }

    @SuppressLint({"MissingInflatedId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A 32-bit window format and dithering are requested before the layout is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.activity_single_frame_edit);
        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);

        paused = false;
        activityRef = this;

        // Starts loading an interstitial early so one may be ready by the first save.
        loadInterstitialAd();
        // Creates the Single Frame folder under external Pictures at startup.
        createSaveDirectory();


        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Mirrors the last branches of onBackPressed but does not close an open gallery first.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if  ( imageSaved){
                    exitState = 2;
                    finishIfExiting();
                }

                else if (mainImage == null) {
                    Toast.makeText(SingleFrameEdit.this, "Failed to load image!", Toast.LENGTH_LONG).show();
                    return;
                }else {
                    showExitDialog();

                }

            }
        });

        //Check the current API level

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // Asks for the permissions of the running API level at startup. The answer is handled
            // in onRequestPermissionsResult.
            if (!hasPermissions(SingleFrameEdit.this, mediaPermissions)) {

                ActivityCompat.requestPermissions(this, mediaPermissions, PERMISSION_REQUEST_CODE);

            }

        } else {

            if (!hasPermissions(SingleFrameEdit.this, legacyPermissions)) {

                ActivityCompat.requestPermissions(this, legacyPermissions, PERMISSION_REQUEST_CODE);

            }

        }

        LinearLayout adView = findViewById(R.id.adView);
        ((Global) this.getApplication()).loadBannerAd(this, adView);
         ImageView home_btn = findViewById(R.id.home);

        addPhotoText = findViewById(R.id.add_photo);
        addPhotoText.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.add_photo));
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home finishes the activity directly, without the exit dialog and whether or not
                // the image was saved.
                exitState = 2;
                finishIfExiting();
            }
        });

        addPhotoLayout = findViewById(R.id.llAdd);
        loadingProgress = findViewById(R.id.progress_circular);

        // The caller supplies "position" and "image". imagePath is the frame shown in
        // frameOverlay.
        initialPosition = getIntent().getIntExtra("position", 0);
        imagePath = getIntent().getStringExtra("image");

        appContext = getApplicationContext();
        appGlobal = ((Global) getApplication());

        // photoImage and mainImage end up bound to the same R.id.image view.
        bindMainImage();

        this.photoContainer = findViewById(R.id.framePhotoGallery);
        this.mainImage =  findViewById(R.id.image);
        this.frameImage =  findViewById(R.id.frameImage);
        stickerView =  findViewById(R.id.sticker_view);

        this.pictureButton = ( findViewById(R.id.button_square_picture));
        this.frameButton =  findViewById(R.id.button_square_frame);
        this.effectButton = ( findViewById(R.id.button_square_effect));
        this.stickerButton = ( findViewById(R.id.button_mirror_sticker));
        this.textButton = ( findViewById(R.id.button_square_text));
        this.saveButton = ( findViewById(R.id.button_square_save));

        this.addImageLayout = ( findViewById(R.id.llAddImage));
        this.effectLayout = ( findViewById(R.id.llEffect));
        this.textLayout = ( findViewById(R.id.llText));
        this.borderLayout = ( findViewById(R.id.llBorder));
        this.stickerLayout = ( findViewById(R.id.llSticker));
        this.frameLayout = ( findViewById(R.id.llFrame));
        this.saveLayout = ( findViewById(R.id.llSave));

        this.emptyBorderButton = ( findViewById(R.id.iv_empty_border));
        this.frameGalleryList =  findViewById(R.id.frameGallery);
        // Every tab gets the same colour here and in each click handler below, so tab backgrounds
        // stay identical.
        this.addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        this.borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        this.saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        this.textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        this.stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        this.effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        this.frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));

        this.frameOverlay= findViewById(R.id.ivFrame);
        optionsLayout = findViewById(R.id.options_frame);
        this.loadingProgress.setVisibility(View.GONE);


        // Shows the frame from the launch intent over the photo area. Both Glide outcomes hide the
        // spinner.
        Glide.with(this)
                .load(this.imagePath)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadingProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingProgress.setVisibility(View.GONE);

                        return false;
                    }
                })
                .into(frameOverlay);


        // Save requires a photo from the picker or gallery. An open gallery is closed first so it
        // is not part of the capture.
        this.saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));

                if (frameGalleryList.getVisibility() == View.VISIBLE || filterGallery.getVisibility() == View.VISIBLE) {

                    filterGallery.setVisibility(View.GONE);
                    frameGalleryList.setVisibility(View.GONE);
                    emptyBorderButton.setVisibility(View.GONE);
                    if (selectedUri != null) {
                        SingleFrameEdit.this.saveImage();
                    }else{
                        Toast.makeText(SingleFrameEdit.this, new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.please_select_image), Toast.LENGTH_SHORT).show();

                    }

                } else if (selectedUri != null) {
                    SingleFrameEdit.this.saveImage();
                }else{
                    Toast.makeText(SingleFrameEdit.this, new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.please_select_image), Toast.LENGTH_SHORT).show();

                }

            }
        });
        this.emptyBorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resource id 0 removes any border bitmap from frameImage.
                frameImage.setImageResource(0);
            }
        });

        // Opens SingleFrames for result code 111 to choose another frame. The result is handled in
        // onActivityResult.
        this.frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));

                filterGallery.setVisibility(View.GONE);
                frameGalleryList.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);

                textEditing = false;
                stickerView.setLooked(false);


                stickerView.p();

                Intent intent = new Intent(SingleFrameEdit.this,  SingleFrames.class);
                intent.putExtra("key", "1");
                startActivityForResult(intent, FRAME_IMAGE_REQUEST_CODE);

            }
        });

        // When the permission is missing, the request is sent and the handler returns, so the user
        // must tap again after granting it.
        addPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    // Check if the image storage permission is already available.

                    if (!hasPermissions(SingleFrameEdit.this, mediaPermissions[0])) {

                        // Image permission is not available.
                        // Send request for image storage
                        // permission.

                        ActivityCompat.requestPermissions(SingleFrameEdit.this, mediaPermissions, PERMISSION_REQUEST_CODE);

                        return;
                    }

                } else {

                    if (!hasPermissions(SingleFrameEdit.this, legacyPermissions[0], legacyPermissions[1])) {
                        // Image permission is not available.
                        // Send request for image storage
                        // permission.

                        ActivityCompat.requestPermissions(SingleFrameEdit.this, legacyPermissions, PERMISSION_REQUEST_CODE);

                        return;
                    }

                }
                filterGallery.setVisibility(View.GONE);
                frameGalleryList.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);
                textEditing = false;
                stickerView.setLooked(false);

                // The chain ends with request code 532, the code onActivityResult handles as the
                // picker result carrying SELECTED_PHOTOS.
                f_2.i()
                        .n(1)
                        .o(selectedPhotos)
                        .k(R.style.FilePickerTheme)
                        .l("Please select media")
                        .m(5)
                        .q(10)
                        .p(r5.g_2.FOLDER_SPAN, 3)
                        .p(r5.g_2.DETAIL_SPAN, 4)
                        .h(false)
                        .e(true)
                        .s(false)
                        .r(false)
                        .g(true)
                        .f(true)

                        .y(-1)
                        .j(SingleFrameEdit.this, 532);

                stickerView.p();
                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));

            }
        });
        // Same permission check and picker launch as addPhotoLayout, started from the bottom tab.
        this.addImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    // Check if the image storage permission is already available.

                    if (!hasPermissions(SingleFrameEdit.this, mediaPermissions[0])) {

                        // Image permission is not available.
                        // Send request for image storage
                        // permission.

                        ActivityCompat.requestPermissions(SingleFrameEdit.this, mediaPermissions, PERMISSION_REQUEST_CODE);

                        return;
                    }

                } else {

                    if (!hasPermissions(SingleFrameEdit.this, legacyPermissions[0], legacyPermissions[1])) {
                        // Image permission is not available.
                        // Send request for image storage
                        // permission.

                        ActivityCompat.requestPermissions(SingleFrameEdit.this, legacyPermissions, PERMISSION_REQUEST_CODE);

                        return;
                    }

                }
                filterGallery.setVisibility(View.GONE);
                frameGalleryList.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);
                textEditing = false;
                stickerView.setLooked(false);

                f_2.i()
                        .n(1)
                        .o(selectedPhotos)
                        .k(R.style.FilePickerTheme)
                        .l("Please select media")
                        .m(5)
                        .q(10)
                        .p(r5.g_2.FOLDER_SPAN, 3)
                        .p(r5.g_2.DETAIL_SPAN, 4)
                        .h(false)
                        .e(true)
                        .s(false)
                        .r(false)
                        .g(true)
                        .f(true)

                        .y(-1)
                        .j(SingleFrameEdit.this, 532);

                stickerView.p();
                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));

            }
        });


        // Toggles the border strip. Hiding uses INVISIBLE, which still counts as not visible in
        // the check, so the next tap shows it again.
        this.borderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterGallery.setVisibility(View.GONE);
                textEditing = false;
                if (frameGalleryList.getVisibility() == View.VISIBLE) {
                    emptyBorderButton.setVisibility(View.GONE);
                    frameGalleryList.setVisibility(View.INVISIBLE);
                    addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                }else {
                    frameGalleryList.setVisibility(View.VISIBLE);
                    emptyBorderButton.setVisibility(View.VISIBLE);
                    addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    }


                stickerView.p();
            }
        });
        // Toggles the filter gallery. Opening it calls loadImage(selectedUri), which decodes the
        // photo again and resets FilterManager's bitmap, so filters start from the unfiltered
        // photo each time.
        this.effectLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            public void onClick(View view) {


                if (selectedUri != null) {

                    selectedUri.toString();



                }

                frameGalleryList.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);
                stickerView.setLooked(true);
                effectEnabled = true;

                if (filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.INVISIBLE);

                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));

                }else {


                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));

                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));

                        filterGallery.setVisibility(View.VISIBLE);

                        loadImage(selectedUri);




                }

                stickerView.p();

            }
        });
        // Closes the galleries and opens a fresh sticker dialog, which loads its categories over
        // the network.
        this.stickerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stickerView.setLooked(false);
                filterGallery.setVisibility(View.GONE);
                frameGalleryList.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);

                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                 effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                 stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                showStickerDialog();
            }
        });
        // textEditing is set before TextActivity starts, so onResume knows to read the rendered
        // text from Global on return.
        this.textLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                textEditing = true;
                filterGallery.setVisibility(View.GONE);
                frameGalleryList.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);

                stickerView.setLooked(false);


                startActivity(new Intent(SingleFrameEdit.this, TextActivity.class));

                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));

            }
        });


        stickerView.setLooked(true);


        DisplayMetrics displaymetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenHeight = displaymetrics.heightPixels;


        screenWidth = displaymetrics.widthPixels;


        // filterGallery is bound only here, after the click listeners above were set. Those
        // listeners read it at click time, but code earlier in onCreate must not use it.
        this.filterGallery = findViewById(R.id.filterGallery);
        this.filterGallery.setAdapter(new FilterAdapter(this));
        this.filterGallery.setOnItemClickListener(this.filterClickListener);
        this.filterGallery.setVisibility(View.GONE);
        this.filterIndex = 0;
        // The container is measured with unspecified specs, laid out at the origin and its cache
        // built, so captureView can copy a drawing cache later.
        this.photoContainer.setDrawingCacheEnabled(true);

        int layoutMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.photoContainer.measure(layoutMeasureSpec, heightMeasureSpec);
        layoutMeasureSpec = 0;
        int measuredWidth = this.photoContainer.getMeasuredWidth(), measuredHeight = this.photoContainer.getMeasuredHeight();
        this.photoContainer.layout(0, layoutMeasureSpec, measuredWidth, measuredHeight);
        this.photoContainer.buildDrawingCache(true);
        // On first creation selectedUri is still null, so this call only hits the catch blocks
        // until a photo is picked.
        loadImage(selectedUri);
        // Gestures are attached to mainImage only, so drags and pinches move the photo and not the
        // frame.
        mainImage.setOnTouchListener(SingleFrameEdit.this);
        setupFrameGallery();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Only the first grant result is inspected. A denial or an empty result opens a non-cancelable
     * dialog offering the app's settings page; Cancel does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {

            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this).setTitle(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.permissions_required)).setMessage(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.denied_permission)).setPositiveButton(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).create().show();
            }


        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores cameraImageUri so a camera result (request code 1) that arrives after
        // recreation still finds the photo's URI.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        // When Global's isShown flag is set, this resume only clears it and leaves textEditing
        // true, so the bytes are read on a later resume. Otherwise any bytes become a sticker and
        // textEditing is cleared.
        if (textEditing) {
            if (appGlobal.isShown()) {
                appGlobal.setShown(false);
            } else {
                stickerView.setLooked(false);

                savedBytes = appGlobal.getImageData();
                if (savedBytes != null) {
                    setStickerBitmap(savedBytes);
                }
                textEditing = false;

            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only cameraImageUri is saved. The decoded bitmap, selectedUri and the matrices are not
        // kept across recreation.
        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the activity as paused when it stops, matching onPause and onDestroy.
        paused = true;
    }


}
