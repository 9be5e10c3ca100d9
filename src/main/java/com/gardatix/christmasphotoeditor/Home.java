/*
 * Runs the app's start screen. On launch it asks for photo, storage and camera access, using the
 * media set on API 33 and up and the older storage set below. It preloads an interstitial ad,
 * loads a banner and wires each tile to its screen. Texts come from a LocaleHelper that onResume
 * rebuilds, and updateTexts needs both the views from onCreate and that helper. Back shows a rate
 * dialog until the "rate_us" preference is "1", then an exit dialog. The saved-files tile checks
 * access again, and on API 33 and up it shows the preloaded interstitial when any of four picture
 * folders holds files.
 */
package com.gardatix.christmasphotoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.frames.LocaleHelper;

import java.io.File;

import permissions.PermissionHelper;
import prefs.PrefsStore;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class Home extends Activity {

	TextView viewFilesText,singleFrameText,doubleFrameText,wallpaperText,greetingText;
	LinearLayout singleFrameLayout,doubleFrameLayout,wallpaperLayout,greetingLayout,shareLayout,rateLayout,savedFilesLayout;

	TextView shareText,rateText,titleText;

	PermissionHelper permissionHelper;
	boolean pendingFlag=false;
	/**
	 * One request code is shared by every permission request here, so onRequestPermissionsResult
	 * handles the launch request and the tile's requests in the same branch.
	 */
	int permissionRequestCode = 101;//101 REQUEST_CODE
	LocaleHelper localizedStrings;
	private PrefsStore settingsStore;
	/**
	 * Used below API 33. Index 0 and 1 are the storage pair that the saved-files tile checks;
	 * index 2, the camera, is requested but never checked on its own.
	 */
	String[] storagePermissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA
	};
	/**
	 * Used on API 33 and up. Only index 0 gates the saved-files tile, although both entries are
	 * requested together.
	 */
	public static String[] mediaPermissions = {
			Manifest.permission.READ_MEDIA_IMAGES,
			Manifest.permission.CAMERA
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_updated);

		// The request is made at launch. The saved-files tile checks the photo or storage part
		// again, so a refusal of that part here is asked again on that tap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (!hasPermissions(this, mediaPermissions)) {
				ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
			}
		}else {
			if (!hasPermissions(this, storagePermissions)) {
				ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
			}
		}

		// Started at launch so that a loaded ad may already be in interstitialAd when the
		// saved-files tile calls showInterstitial.
		loadInterstitial();

		singleFrameLayout=findViewById(R.id.single_frame_layout);
		doubleFrameLayout=findViewById(R.id.double_frame_layout);
		wallpaperLayout=findViewById(R.id.wallpaper_layout);
		greetingLayout=findViewById(R.id.greeting_layout);
		shareLayout=findViewById(R.id.share_app);
		rateLayout=findViewById(R.id.rate_app);
		savedFilesLayout=findViewById(R.id.saved_files);


		// Home finishes here, and SelectLanguage starts a new Home both after a pick and on back,
		// so the new language is applied by a fresh Home.
		findViewById(R.id.lang_ic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Home.this, SelectLanguage.class));
				finish();
			}
		});

		// Must be set before onBackPressed runs, because that method reads "rate_us" from it with
		// no null check.
		settingsStore = new PrefsStore(this);
		shareText=findViewById(R.id.shareText);
		singleFrameText=findViewById(R.id.single_frame);
		wallpaperText=findViewById(R.id.wallpaper);
		greetingText= findViewById(R.id.greeting);
		doubleFrameText=findViewById(R.id.double_frame);
		rateText=findViewById(R.id.rateText);
		titleText=findViewById(R.id.title);


		singleFrameLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), SingleFrames.class));
			}
		});

		doubleFrameLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),DoubleFrameActivity.class));
			}
		});

		greetingLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), GreetingsActivity.class));
			}
		});

		wallpaperLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), WallpaperActivity.class));
			}
		});

		findViewById(R.id.share_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Christmas Photo Editor");
				String share="Please Download Christmas Photo Editor App from Google Play: "+"https://play.google.com/store/apps/details?id=com.gardatix.christmasphotoeditor";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
				startActivity(Intent.createChooser(sharingIntent, "Share link!"));
			}
		});

		findViewById(R.id.rate_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the store entry for this app's own package name through the market:
				// scheme.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			}
		});

		// The application object loads the banner into this container.
		LinearLayout adView = findViewById(R.id.adView);
		((Global) getApplication()).loadBannerAd(this, adView);

		this.viewFilesText= findViewById(R.id.tv_view_files);
		// Without photo or storage access a tap only requests it. FilesScreen opens on a later tap,
		// once access is granted; saved files do not need the camera.
		savedFilesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// Only the photo permission is checked, so a refused camera does not block the
					// tile. The request still asks for both entries of mediaPermissions.
					if (!hasPermissions(Home.this, mediaPermissions[0])) {
						ActivityCompat.requestPermissions(Home.this, mediaPermissions, permissionRequestCode);
					} else {
						// Becomes true if any of four folders under Pictures on external storage
						// is a directory with at least one entry. Each check can only set it to
						// true. For example, if only "Christmas Greetings" holds 2 files, the
						// first three checks leave it false and the last one sets it true.
						boolean filesExist = false;

						File pfile = new File(Environment.getExternalStorageDirectory() + File.separator+Environment.DIRECTORY_PICTURES+File.separator+"Christmas Single Frame");
						new StringBuilder().append("=====pfile======").append(pfile);
						if (pfile.isDirectory() && pfile.listFiles().length > 0) {
							filesExist = true;
						}

						File lfile = new File(Environment.getExternalStorageDirectory() + File.separator+Environment.DIRECTORY_PICTURES+File.separator+"Christmas Double Frame");
						new StringBuilder().append("=====lfile======").append(lfile);
						if (lfile.isDirectory() && lfile.listFiles().length > 0) {
							filesExist = true;
						}

						File ldfile = new File(Environment.getExternalStorageDirectory() + File.separator+Environment.DIRECTORY_PICTURES+File.separator+"Christmas Wallpapers");
						new StringBuilder().append("=====ldfile======").append(ldfile);
						if (ldfile.isDirectory() && ldfile.listFiles().length > 0) {
							filesExist = true;
						}

						File gfile = new File(Environment.getExternalStorageDirectory() + File.separator+Environment.DIRECTORY_PICTURES+File.separator+"Christmas Greetings");
						new StringBuilder().append("=====gfile======").append(gfile);
						if (gfile.isDirectory() && gfile.listFiles().length > 0) {
							filesExist = true;
						}



						// FilesScreen opens in both branches; only when files were found does Home
						// also ask for the interstitial, passing itself as the activity.
						if (filesExist) {
							startActivity(new Intent(getApplicationContext(), FilesScreen.class));
							showInterstitial(Home.this);
						} else {
							startActivity(new Intent(Home.this, FilesScreen.class));
						}
					}
				} else {
					// Checks the read and write storage pair but not the camera at index 2.
					if(!hasPermissions(Home.this, storagePermissions[0], storagePermissions[1])) {
						ActivityCompat.requestPermissions(Home.this, storagePermissions, permissionRequestCode);
					} else {
						boolean filesExist = false;

						File pfile = new File(Environment.getExternalStorageDirectory() + File.separator+Environment.DIRECTORY_PICTURES+File.separator+"Christmas Single Frame");
						new StringBuilder().append("=====pfile======").append(pfile);
						if (pfile.isDirectory() && pfile.listFiles().length > 0) {
							filesExist = true;
						}

						File lfile = new File(Environment.getExternalStorageDirectory() + File.separator+Environment.DIRECTORY_PICTURES+File.separator+"Christmas Double Frame");
						new StringBuilder().append("=====lfile======").append(lfile);
						if (lfile.isDirectory() && lfile.listFiles().length > 0) {
							filesExist = true;
						}

						File ldfile = new File(Environment.getExternalStorageDirectory() + File.separator+Environment.DIRECTORY_PICTURES+File.separator+"Christmas Wallpapers");
						new StringBuilder().append("=====ldfile======").append(ldfile);
						if (ldfile.isDirectory() && ldfile.listFiles().length > 0) {
							filesExist = true;
						}

						File gfile = new File(Environment.getExternalStorageDirectory() + File.separator+Environment.DIRECTORY_PICTURES+File.separator+"Christmas Greetings");
						new StringBuilder().append("=====gfile======").append(gfile);
						if (gfile.isDirectory() && gfile.listFiles().length > 0) {
							filesExist = true;
						}



						// Below API 33 both branches only open FilesScreen, and no interstitial is
						// shown on this path.
						if (filesExist) {
							startActivity(new Intent(getApplicationContext(), FilesScreen.class));
						} else {
							startActivity(new Intent(Home.this, FilesScreen.class));
						}
					}
				}
			}
		});
	}

	/**
	 * Stops at the first permission that is not granted and returns false. It returns true for a
	 * null context, a null array or an empty list, because the loop never runs.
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
	 * Both buttons store "rate_us" as "1" only when the checkbox is ticked, which makes the next
	 * back press show the exit dialog instead. Rate dismisses the dialog and leaves Home open;
	 * cancel dismisses it and finishes Home.
	 */
	private void showRateDialog() {

		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_rate_us, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(dialogLayout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		FrameLayout adContainerView = dialogLayout.findViewById(R.id.native_ad_view);
		Global globalApp =   ((Global) getApplication());
		// The native ad is loaded into a container inside the inflated dialog layout before the
		// dialog is shown.
		globalApp.loadNativeAd(this, adContainerView);

		TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
		TextView tvDesc = dialogLayout.findViewById(R.id.tvDesc);
		final CheckBox checkbox = dialogLayout.findViewById(R.id.checkbox);
		TextView tvRate = dialogLayout.findViewById(R.id.tvRateUs);
		TextView tvCancel = dialogLayout.findViewById(R.id.tvCancel);

		// localizedStrings must already be set; onResume creates it, and onConfigurationChanged
		// creates it if it is still null.
		tvTitle.setText(localizedStrings.getLocalizedString(R.string.thank_you));
		tvDesc.setText(localizedStrings.getLocalizedString(R.string.desc));
		checkbox.setText(localizedStrings.getLocalizedString(R.string.donot_show_again));
		tvRate.setText(localizedStrings.getLocalizedString(R.string.rate_us));
		tvCancel.setText(localizedStrings.getLocalizedString(R.string.exit1));

		tvRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkbox.isChecked())
					settingsStore.putValue("rate_us", "1");

				dialog.dismiss();

				//code to rate
				String packageName = getApplicationContext().getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + packageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ packageName)));
				}
			}
		});

	tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkbox.isChecked())
					settingsStore.putValue("rate_us", "1");

				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * The dialog cannot be cancelled by back or by an outside touch, so only Yes, which finishes
	 * Home, or No, which just dismisses, can close it.
	 */
	private void showExitDialog() {

		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_save, null);
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(dialogLayout);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
		TextView tvDesc = dialogLayout.findViewById(R.id.tvDesc);
		TextView tvNo = dialogLayout.findViewById(R.id.tvNo);
		TextView tvYes = dialogLayout.findViewById(R.id.tvYes);

		tvTitle.setText(localizedStrings.getLocalizedString(R.string.message));
		tvDesc.setText(localizedStrings.getLocalizedString(R.string.exit1_msg));
		tvNo.setText(localizedStrings.getLocalizedString(R.string.no));
		tvYes.setText(localizedStrings.getLocalizedString(R.string.yes));

		FrameLayout adContainerView = dialogLayout.findViewById(R.id.native_ad_view);
		Global globalApp =   ((Global) getApplication());
		globalApp.loadNativeAd(this, adContainerView);

		tvYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		tvNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	/**
	 * Null until a load succeeds. onAdFailedToLoad leaves it null without retrying; callbacks b and
	 * onAdFailedToShowFullScreenContent clear it and start a new load.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Each call sends a new request for the ad unit id held in resources. interstitialAd is set
	 * later, in the callbacks, so a caller cannot rely on it right after this returns.
	 */
	public void loadInterstitial() {

		AdRequest adRequest = new AdRequest.Builder().build();


		InterstitialAd.load(this, getString(R.string.inter_id), adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						loadAdError.toString();
						interstitialAd = null;
					}

					@Override
					public void onAdLoaded(InterstitialAd ad) {
						interstitialAd=ad;
						// Reload a fresh ad once the current one is dismissed or fails to show
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
							@Override
							public void a(){}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError){
								interstitialAd=null;
								((Global)getApplication()).dismissLoadingDialog();
								loadInterstitial();
							}

							@Override
							public void d(){}

							// Closes the loading dialog opened by showInterstitial but does not
							// clear interstitialAd or start a reload.
							@Override
							public void e(){
								((Global)getApplication()).dismissLoadingDialog();
							}
							@Override
							public void b(){
								// Clears and reloads without closing the loading dialog; that
								// dialog is closed only in onAdFailedToShowFullScreenContent or e.
								interstitialAd=null;
								loadInterstitial();
							}
						});
					}
				});
	}


	/**
	 * Opens Global's loading dialog before handing the ad the activity, and callbacks
	 * onAdFailedToShowFullScreenContent and e close it. With no ad ready this call only starts a
	 * load and shows nothing.
	 */
	public void showInterstitial(Activity context){
		if(interstitialAd!=null)
		{
			((Global)getApplication()).showLoadingDialog(context);
			interstitialAd.show(context);
		}
		else
			loadInterstitial();
	}
	/**
	 * super is never called, so back never finishes Home directly; Home closes only through the
	 * cancel button of the rate dialog or Yes in the exit dialog. The rate dialog appears on every
	 * back press until "rate_us" equals "1".
	 */
	@Override
	public void onBackPressed() {

		if (!settingsStore.getValue("rate_us").equals("1"))
			showRateDialog();
		else
			showExitDialog();
	}

	/**
	 * The helper is created only when it is still null, and the views from onCreate must already
	 * exist before updateTexts runs.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (localizedStrings == null) {
			localizedStrings = new LocaleHelper(getApplicationContext());
		}
		updateTexts();
	}

	/**
	 * permissionHelper is checked for null before it is used; the denial dialog below is driven
	 * only by this activity's own request code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionHelper != null) {
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		if (requestCode == permissionRequestCode) {
			// Only grantResults[0] is read, which is the photo or read-storage permission in both
			// arrays. For example, results of [GRANTED, DENIED] show no dialog even though the
			// camera was refused. An empty result array, as from an interrupted request, shows the
			// dialog.
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				new AlertDialog.Builder(this)
						.setTitle(localizedStrings.getLocalizedString(R.string.permissions_required))
						.setMessage(localizedStrings.getLocalizedString(R.string.denied_permission))
						.setPositiveButton(localizedStrings.getLocalizedString(R.string.settings), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens this app's details page in system settings;
								// FLAG_ACTIVITY_NEW_TASK starts it as its own task.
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
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new helper is built on every resume, so texts follow any language stored while Home
		// was in the background.
		localizedStrings = new LocaleHelper(getApplicationContext());
		String text=localizedStrings.getLocalizedString(R.string.choose_photo);
		updateTexts();
	}

	/**
	 * Sets all eight tile and title labels from localizedStrings; it fails if onCreate has not run
	 * or the helper is null.
	 */
	public void updateTexts(){
		singleFrameText.setText(localizedStrings.getLocalizedString(R.string.single_frame));
		doubleFrameText.setText(localizedStrings.getLocalizedString(R.string.double_frame));
		viewFilesText.setText(localizedStrings.getLocalizedString(R.string.view_files));
		titleText.setText(localizedStrings.getLocalizedString(R.string.app_name));
		greetingText.setText(localizedStrings.getLocalizedString(R.string.greeting));
		wallpaperText.setText(localizedStrings.getLocalizedString(R.string.christmas_wallpapers));
		shareText.setText(localizedStrings.getLocalizedString(R.string.share_app));
		rateText.setText(localizedStrings.getLocalizedString(R.string.rate_us));
	}

}
