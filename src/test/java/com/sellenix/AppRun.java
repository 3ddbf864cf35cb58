/*
 * The start: runs the app in Robolectric, its host here, as a phone starts it: the manifest's
 * launcher activity inside UILApplication, with the config server stand-in on this machine and the
 * app pointed at it by the "sellenix.server" property. It only does the host's part: it starts each
 * activity that the app asks for (splash, main screen, the first row's steps) and prints what each
 * screen shows. Not picked up by the plain test run; start it with: mvn -q test -Dtest=AppRun
 */
package com.sellenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        ConfigServer server = new ConfigServer(0);
        System.setProperty("sellenix.server", server.url());
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        System.out.println("== " + app.getClass().getSimpleName() + " started "
                + splash.getClass().getSimpleName() + " with its logo and progress bar");

        Activity main = start(awaitStart(splash));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        System.out.println("== " + main.getClass().getSimpleName() + ", " + list.getChildCount() + " rows:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.Title) + " | " + text(row, R.id.Difficulty)
                    + " | " + text(row, R.id.StepCount));
        }
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        System.out.print("  menu:");
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.print(" [" + menu.getItem(i).getTitle() + "]");
            }
        }
        System.out.println();

        list.getChildAt(0).performClick();
        Activity pager = start(awaitStart(main));
        ViewPager pages = pager.findViewById(R.id.pager);
        System.out.println("== " + pager.getClass().getSimpleName() + ", "
                + pages.getAdapter().getCount() + " pages:");
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            System.out.println("  page " + (i + 1) + ": " + showPage(pages, i));
        }
        server.stop();
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the activity starts another one, for at most ten seconds. */
    static Intent awaitStart(Activity from) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
    }

    /** Runs the main looper, without moving its clock, until done holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns to the page at position and gives the step text that the page in view shows. */
    static String showPage(ViewPager pages, int position) {
        pages.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = null;
        for (int c = 0; c < pages.getChildCount(); c++) {
            if (pages.getChildAt(c).getLeft() == pages.getScrollX()) {
                shown = text(pages.getChildAt(c), R.id.StepText).toString();
            }
        }
        return shown;
    }

    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}
