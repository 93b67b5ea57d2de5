/*
 * Exercises the rows of the message lists: each language tab's content and counter, the copy,
 * share and send buttons, and the favorite heart from tap to the Favorites screen and back. setUp
 * empties the favorites table before starting MainActivity, so every test begins with no message
 * stored as a favorite. The english field holds the English array for comparing row texts.
 */
package inc.behindmask.lovesms;

import static inc.behindmask.lovesms.AppTestSupport.isFavorite;
import static inc.behindmask.lovesms.AppTestSupport.list;
import static inc.behindmask.lovesms.AppTestSupport.nextStartedActivity;
import static inc.behindmask.lovesms.AppTestSupport.rowView;
import static inc.behindmask.lovesms.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import inc.behindmask.lovesms.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private MainActivity activity;
    private String[] english;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.clearFavorites();
        activity = AppTestSupport.startMain();
        english = activity.getResources().getStringArray(R.array.englishMessages);
    }

    @Test
    public void eachTabListsItsLanguageWithCounter() throws Exception {
        int[] arrays = {R.array.englishMessages, R.array.hindiMessages, R.array.banglishMessages, R.array.banglaMessages};
        for (int tab = 0; tab < arrays.length; tab++) {
            String[] messages = activity.getResources().getStringArray(arrays[tab]);
            RecyclerView list = list(activity, tab);
            // The adapter may be filled after the list appears, so the test waits for the count
            // before checking the last row.
            waitFor("tab " + tab, () -> list.getAdapter().getItemCount() == messages.length);
            int last = messages.length - 1;
            assertEquals(messages[last], ((TextView) rowView(list, last, R.id.messageText)).getText());
            // The counter reads position plus one over the total, so the last of 50 messages would
            // show 50/50.
            assertEquals(messages.length + "/" + messages.length, ((TextView) rowView(list, last, R.id.count)).getText());
        }
    }

    @Test
    public void copyPutsTheMessageOnTheClipboard() {
        rowView(list(activity, 0), 1, R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(english[1], clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("SMS copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsAChooserWithTheText() {
        rowView(list(activity, 0), 2, R.id.share).performClick();
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(english[2], share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendStartsSmsToWithTheBody() {
        // Send targets an SMS app through an sms: address with no number, and the body goes in the
        // sms_body extra.
        rowView(list(activity, 0), 0, R.id.send).performClick();
        Intent send = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("sms:", send.getDataString());
        assertEquals(english[0], send.getStringExtra("sms_body"));
    }

    @Test
    public void favoriteShowsInItsLanguageOnTheFavoritesScreenUntilToggledOff() throws Exception {
        View heart = rowView(list(activity, 0), 0, R.id.ibFavorite);
        heart.performClick();
        // The heart turns active on the click itself, while the database write finishes later,
        // hence the wait on isFavorite.
        assertTrue(heart.isActivated());
        // english0 is the UID of English message 0.
        waitFor("the favorite to be stored", () -> isFavorite("english0"));

        AppTestSupport.selectDrawerItem(activity, R.id.nav_favorite);
        waitFor("the favorites screen", () -> "Favorites".contentEquals(activity.getSupportActionBar().getTitle()));
        RecyclerView favorites = list(activity, 0);
        // Only the favorited English message is listed. It is numbered 1/1 because the counter
        // counts the favorites list, not the full array.
        waitFor("the English favorites", () -> favorites.getAdapter().getItemCount() == 1);
        assertEquals(english[0], ((TextView) rowView(favorites, 0, R.id.messageText)).getText());
        assertEquals("1/1", ((TextView) rowView(favorites, 0, R.id.count)).getText());
        View noHindiFavorites = ((View) list(activity, 1).getParent()).findViewById(R.id.tvNoFavorites);
        // A tab with no favorites shows tvNoFavorites beside its empty list, while the English tab
        // keeps that text hidden.
        waitFor("the empty Hindi tab's text", () -> noHindiFavorites.getVisibility() == View.VISIBLE);
        assertEquals(0, list(activity, 1).getAdapter().getItemCount());
        assertEquals(View.GONE, ((View) favorites.getParent()).findViewById(R.id.tvNoFavorites).getVisibility());

        rowView(favorites, 0, R.id.ibFavorite).performClick();
        // Tapping the heart on the Favorites screen removes the row from the database.
        waitFor("the favorite to be removed", () -> !isFavorite("english0"));
    }
}
