/*
 * Checks each drawer item and the back button on MainActivity under Robolectric. Dialogs are found
 * by their fragment tags once the looper has run, and started intents are read from the shadow
 * application in order. The rate choice is checked in the love_sms preferences under
 * asked_to_rate. Installed apps are faked by adding packages to the shadow package manager, so the
 * same tap can be checked before and after an app is present.
 */
package inc.behindmask.lovesms;

import static inc.behindmask.lovesms.AppTestSupport.app;
import static inc.behindmask.lovesms.AppTestSupport.nextStartedActivity;
import static inc.behindmask.lovesms.AppTestSupport.selectDrawerItem;
import static inc.behindmask.lovesms.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import inc.behindmask.lovesms.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppTestSupport.startMain();
    }

    @Test
    public void aboutShowsTheDescriptionAndItsLinks() {
        selectDrawerItem(activity, R.id.nav_about);
        DialogFragment about = shownDialog("about_app");
        assertTrue(((TextView) about.getView().findViewById(R.id.tvAppDescription)).getText().toString().startsWith("Love SMS "));
        about.getView().findViewById(R.id.tvPageLink).performClick();
        // With no page app installed, the page link opens the web address.
        Intent page = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/SampleStudio", page.getDataString());

        // Once that package is present, the same link is expected in the app's own link form
        // wrapping the web address.
        install("com.facebook.katana", 3002850);
        about.getView().findViewById(R.id.tvPageLink).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/SampleStudio", nextStartedActivity().getDataString());

        about.getView().findViewById(R.id.tvSiteLink).performClick();
        // The site link starts a chooser, and the viewed address is in the intent it wraps.
        Intent site = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.samplestudio.example", site.getDataString());

        about.getView().findViewById(R.id.tvClose).performClick();
        // Dismissal is committed through the looper, so it must idle before the tag is looked up.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("about_app"));
    }

    @Test
    public void rateNowOpensTheStorePageAndIsRemembered() {
        selectDrawerItem(activity, R.id.nav_rate);
        shownDialog("rate_us").getView().findViewById(R.id.btnOk).performClick();
        // OK opens the store details page for the app's own package.
        assertEquals("market://details?id=inc.behindmask.lovesms", nextStartedActivity().getDataString());
        assertTrue(askedToRate());
    }

    @Test
    public void rateLaterOnlyClosesAndIsRemembered() {
        selectDrawerItem(activity, R.id.nav_rate);
        shownDialog("rate_us").getView().findViewById(R.id.tvNo).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("rate_us"));
        assertNull(nextStartedActivity());
        assertFalse(activity.isFinishing());
        assertTrue(askedToRate());
    }

    @Test
    public void backOnTheMainScreenAsksToRateFirstAndLaterCloses() {
        // The first back press shows the rate dialog instead of finishing, and declining it then
        // finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shownDialog("rate_us").getView().findViewById(R.id.tvNo).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnceAskedClosesAtOnce() {
        // commit() writes the flag synchronously, so it is set before back is pressed; with it
        // set, back finishes at once.
        app().getSharedPreferences("love_sms", Context.MODE_PRIVATE).edit().putBoolean("asked_to_rate", true).commit();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnOtherScreensReturnsToTheMainScreen() throws Exception {
        // Wallpapers and Favorites each change the toolbar title. Back restores it, and the
        // English list must load again while the activity stays open.
        for (int item : new int[] {R.id.nav_wallpapers, R.id.nav_favorite}) {
            selectDrawerItem(activity, item);
            assertFalse("Love SMS".contentEquals(activity.getSupportActionBar().getTitle()));
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals("Love SMS", activity.getSupportActionBar().getTitle());
            waitFor("the messages", () -> AppTestSupport.list(activity, 0).getChildCount() > 0);
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void shareAppSendsTheTextWithTheStoreLink() {
        selectDrawerItem(activity, R.id.nav_share);
        // The share item starts a chooser whose wrapped SEND intent carries the share text, the
        // app name and a store link for the app's package.
        Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_share_text, "Love SMS")
                        + " -\n\nhttps://play.google.com/store/apps/details?id=inc.behindmask.lovesms",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsOpensTheStoreSearch() {
        selectDrawerItem(activity, R.id.nav_more);
        Intent more = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/search?q="));
    }

    @Test
    public void loveQuotesOpensTheStorePageOrTheInstalledApp() {
        selectDrawerItem(activity, R.id.nav_love_quotes);
        // Without the package, the item opens its store page.
        assertEquals("market://details?id=com.crossappers.lovequotes", nextStartedActivity().getDataString());

        install("com.crossappers.lovequotes", 1);
        ComponentName launcher = new ComponentName("com.crossappers.lovequotes", "com.crossappers.lovequotes.Main");
        // A MAIN/LAUNCHER activity is registered for the package so it can be found as the app to
        // launch, and the item then starts that component.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        selectDrawerItem(activity, R.id.nav_love_quotes);
        assertEquals(launcher, nextStartedActivity().getComponent());
    }

    private DialogFragment shownDialog(String tag) {
        // DialogFragment.show commits its transaction later, so the looper runs before the tag is
        // looked up.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static boolean askedToRate() {
        return app().getSharedPreferences("love_sms", Context.MODE_PRIVATE).getBoolean("asked_to_rate", false);
    }

    private static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Adds the package to the shadow package manager, as if installed with that version code.
        shadowOf(app().getPackageManager()).installPackage(info);
    }
}
