/*
 * Shows the images saved in a folder under the app's private files directory as swipeable pages.
 * The user can share, delete or set as wallpaper the page currently shown. onCreate lists the
 * folder into imagePaths and hands the list to ImagePagerAdapter, which decodes one file per page;
 * each button then reads imagePaths at viewPager's current index. Deleting rebuilds both the list
 * and the adapter from the folder. The localizer used by the button toasts is created in onResume,
 * which runs before the screen takes input.
 */
package com.gardatix.christmasphotoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.frames.LocaleHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class FullImageView extends Activity
{

	ViewPager viewPager;
	/**
	 * Absolute paths in the order listFiles returned them; page i shows imagePaths.get(i). The
	 * delete handler replaces this list, so this field and the adapter's list must be replaced
	 * together.
	 */
	ArrayList<String> imagePaths;
	LocaleHelper localizer;

	ImageView shareButton, deleteButton, wallpaperButton;

	public void showNoImageDialog()
	{
		// Used when a button handler fails, including when there is no page to act on; pressing OK
		// also closes the activity.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("No Image Available!")
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
                        dialog.dismiss();
                        FullImageView.this.finish();
                    }
                }).create();
        alertDialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full);
		viewPager = findViewById(R.id.viewpager);
		imagePaths = new ArrayList<String>();
		// The resource string is appended with no separator, so it must begin with one. If the
		// result is not a directory, the list stays empty and the pager has no pages.
		File directory = new File(getFilesDir()+getString(R.string.path_name));
		if(directory.isDirectory())
		{
			File[] files = directory.listFiles();

			for(int i = 0; i<files.length; i++){
				imagePaths.add(files[i].getAbsolutePath());
			}
		}

		ImagePagerAdapter adapter = new ImagePagerAdapter(this, imagePaths);
		viewPager.setAdapter(adapter);
		// The caller picks the first page with the "pos" extra; without it the first listed file
		// is shown.
		viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));

		shareButton = findViewById(R.id.share);
		deleteButton = findViewById(R.id.delete);
		wallpaperButton = findViewById(R.id.set);

        Bitmap setWall = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));

		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Declared outside the try so the share intent below can use the record created
				// inside it.
				Uri imageUri = null;
				try {
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Shared Frame");
					values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
					values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

					ContentResolver contentResolver = getContentResolver();
					try {
						// Creates a new image record in the shared Pictures collection and writes
						// the current page into it as PNG, so a copy is shared and the private
						// file is left as is.
						imageUri = contentResolver.insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

						if (imageUri == null) throw new IOException("Failed to create new MediaStore record.");

						try (OutputStream outputStream = contentResolver.openOutputStream(imageUri)) {
							if (outputStream == null) throw new IOException("Failed to open output stream.");

							Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(viewPager.getCurrentItem()));
							// Quality 95 has no effect for PNG, which is lossless. If decodeFile
							// returned null, this call throws, and the catch below removes the
							// record as for any other failure.
							if (!bitmap.compress(Bitmap.CompressFormat.PNG, 95, outputStream))
								throw new IOException("Failed to save bitmap.");
						}

					} catch (Exception e) {
						// Removes the half-written record so a failed share leaves no empty entry,
						// then rethrows so the outer catch shows the toast and skips sharing.
						if (imageUri != null) {
							contentResolver.delete(imageUri, null, null);
						}
						throw e;
					}
				} catch (Exception e) {
					// Nothing was saved, so there is nothing to share.
					Toast.makeText(FullImageView.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
					return;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM,imageUri);

				startActivity(Intent.createChooser(shareIntent, "Share image using"));
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try
				{
					File file = new File(imagePaths.get(viewPager.getCurrentItem()));
					file.delete();
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
					Toast.makeText(getApplicationContext(), localizer.getLocalizedString(R.string.image_deleted), Toast.LENGTH_SHORT).show();
					// A new list is built rather than editing the old one, which the current
					// adapter still holds until it is replaced below.
					imagePaths = new ArrayList<String>();
					imagePaths.clear();
					File directory = new File(getFilesDir()+getString(R.string.path_name));
					if(directory.isDirectory())
					{
						File[] files = directory.listFiles();

						for(int i = 0; i<files.length; i++){
							imagePaths.add(files[i].getAbsolutePath());
						}
						// Once the folder is empty it is removed and the activity closes; the
						// adapter is still set, with no pages.
						if (files.length == 0){
							directory.delete();
							finish();
						}
					}
					viewPager.setAdapter(new ImagePagerAdapter(FullImageView.this, imagePaths));
				}
				catch (Exception e)
				{
					showNoImageDialog();
				}
			}
		});

		wallpaperButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try
				{
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
					try {
						Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(viewPager.getCurrentItem()));
						wallpaperManager.setBitmap(bitmap);
						Toast.makeText(FullImageView.this, localizer.getLocalizedString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
					} catch (IOException ie) {
						Toast.makeText(FullImageView.this, "Setting WallPaper Failed!!", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					showNoImageDialog();
				}
			}
		});

	}
	
	/**
	 * Builds pages from the path list it was given. Each page object is the inflated layout
	 * itself, which is why isViewFromObject compares the view with that object. saveState returns
	 * null, so no page state survives recreation.
	 */
	public class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> imagePaths;
		private LayoutInflater inflater;
		private Context context;

		public ImagePagerAdapter(Context context, ArrayList<String> imagePaths) {
			this.context = context;
			this.imagePaths = imagePaths;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			final View imageLayout = inflater.inflate(R.layout.custom, container, false);

			ImageView imageView = imageLayout.findViewById(R.id.image);
			// The full file is decoded each time a page is created, with no scaling.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(position));
			imageView.setImageBitmap(bitmap);
			container.addView(imageLayout, 0);
			return imageLayout;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		localizer = new LocaleHelper(getApplicationContext());
	}
}
