/*
 * Robolectric tests of PagerActivity, launched with three steps and an AppConfig whose virality
 * flag the test chooses. One test turns to each page and reads its text. The other checks that the
 * Share item appears only with virality on, and that clicking it sends the store link for the
 * app's package.
 */
package com.sellenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PagerActivityTest {

    /**
     * The steps go in an ArrayList because putExtra needs a Serializable list. The images are
     * android.resource URIs of the app's own drawables, so Picasso can load them without a
     * network.
     */
    private static PagerActivity launch(boolean virality) {
        AppConfig config = new AppConfig();
        config.setHasVirality(virality);
        ArrayList<Step> steps = new ArrayList<>();
        steps.add(new Step(1, 1, "First", "android.resource://com.sellenix/drawable/step1"));
        steps.add(new Step(2, 1, "Second", "android.resource://com.sellenix/drawable/step2"));
        steps.add(new Step(3, 1, "Third", "android.resource://com.sellenix/drawable/step3"));
        Intent intent = new Intent().putExtra("config", config).putExtra("steps", steps);
        return Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
    }

    @Test
    public void stepsShowOnePageEachInOrder() {
        ViewPager pager = launch(false).findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        String[] texts = {"First", "Second", "Third"};
        for (int i = 0; i < texts.length; i++) {
            // showPage jumps to each position without animation. It then reads the text of the
            // child whose left edge matches the pager's scroll, so page i must show texts[i].
            assertEquals(texts[i], AppRun.showPage(pager, i));
        }
    }

    @Test
    public void shareShowsAndSendsStoreLinkOnlyWithVirality() {
        PagerActivity pager = launch(false);
        // The test builds its own RoboMenu and passes it straight to onCreateOptionsMenu, so it
        // can read the share item's visibility from a menu it holds.
        Menu menu = new RoboMenu(pager);
        pager.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.share).isVisible());

        pager = launch(true);
        menu = new RoboMenu(pager);
        pager.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.share).isVisible());
        // The click goes through onOptionsItemSelected, which must send ACTION_SEND with the store
        // link built from the package name com.sellenix.
        shadowOf(pager).clickMenuItem(R.id.share);
        Intent sent = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.sellenix",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
