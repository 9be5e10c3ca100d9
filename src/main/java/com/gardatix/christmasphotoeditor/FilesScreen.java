/*
 * Main tabbed screen: a ViewPager holds four content fragments whose tab labels are localized
 * strings, alongside a banner ad and a share menu action. The share action sends the app name plus
 * a store link built from the package name. onCreate wires up the back button, the banner and the
 * pager. onResume rebuilds the LocaleHelper and rewrites the title from it, so the title is set on
 * first show and again each time the screen comes back.
 */
package com.gardatix.christmasphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.frames.DoubleFrameFragment;
import app.frames.GreetingFragment;
import app.frames.LocaleHelper;
import app.frames.SingleFrameFragment;
import app.frames.WallpaperFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FilesScreen extends AppCompatActivity {
	TabLayout tabLayout ;
    ViewPager viewPager ;
    LocaleHelper stringsHelper ;
	TextView title;
	private ImageView backButton;


	/**
	 * Plain-text share intent. The store link is built from getPackageName(), so it follows the
	 * installed package id.
	 */
	private Intent createShareIntent() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/*");
		share.putExtra(Intent.EXTRA_TITLE, stringsHelper.getLocalizedString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT,
				stringsHelper.getLocalizedString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
		return share;
	}

	/**
	 * Tab order follows the addFragment calls: single frames, double frames, wallpapers, then
	 * greetings.
	 */
	private void setupViewPager(ViewPager viewPager) {
		TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new SingleFrameFragment(), stringsHelper.getLocalizedString(R.string.single_frame));
		adapter.addFragment(new DoubleFrameFragment(), stringsHelper.getLocalizedString(R.string.double_frame));
		adapter.addFragment(new WallpaperFragment(), stringsHelper.getLocalizedString(R.string.christmas_wallpapers));
		adapter.addFragment(new GreetingFragment(), stringsHelper.getLocalizedString(R.string.greeting));
		viewPager.setAdapter(adapter);
	}

	/**
	 * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i in
	 * each describes the same tab. All adds have to happen before the adapter is set on the pager.
	 */
	class TabsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();
        public TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }

	/**
	 * Reads the app name through the current stringsHelper, which onResume replaces just before
	 * calling this.
	 */
	public void refreshTitle() {
		title.setText(stringsHelper.getLocalizedString(R.string.app_name));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.files);

		stringsHelper = new LocaleHelper(getApplicationContext());

		title = findViewById(R.id.title);

		backButton = findViewById(R.id.ivBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		LinearLayout adView = findViewById(R.id.adView);
		Global application = (Global) getApplication();
		application.loadBannerAd(FilesScreen.this,adView);



        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        setupViewPager(viewPager);
        // Runs after setupViewPager because the tabs take their labels from the adapter's
        // getPageTitle, so the adapter has to be set first.
        tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.items, menu);
       MenuItem shareItem = menu.findItem(R.id.share);

		 // The share item in R.menu.items must declare an androidx.appcompat ShareActionProvider
		 // (app:actionProviderClass). Otherwise this cast or the next call fails.
		 ShareActionProvider shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

		shareProvider.setShareIntent(createShareIntent());
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// A new helper is created on every resume, so the strings are read fresh each time the
		// screen returns.
		stringsHelper = new LocaleHelper(getApplicationContext());
		refreshTitle();
	}
}
