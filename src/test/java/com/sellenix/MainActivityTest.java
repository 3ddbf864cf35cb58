/*
 * Robolectric tests of MainActivity, each launched with an AppConfig in the "config" extra. They
 * check the tutorial list, the ad banner, the toolbar menu and the links it opens, what a row tap
 * sends to PagerActivity, and adding or removing rows through the adapter. Every test goes through
 * launch(), which creates the activity and then drains the main looper so the RecyclerView has
 * real child rows to read. The tutorial titles, difficulties and step counts expected here are the
 * ones the app itself supplies.
 */
package com.sellenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Puts the config in the intent under "config", the key MainActivity reads. setup() runs
     * create, start and resume. The idle() call then runs the layout work still queued, without
     * which getChildAt would find no rows.
     */
    private static MainActivity launch(AppConfig config) {
        Intent intent = new Intent().putExtra("config", config);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * A fresh AppConfig with MoreApps switched off, so by default the MoreApps menu item is hidden
     * and clicking it starts nothing.
     */
    private static AppConfig config() {
        AppConfig config = new AppConfig();
        config.setHasMoreApps(false);
        return config;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Expects two rows. The second row shows the title, the difficulty and the step count as "<n>
     * Steps", for example 3 steps shown as "3 Steps". Its image must end up as a bitmap built from
     * R.drawable.step2.
     */
    @Test
    public void listJoinsTutorialsWithStepsAndDropsUntitledAndEmptyOnes() throws Exception {
        RecyclerView list = launch(config()).findViewById(R.id.my_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("List your first product", text(row, R.id.Title));
        assertEquals("Medium", text(row, R.id.Difficulty));
        assertEquals("3 Steps", text(row, R.id.StepCount));
        ImageView image = row.findViewById(R.id.Image);
        // Picasso loads the image off the main thread, so the test keeps draining the looper until
        // a BitmapDrawable appears, for at most ten seconds.
        AppRun.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(R.drawable.step2,
                shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
    }

    @Test
    public void bannerHoldsAnAdWithTheConfiguredUnitOnlyWhenConfigured() {
        AppConfig config = config();
        // With the default config the banner container stays empty. Turning the banner on with a
        // unit id must place an AdView carrying that same id as its first child.
        assertEquals(0, ((RelativeLayout) launch(config).findViewById(R.id.banner)).getChildCount());
        config.setHasAdmobBanner(true);
        config.setAdmobBanner("banner-unit-1");
        RelativeLayout banner = launch(config).findViewById(R.id.banner);
        assertEquals("banner-unit-1", ((AdView) banner.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void menuShowsConfiguredItemsAndOpensTheirUrls() {
        AppConfig config = config();
        config.setTextMenuItem1("Blog");
        config.setUrlMenuItem1("https://blog.example/");
        MainActivity main = launch(config);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Rate is visible in any config here. Item 1 takes the configured text as its title. Items
        // 2 and 3 have no text set and stay hidden, and MoreApps is hidden because config() turns
        // it off.
        assertTrue(menu.findItem(R.id.rate).isVisible());
        assertEquals("Blog", menu.findItem(R.id.item1).getTitle().toString());
        assertFalse(menu.findItem(R.id.item2).isVisible());
        assertFalse(menu.findItem(R.id.item3).isVisible());
        assertFalse(menu.findItem(R.id.MoreApps).isVisible());

        // Rate opens the store page for the app's own package, here com.sellenix.
        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals("https://play.google.com/store/apps/details?id=com.sellenix",
                shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.item1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://blog.example/", opened.getDataString());
        // With MoreApps off, clicking its id starts no activity at all.
        shadowOf(main).clickMenuItem(R.id.MoreApps);
        assertNull(shadowOf(main).getNextStartedActivity());
        // The home button finishes MainActivity.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.isFinishing());

        // A second launch with MoreApps on and a URL set must show the item, and clicking it opens
        // that URL.
        config.setHasMoreApps(true);
        config.setMoreAppsUrl("https://apps.example/");
        main = launch(config);
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.MoreApps).isVisible());
        shadowOf(main).clickMenuItem(R.id.MoreApps);
        assertEquals("https://apps.example/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void rowTapOpensPagerWithConfigAndThatTutorialsSteps() {
        MainActivity main = launch(config());
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        // Tapping the second row must start PagerActivity. The intent must carry the config and
        // that tutorial's three steps, in order.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getSerializableExtra("config") instanceof AppConfig);
        List<Step> steps = (List<Step>) opened.getSerializableExtra("steps");
        assertEquals(3, steps.size());
        assertEquals("Take a photo of the product.", steps.get(0).getText());
    }

    @Test
    public void addItemAndDeleteItemChangeTheShownList() {
        RecyclerView list = launch(config()).findViewById(R.id.my_recycler_view);
        MyRecyclerViewAdapter adapter = (MyRecyclerViewAdapter) list.getAdapter();
        List<Step> steps = new ArrayList<>();
        steps.add(new Step(9, 9, "New step", "android.resource://com.sellenix/drawable/step1"));
        // Inserts a new tutorial at position 0. One second of looper time lets the change reach
        // the laid-out rows, so there are three rows and the former first row moves down to index
        // 1.
        adapter.addItem(new Tutorial(9, "New tutorial", "Easy", steps), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, list.getChildCount());
        assertEquals("New tutorial", text(list.getChildAt(0), R.id.Title));
        assertEquals("Set up your shop", text(list.getChildAt(1), R.id.Title));

        // Removing position 0 takes out the added tutorial, and the original first tutorial is
        // back at the top.
        adapter.deleteItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list.getChildCount());
        assertEquals("Set up your shop", text(list.getChildAt(0), R.id.Title));
    }
}
