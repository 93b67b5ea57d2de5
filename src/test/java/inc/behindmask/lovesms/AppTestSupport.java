/*
 * Shared helpers for the Robolectric tests. They start MainActivity the way the launcher would and
 * step the main looper while background loading finishes. They also find a tab's message list and
 * a row's views once laid out, and run database calls on a worker thread. Most helpers loop
 * through waitFor, so a screen that never appears fails the test after fifteen seconds instead of
 * hanging.
 */
package inc.behindmask.lovesms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import inc.behindmask.lovesms.activity.MainActivity;
import inc.behindmask.lovesms.data.db.AppDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a person would: the launcher's start, the drawer, the rows of a tab. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its clock too, until the condition holds: background work posts its results there. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Advancing the looper's clock lets posted and delayed UI work run, and the real sleep
            // gives worker threads time to finish.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** MainActivity from the manifest's launcher intent, its English messages listed. */
    static MainActivity startMain() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // asSubclass fails the test at once if the launcher activity is not a MainActivity;
        // setup() takes it through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch)
                .setup().get();
        waitFor("the English messages", () -> list(activity, 0).getChildCount() > 0);
        return activity;
    }

    /** Picks a drawer item; its action runs once the drawer has closed. */
    static void selectDrawerItem(MainActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        NavigationView navView = activity.findViewById(R.id.nav_view);
        navView.getMenu().performIdentifierAction(itemId, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
    }

    /** The fragment of the current destination. */
    static Fragment destination(MainActivity activity) {
        // The NavHostFragment sits under nav_host_fragment, and its own child manager holds the
        // shown destination under the same id.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** The message list of a language tab (0 English ... 3 Bangla), once the current screen has laid it out. */
    static RecyclerView list(MainActivity activity, int tab) {
        // A one-element array lets the lambda hand what it finds back out.
        RecyclerView[] list = new RecyclerView[1];
        waitFor("tab " + tab, () -> {
            ViewPager pager = destination(activity).getView().findViewById(R.id.viewpager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // ViewPager places page n at left n times the pager width; on a 1080-pixel pager,
                // tab 2 starts at 2160. Pages of width 0 are not laid out yet and are skipped.
                if (page.getWidth() > 0 && page.getLeft() == tab * pager.getWidth()) {
                    list[0] = page.findViewById(R.id.rvSms);
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    /** A view of a row of a list, shown. */
    static <T extends View> T rowView(RecyclerView list, int position, int viewId) {
        // Scrolling and idling make the list lay out that position, so
        // findViewHolderForAdapterPosition has a holder for it.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Database work off the main thread, as the app does it. */
    static <T> T inBackground(Callable<T> work) {
        try {
            // get() blocks until the work ends, and an exception thrown by the work comes back
            // wrapped and fails the test as an AssertionError.
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void clearFavorites() {
        inBackground(() -> {
            // clearAllTables refuses the main thread, hence inBackground.
            AppDatabase.getInstance().clearAllTables();
            return null;
        });
    }

    static boolean isFavorite(String uid) {
        // A stored message is one for which the DAO answers 1 for its UID, such as "english0" for
        // the first English message.
        return inBackground(() -> AppDatabase.getInstance().favoriteDao().isFavorite(uid) == 1);
    }
}
