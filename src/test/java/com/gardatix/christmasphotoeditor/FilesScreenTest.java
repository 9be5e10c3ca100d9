/*
 * Exercises the saved-files screen under Robolectric: one tab per picture folder under external
 * Pictures, each page's grid and empty text, the tap through to FullScreenActivity, and the
 * options menu's share item. FOLDERS and TITLES are parallel arrays, so index i names both the
 * folder Host.image fills and the tab title expected at position i. The tests therefore expect the
 * screen to order its tabs the same way. page() moves the pager and idles the main looper so the
 * chosen fragment has a view before the assertions read it.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesScreenTest {
    /**
     * FOLDERS[i] pairs with TITLES[i], so reordering one array without the other breaks both
     * tests.
     */
    private static final String[] FOLDERS = {"Christmas Single Frame", "Christmas Double Frame", "Christmas Wallpapers", "Christmas Greetings"};
    private static final int[] TITLES = {R.string.single_frame, R.string.double_frame, R.string.christmas_wallpapers, R.string.greeting};

    /** Shows tab i and returns its page. */
    private static View page(FilesScreen screen, int i) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        pager.setCurrentItem(i, false);
        // Idling runs the fragment work that setCurrentItem queued; without it the page's getView
        // can still be null.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        return shown.getView();
    }

    private static File pictures() {
        // The same Pictures root is used by FullScreenActivityTest and GreetingEditActivityTest,
        // so saved files are looked up where those tests write them.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
    }

    @Test
    public void tabsListTheFourFoldersOpenTheViewerAndShare() throws Exception {
        Host.grantAll();
        File[] saved = new File[4];
        for (int i = 0; i < 4; i++) {
            // Each folder gets one 40x40 PNG in its own colour (i=0 gives 0x102030, i=1 gives
            // 0x204060), so every tab must list exactly one file.
            saved[i] = Host.image(pictures(), FOLDERS[i], "card" + i + ".png", 0x102030 * (i + 1));
        }
        // setup() runs the activity through resume only after the four files exist, so the screen
        // lists them on first load.
        FilesScreen screen = Robolectric.buildActivity(FilesScreen.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(screen.getString(TITLES[i]), tabs.getTabAt(i).getText().toString());
            View page = page(screen, i);
            GridView grid = page.findViewById(R.id.grid);
            assertEquals(1, grid.getAdapter().getCount());
            assertEquals(View.GONE, page.findViewById(R.id.text_empty).getVisibility());
            // The cell shows the saved picture: its image has room and Glide has loaded into it.
            ImageView cell = grid.getChildAt(0).findViewById(R.id.ivImage);
            // Images load off the main thread, so the test polls until the cell has been laid out
            // and filled before clicking it.
            Host.await(() -> cell.getHeight() > 0 && cell.getDrawable() != null);
            grid.getChildAt(0).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the intent from its own click.
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(FullScreenActivity.class.getName(), open.getComponent().getClassName());
            // The viewer receives the absolute path under the "image" extra, the same key
            // FullScreenActivityTest passes when opening it.
            assertEquals(saved[i].getAbsolutePath(), open.getStringExtra("image"));
        }

        // The menu's share item offers the installed share targets; picking one sends the app link.
        ComponentName target = new ComponentName("share.target", "share.target.Send");
        // Registers one activity that accepts ACTION_SEND for text, so the share submenu lists
        // exactly this target.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/*");
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(target, filter);
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        MenuItem share = menu.findItem(R.id.share);
        // Opening the share item fills its submenu; the next call picks the entry with item id 0,
        // which the test expects to be the registered target.
        menu.performItemAction(share, 0);
        share.getSubMenu().performIdentifierAction(0, 0);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(target, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is the app name, a newline, then the store link ending in this package
        // name.
        assertEquals(screen.getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + screen.getPackageName(),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyFoldersShowNoSavedFiles() {
        Host.grantAll();
        // Only folder 1 is created, and it is left empty; the other three do not exist, so both a
        // missing folder and an empty one must show no_saved_files.
        new File(pictures(), FOLDERS[1]).mkdirs();
        FilesScreen screen = Robolectric.buildActivity(FilesScreen.class).setup().get();
        for (int i = 0; i < 4; i++) {
            View page = page(screen, i);
            assertEquals(0, ((GridView) page.findViewById(R.id.grid)).getAdapter().getCount());
            TextView empty = page.findViewById(R.id.text_empty);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(screen.getString(R.string.no_saved_files), empty.getText().toString());
        }
    }
}
