/*
 * Checks what MainActivity shows on start: the toolbar title and four language tabs in order. Tab
 * 0 must have the first message of the English array at the top. It also checks the drawer's seven
 * items in order and a banner ad slot whose AdView ends up hidden.
 */
package inc.behindmask.lovesms;

import static inc.behindmask.lovesms.AppTestSupport.startMain;
import static inc.behindmask.lovesms.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import inc.behindmask.lovesms.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsToolbarTabsMessagesAndDrawer() throws Exception {
        MainActivity activity = startMain();
        assertEquals("Love SMS", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Two tabs are named for Bangla, one in Latin letters and one in Bengali script, matching
        // tabs 2 and 3 of the message arrays.
        String[] titles = {"English", "Hindi", "Bangla", "বাংলা"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
        TextView first = AppTestSupport.rowView(AppTestSupport.list(activity, 0), 0, R.id.messageText);
        assertEquals(activity.getResources().getStringArray(R.array.englishMessages)[0], first.getText());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        // The drawer opens without animation, so one idle is enough for isDrawerOpen to report it.
        assertEquals(true, drawer.isDrawerOpen(GravityCompat.START));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        String[] items = {"Favorites", "Wallpapers", "About", "Love Quotes", "Share", "Rate", "More apps"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getItem(i).getTitle());
        }
    }

    @Test
    public void bannerFailsToLoadThroughTheAdStandInAndHides() throws Exception {
        MainActivity activity = startMain();
        FrameLayout adLayout = activity.findViewById(R.id.adLayout);
        assertEquals(1, adLayout.getChildCount());
        View banner = adLayout.getChildAt(0);
        // The test compares exact classes, so a subclass of AdView would fail.
        assertEquals(AdView.class, banner.getClass());
        // The check passes once the banner has been set to GONE; otherwise waitFor fails the test
        // after fifteen seconds.
        waitFor("the banner to hide", () -> banner.getVisibility() == View.GONE);
    }
}
