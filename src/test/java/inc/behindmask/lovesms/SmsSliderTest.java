/*
 * Robolectric tests of the message reader, opened the way a user opens it. openReader taps a row
 * of the first list of MainActivity, takes back the intent that tap started, builds
 * SmsSliderActivity from it and waits until its ViewPager has pages. page and text read views of
 * the current page's fragment, so every check made after setCurrentItem sees the newly shown page.
 * The first test checks the message, the counter, copying and storing a favorite; the second
 * stores favorites first and checks that the reader pages only through them.
 */
package inc.behindmask.lovesms;

import static inc.behindmask.lovesms.AppTestSupport.inBackground;
import static inc.behindmask.lovesms.AppTestSupport.isFavorite;
import static inc.behindmask.lovesms.AppTestSupport.list;
import static inc.behindmask.lovesms.AppTestSupport.nextStartedActivity;
import static inc.behindmask.lovesms.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import inc.behindmask.lovesms.activity.MainActivity;
import inc.behindmask.lovesms.activity.SmsSliderActivity;
import inc.behindmask.lovesms.data.db.AppDatabase;
import inc.behindmask.lovesms.data.db.entity.Sms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsSliderTest {
    private String[] english;

    @Before
    public void setUp() {
        // Each test starts with no stored favorites, so the favorites list of the second test
        // holds just the two added there.
        AppTestSupport.clearFavorites();
        english = AppTestSupport.app().getResources().getStringArray(R.array.englishMessages);
    }

    @Test
    public void readerOpensAtTheTappedMessageAndSwipes() throws Exception {
        ViewPager pager = openReader(AppTestSupport.startMain(), 2);
        assertEquals(english[2], text(pager, R.id.messageText));
        // The counter is 1-based over the six pages: position 2 reads "3/6".
        assertEquals("3/6", text(pager, R.id.count));

        pager.setCurrentItem(3);
        assertEquals(english[3], text(pager, R.id.messageText));
        assertEquals("4/6", text(pager, R.id.count));
        page(pager).findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) pager.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(english[3], clipboard.getPrimaryClip().getItemAt(0).getText());
        page(pager).findViewById(R.id.ibFavorite).performClick();
        // The favorite is stored asynchronously, so this polls instead of asserting at once; its
        // id joins "english" and the message's index, like the ids in the next test.
        waitFor("the favorite to be stored", () -> isFavorite("english3"));
    }

    @Test
    public void readerOfTheFavoritesPagesThroughTheFavoritesOnly() throws Exception {
        inBackground(() -> {
            AppDatabase.getInstance().favoriteDao().addFavorite(new Sms("english1", "english", english[1]));
            AppDatabase.getInstance().favoriteDao().addFavorite(new Sms("english4", "english", english[4]));
            return null;
        });
        MainActivity activity = AppTestSupport.startMain();
        AppTestSupport.selectDrawerItem(activity, R.id.nav_favorite);
        // After the switch, list(activity, 0) yields the favorites list, which openReader then
        // taps; two child rows means both favorites are bound.
        waitFor("the favorites", () -> "Favorites".contentEquals(activity.getSupportActionBar().getTitle())
                && list(activity, 0).getChildCount() == 2);
        ViewPager pager = openReader(activity, 1);
        assertEquals(2, pager.getAdapter().getCount());
        // Row 1 holds english[4], the second favorite, so the reader opens on the second of its
        // two pages.
        assertEquals(english[4], text(pager, R.id.messageText));
        assertEquals("2/2", text(pager, R.id.count));
        pager.setCurrentItem(0);
        assertEquals(english[1], text(pager, R.id.messageText));
    }

    /** Taps a message of the English tab and starts the reader with the intent it sent. */
    private static ViewPager openReader(MainActivity activity, int position) throws Exception {
        RecyclerView english = list(activity, 0);
        // The result is unused; the call comes before findViewHolderForAdapterPosition, which
        // returns null for a row without a bound view.
        AppTestSupport.rowView(english, position, R.id.messageText);
        english.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = nextStartedActivity();
        assertEquals(SmsSliderActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric doesn't start the activity named in startActivity, so the reader is built
        // from the captured intent; setup runs it through create, start and resume.
        SmsSliderActivity reader = Robolectric.buildActivity(SmsSliderActivity.class, intent).setup().get();
        ViewPager pager = reader.findViewById(R.id.vpSms);
        // The adapter is checked first because page() dereferences it.
        waitFor("the reader's pages", () -> pager.getAdapter() != null && page(pager) != null);
        return pager;
    }

    private static View page(ViewPager pager) {
        // instantiateItem at the current index gives back the fragment already showing that page.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static CharSequence text(ViewPager pager, int viewId) {
        return ((TextView) page(pager).findViewById(viewId)).getText();
    }
}
