/*
 * Shows one image, whose path arrives in the "image" extra, and offers sharing, deleting and
 * setting it as wallpaper. The share buttons wrap the file in a FileProvider URI and send it to
 * one fixed package or through a chooser. Deleting asks for confirmation in a custom dialog, finds
 * the image's MediaStore row by its file path and deletes it directly. If that throws, it falls
 * back to the system delete request, whose approval returns through onActivityResult with code 13
 * and closes the screen. The wallpaper button also confirms first, then uses the bitmap already
 * shown in the ImageView. The "key" and "value" extras decide which of the delete and wallpaper
 * buttons appear.
 */
package com.gardatix.christmasphotoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.frames.LocaleHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FullScreenActivity extends androidx.appcompat.app.AppCompatActivity {
    private ImageView backButton, deleteButton, imageView, facebookButton, whatsappButton, instagramButton, moreButton, wallpaperButton;
    private TextView facebookLabel, whatsappLabel, instagramLabel, moreLabel;
    String imagePath;
    /**
     * Stays "0" when no "key" extra is given, which leaves the delete button visible.
     */
    private String imageKey = "0";
    LocaleHelper localizer;

    /**
     * Sends the image to a single app. The authority is the package name plus ".provider". It must
     * match a FileProvider declared for a path that contains imagePath, or getUriForFile throws.
     * The read grant lets the receiving app open the URI. If the package has no matching activity,
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    private void shareToPackage(String packageName) {
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(imagePath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage(packageName);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(FullScreenActivity.this, "Application is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the number of rows the resolver removed, which the delete dialog treats as success
     * when above zero. On recent Android versions the resolver may throw a SecurityException for
     * items the app does not own, which the caller catches.
     */
    public static int deleteImage(Uri contentUri, Context context) {
        return context.getContentResolver().delete(contentUri, null, null);
    }

    /**
     * Asks the system to show its own delete confirmation, using MediaStore.createDeleteRequest
     * from Android 11 (R) on. The result returns to onActivityResult with request code 13. Before
     * Android 11 there is no such request, so nothing is asked and the file stays.
     */
    private void requestDelete(Uri uri) throws IntentSender.SendIntentException {
        final ContentResolver resolver = getContentResolver();

        final List<Uri> uriList = new ArrayList<Uri>();
        // createDeleteRequest takes a collection, so the single URI is wrapped in a list.
        Collections.addAll(uriList, uri);

        PendingIntent deletePendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            deletePendingIntent = MediaStore.createDeleteRequest(resolver, uriList);
        }
        if (deletePendingIntent != null) {
            // Request code 13 must match the check in onActivityResult; no fill-in intent and no
            // flags are passed.
            startIntentSenderForResult(deletePendingIntent.getIntentSender(), 13,
                    null, 0, 0, 0, null);
        }
    }

    // Looks up the MediaStore content URI of the image stored at the given file path
    private Uri toMediaStoreUri(Uri uri) {
        long fileId = 0;

        String[] columns = { MediaStore.Images.Media._ID };
        // Matches the DATA column, which holds a file path, against the URI's path; for a plain
        // path given to Uri.parse, getPath returns that same path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.DATA + "=?",
                new String[]{uri.getPath()}, null);
        // If no row matches, fileId stays 0 and the returned URI ends in "/0".
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            fileId = cursor.getLong(idIndex);
        }
        cursor.close();

        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf((int) fileId));
    }

    /**
     * Shares through the system chooser instead of a fixed package, so the user picks the target
     * app.
     */
    private void shareFile() {
        new StringBuilder()
                .append("==========getApplicationContext()\n                        .getPackageName() ========")
                .append(getApplicationContext().getPackageName());
        Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",
                    new File(imagePath));
        new StringBuilder().append("==========contentUri========").append(contentUri);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/jpg");

            Intent openInChooser = Intent.createChooser(intent, "Share File");

            // Grants read and write on the URI to each package this query returns, in addition to
            // the read flag set on the intent itself.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(openInChooser, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            startActivity(openInChooser);
        }

    /**
     * Shown when setting the wallpaper fails with anything other than an IOException; OK also
     * closes the activity.
     */
    public void showNoImageDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("No Image Available!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FullScreenActivity.this.finish();
                    }
                }).create();
        alertDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 13 comes from requestDelete; here only RESULT_OK, meaning the user approved the
        // system prompt, closes the screen, and a refusal leaves it open.
        if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                FullScreenActivity.this.finish();
            }
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        imagePath = getIntent().getStringExtra("image");
        if(getIntent().getStringExtra("key")!=null){
            imageKey = getIntent().getStringExtra("key");
        }

        localizer = new LocaleHelper(FullScreenActivity.this);

        // Both storage permissions are requested in one request if either is not yet granted, as a
        // second request while one is pending is cancelled. The request runs asynchronously, so
        // setup continues without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        new StringBuilder().append("===========urlForShareImage==========").append(imagePath);
        new StringBuilder().append("===========key==========").append(imageKey);

        backButton = findViewById(R.id.ivBack);
        deleteButton = findViewById(R.id.ivDelete);
        imageView = findViewById(R.id.ivImage);
        facebookButton = findViewById(R.id.ivFb);
        whatsappButton = findViewById(R.id.ivWA);
        instagramButton = findViewById(R.id.ivInst);
        moreButton = findViewById(R.id.ivMore);
        wallpaperButton = findViewById(R.id.set);

        facebookLabel = findViewById(R.id.tv_fb);
        whatsappLabel = findViewById(R.id.tv_wp);
        instagramLabel = findViewById(R.id.tv_inst);
        moreLabel = findViewById(R.id.tv_more);

        facebookLabel.setText(localizer.getLocalizedString(R.string.fb));
        whatsappLabel.setText(localizer.getLocalizedString(R.string.wp));
        instagramLabel.setText(localizer.getLocalizedString(R.string.inst));
        moreLabel.setText(localizer.getLocalizedString(R.string.more));

        LinearLayout adView = findViewById(R.id.adView);

        // Delete is shown only for the default key "0"; the wallpaper button keeps its layout
        // visibility unless "value" is 1.
        if (imageKey.equals("0")){
            deleteButton.setVisibility(View.VISIBLE);
        }else {
            deleteButton.setVisibility(View.GONE);
        }

        // A value of 1 shows both buttons, overriding the key check above.
        if (getIntent().getIntExtra("value",0)==1){

            wallpaperButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        // Glide loads the image asynchronously; the wallpaper action later takes its bitmap from
        // this view, so it relies on the load having finished.
        com.bumptech.glide.Glide.with(FullScreenActivity.this).load(imagePath).into(imageView);

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPackage("com.facebook.katana");
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPackage("com.whatsapp");
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPackage("com.instagram.android");
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFile();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Home
                // becomes the only screen.
                Intent intent = new Intent(FullScreenActivity.this, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(FullScreenActivity.this);
                // The confirmation dialog uses a custom layout. The transparent window background
                // lets the layout draw its own shape, and the dialog closes only through its two
                // buttons.
                final View dialogView = inflater.inflate(R.layout.dialog_save, null);

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(FullScreenActivity.this);
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.setView(dialogView);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                FrameLayout nativeAd = dialogView.findViewById(R.id.native_ad_view);
                // The application object must be the Global class, or this cast throws; Global
                // fills the dialog's frame with a native ad.
                Global application = (Global) FullScreenActivity.this.getApplication();
                application.loadNativeAd(FullScreenActivity.this,nativeAd);

                TextView title = dialogView.findViewById(R.id.tvTitle);
                TextView desc = dialogView.findViewById(R.id.tvDesc);
                TextView no = dialogView.findViewById(R.id.tvNo);
                TextView yes = dialogView.findViewById(R.id.tvYes);

                title.setText(localizer.getLocalizedString(R.string.message));
                desc.setText(localizer.getLocalizedString(R.string.delete_conformation));
                no.setText(localizer.getLocalizedString(R.string.no));
                yes.setText(localizer.getLocalizedString(R.string.yes));

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Turns the stored path into the image's MediaStore URI, which both the
                        // direct delete and the fallback request use.
                        Uri imageURI = toMediaStoreUri(Uri.parse(imagePath));
                        try {
                            // A direct delete that removes the row closes the screen. If it throws,
                            // the code falls back to the system confirmation, and onActivityResult
                            // then closes the screen on approval.
                            int deleted = FullScreenActivity.deleteImage(imageURI,FullScreenActivity.this);
                            dialog.dismiss();
                            if (deleted > 0) {
                                FullScreenActivity.this.finish();
                            } else {
                                Toast.makeText(FullScreenActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e){
                            new StringBuilder().append("====Exception====e============").append(e);
                            // Direct delete failed, ask the user to confirm the deletion instead
                            try {
                                requestDelete(imageURI);
                            } catch (IntentSender.SendIntentException sendIntentException) {
                                sendIntentException.printStackTrace();
                            }
                            dialog.dismiss();
                        }

                        File fD = new File(imageURI.getPath());
                        new StringBuilder().append("=====fD.exists()================").append(fD.exists());
                        new StringBuilder().append("=====fD.isDirectory()==============").append(fD.isDirectory());
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(FullScreenActivity.this);
                final View dialogView = inflater.inflate(R.layout.dialog_save, null);

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(FullScreenActivity.this);
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.setView(dialogView);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                FrameLayout nativeAd = dialogView.findViewById(R.id.native_ad_view);
                Global application = (Global) FullScreenActivity.this.getApplication();
                application.loadNativeAd(FullScreenActivity.this,nativeAd);

                TextView title = dialogView.findViewById(R.id.tvTitle);
                TextView desc = dialogView.findViewById(R.id.tvDesc);
                TextView no = dialogView.findViewById(R.id.tvNo);
                TextView yes = dialogView.findViewById(R.id.tvYes);

                // Title and text come from a LocaleHelper built on the application context, while
                // the buttons use localizer.
                title.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.set_wallpaper_));
                desc.setText(new LocaleHelper(getApplicationContext()).getLocalizedString(R.string.wallpaper_set_confirmation));
                no.setText(localizer.getLocalizedString(R.string.no));
                yes.setText(localizer.getLocalizedString(R.string.yes));

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                                // Any exception other than IOException reaches the outer catch and
                                // shows the dialog that closes the activity. This happens, for
                                // example, when the drawable is not a BitmapDrawable or is absent
                                // before Glide finishes.
                                try
                                {
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                    try {
                                        // Reuses the bitmap already decoded for display instead of
                                        // reading the file again.
                                        Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                                        wallpaperManager.setBitmap(bitmap);
                                        // The dialog closes only on success. After an IOException
                                        // it stays open with a toast, so the user can retry or
                                        // press no.
                                        dialog.dismiss();
                                        Toast.makeText(FullScreenActivity.this, localizer.getLocalizedString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
                                    } catch (IOException ie) {
                                        Toast.makeText(FullScreenActivity.this, "Setting WallPaper Failed!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                catch (Exception e)
                                {
                                    showNoImageDialog();
                                }
                            }
                        });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                dialog.show();
            }
        });
    }
}
