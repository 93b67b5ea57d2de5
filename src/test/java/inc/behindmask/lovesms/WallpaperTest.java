/*
 * Robolectric tests of the wallpaper gallery and slider against ContentServer, which serves the
 * images of stubs/test/images over HTTPS. openGallery opens the gallery from the drawer and waits
 * for three thumbnails; openSlider taps one and builds WallpaperSliderActivity from the intent
 * that tap started; openLoadedSlider also waits for the page's bitmap, which download, share and
 * set need. Results are read from toasts, dialogs, saved files, the share intent and the shadow
 * WallpaperManager. The server is static state shared by the whole JVM: one test stops it, and the
 * next @Before serves again.
 */
package inc.behindmask.lovesms;

import static inc.behindmask.lovesms.AppTestSupport.app;
import static inc.behindmask.lovesms.AppTestSupport.nextStartedActivity;
import static inc.behindmask.lovesms.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.NavController;
import example.content.ContentServer;
import inc.behindmask.lovesms.activity.MainActivity;
import inc.behindmask.lovesms.activity.WallpaperSliderActivity;
import inc.behindmask.lovesms.fragment.FullscreenWallpaperFragment;
import inc.behindmask.lovesms.model.Image;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * The first four bytes of the PNG file signature; assertPng compares the head of a saved or
     * cached file with them.
     */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G'};

    @Before
    public void startContentServer() throws Exception {
        // start returns early while a server runs, so a server is really started only for the
        // first test and after the no-network test has stopped it.
        ContentServer.start(new File("stubs/test/images"));
    }

    @Test
    public void galleryShowsTheThumbnailsOfTheServer() throws Exception {
        RecyclerView grid = openGallery(AppTestSupport.startMain());
        for (int i = 0; i < 3; i++) {
            // Each thumbnail loads on its own, so each one is awaited rather than checked once.
            ImageView thumbnail = (ImageView) grid.getChildAt(i);
            waitFor("thumbnail " + i, () -> thumbnail.getDrawable() != null);
        }
    }

    @Test
    public void galleryWithoutNetworkWarnsAndTellsTheLoadFailed() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        // The network info is cleared and the server stopped, so the app sees no connection and
        // its request to content.example also fails.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ContentServer.stop();
        AppTestSupport.selectDrawerItem(activity, R.id.nav_wallpapers);
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Asserted at once, unlike the failure toast below, which comes only after the request has
        // failed.
        assertEquals("No internet connection", snackbar.getText().toString());
        waitFor("the failure message", () -> "Failed to load wallpapers.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, AppTestSupport.destination(activity).getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void leavingTheGalleryBeforeItsAnswerKeepsTheAppRunning() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        FragmentManager host = AppTestSupport.destination(activity).getFragmentManager();
        ((NavController) activity.findViewById(R.id.nav_host_fragment).getTag()).navigate(R.id.wallpaperFragment);
        // Runs the navigation's fragment transaction now, so the gallery's view exists for
        // findViewById.
        host.executePendingTransactions();
        // The adapter is kept because the gallery's view goes away once the back press is
        // executed.
        RecyclerView.Adapter<?> gallery = ((RecyclerView) activity.findViewById(R.id.rvWallpapers)).getAdapter();
        activity.onBackPressed();
        host.executePendingTransactions();
        // The answer arrives after the gallery was left; it still fills the kept adapter with
        // three items, and the test ends without an exception from that late delivery.
        waitFor("the answer", () -> gallery.getItemCount() == 3);
    }

    @Test
    public void sliderOpensAtTheTappedImageAndSwipeHidesTheActions() throws Exception {
        WallpaperSliderActivity slider = openSlider(1);
        TextView label = slider.findViewById(R.id.lblCount);
        // Tapped position 1 of three reads as 2/3.
        assertEquals("2/3", label.getText().toString());
        View topBar = slider.findViewById(R.id.topBar);
        View setButton = slider.findViewById(R.id.btnSetWallpaper);

        ((ViewPager) slider.findViewById(R.id.vpWallpaper)).setCurrentItem(2);
        assertEquals("3/3", label.getText().toString());
        // Changing page fades the top bar and the set button to alpha 0; the fade is animated, so
        // it is polled, as is the return to alpha 1 after tapping the image.
        waitFor("the actions to hide", () -> topBar.getAlpha() == 0f && setButton.getAlpha() == 0f);
        page(slider).getView().findViewById(R.id.ivWallpaper).performClick();
        waitFor("the actions to show", () -> topBar.getAlpha() == 1f && setButton.getAlpha() == 1f);
    }

    @Test
    public void downloadSavesAPngWithThePermissionOrTellsItFailed() throws Exception {
        grantStoragePermission();
        // A plain file takes the path of the Love SMS folder under Pictures, so the first save
        // can't create the folder and fails; the parents are made so that createNewFile succeeds.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Love SMS");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        WallpaperSliderActivity slider = openLoadedSlider();
        slider.findViewById(R.id.ibDownload).performClick();
        waitFor("the failure message", () -> "Saving wallpaper failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page(slider).getView().findViewById(R.id.progressBar).getVisibility());

        // With the file gone the second save can create the folder, and success shows a dialog
        // rather than a toast.
        folder.delete();
        slider.findViewById(R.id.ibDownload).performClick();
        waitFor("the saved message", () -> "Wallpaper saved.".equals(latestDialogMessage()));
        File[] saved = folder.listFiles();
        // Exactly one file is saved; assertPng checks that its bytes begin as a PNG.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertPng(saved[0]);
    }

    @Test
    public void downloadAsksForThePermissionAndARefusalToasts() throws Exception {
        WallpaperSliderActivity slider = openLoadedSlider();
        slider.findViewById(R.id.ibDownload).performClick();
        // No permission was granted in this test, so the click asks for it with
        // REQUEST_CODE_DOWNLOAD; Robolectric shows no permission dialog, so the refusal is
        // delivered by calling the callback directly.
        assertEquals(WallpaperSliderActivity.REQUEST_CODE_DOWNLOAD, shadowOf(slider).getLastRequestedPermission().requestCode);
        slider.onRequestPermissionsResult(WallpaperSliderActivity.REQUEST_CODE_DOWNLOAD,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is required.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsACachedPngThroughTheFileProvider() throws Exception {
        grantStoragePermission();
        WallpaperSliderActivity slider = openLoadedSlider();
        slider.findViewById(R.id.ibShare).performClick();
        // A one-slot array lets the lambda keep the intent it polled, since a local captured by a
        // lambda must be effectively final.
        Intent[] chooser = new Intent[1];
        waitFor("the share chooser", () -> (chooser[0] = nextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser carries the send intent in EXTRA_INTENT, and that intent carries the image's
        // Uri in EXTRA_STREAM.
        Uri stream = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.crossappers.love_sms_provider", stream.getAuthority());
        // The shared file is expected under the app cache's images folder, named by the Uri's last
        // segment.
        File cached = new File(new File(app().getCacheDir(), "images"), stream.getLastPathSegment());
        assertPng(cached);
    }

    @Test
    public void setGivesTheBitmapToTheWallpaperManager() throws Exception {
        WallpaperSliderActivity slider = openLoadedSlider();
        slider.findViewById(R.id.btnSetWallpaper).performClick();
        waitFor("the set message", () -> "Wallpaper is set.".equals(latestDialogMessage()));
        // The shadow WallpaperManager keeps the bitmap set for FLAG_SYSTEM; non-null means the set
        // reached it.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void eachActionToastsBeforeTheImageHasLoaded() throws Exception {
        grantStoragePermission();
        // An image whose URL names no file in the served folder, so ContentServer answers 404 and
        // the load fails.
        Image missing = new Image();
        missing.setSmall("https://content.example/missing.png");
        missing.setLarge("https://content.example/missing.png");
        ArrayList<Image> images = new ArrayList<>();
        images.add(missing);
        Intent intent = new Intent(app(), WallpaperSliderActivity.class).putExtra("position", 0).putExtra("images", images);
        WallpaperSliderActivity slider = Robolectric.buildActivity(WallpaperSliderActivity.class, intent).setup().get();
        waitFor("the failed load", () -> "Failed to load wallpaper.".equals(ShadowToast.getTextOfLatestToast()));
        for (int id : new int[] {R.id.ibDownload, R.id.ibShare, R.id.btnSetWallpaper}) {
            // Reset before each click so that the toast checked is that click's own, not the load
            // failure's or the previous click's.
            ShadowToast.reset();
            slider.findViewById(id).performClick();
            assertEquals("Wallpaper in not loaded.", ShadowToast.getTextOfLatestToast());
        }
    }

    private static RecyclerView openGallery(MainActivity activity) throws Exception {
        AppTestSupport.selectDrawerItem(activity, R.id.nav_wallpapers);
        assertEquals("Wallpapers", activity.getSupportActionBar().getTitle());
        RecyclerView grid = activity.findViewById(R.id.rvWallpapers);
        waitFor("the three wallpapers", () -> grid.getChildCount() == 3);
        return grid;
    }

    /** Taps a thumbnail of the gallery and starts the slider with the intent it sent. */
    private static WallpaperSliderActivity openSlider(int position) throws Exception {
        openGallery(AppTestSupport.startMain()).getChildAt(position).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(WallpaperSliderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WallpaperSliderActivity.class, intent).setup().get();
    }

    private static WallpaperSliderActivity openLoadedSlider() throws Exception {
        WallpaperSliderActivity slider = openSlider(0);
        // getMBitmap stays null until the page's image has loaded; before that the actions only
        // toast, as the last test shows.
        waitFor("the wallpaper", () -> page(slider).getMBitmap() != null);
        return slider;
    }

    private static FullscreenWallpaperFragment page(WallpaperSliderActivity slider) {
        ViewPager pager = slider.findViewById(R.id.vpWallpaper);
        return (FullscreenWallpaperFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static void grantStoragePermission() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog yet, or one without a message view, gives null, so waitFor keeps polling
        // instead of failing on a null.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void assertPng(File file) throws Exception {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            // read must fill all four bytes; a shorter file fails here.
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(PNG_SIGNATURE, head);
    }
}
