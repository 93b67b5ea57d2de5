/*
 * Prints and pictures the first screen a user sees. It shows the toolbar title, the tab titles
 * and, for each row the English list has laid out, its counter and message, then writes a PNG of
 * the whole window.
 */
package inc.behindmask.lovesms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import example.content.ContentServer;
import inc.behindmask.lovesms.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start (not one of the tests): runs MainActivity under Robolectric from the
 * manifest's launcher intent, with the content server stand-in serving stubs/test/images, prints
 * what the screen shows and writes it to target/love-sms-start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveSmsStart {

    @Test
    public void start() throws Exception {
        // The files under stubs/test/images are served before the activity starts loading.
        ContentServer.start(new File("stubs/test/images"));
        MainActivity activity = AppTestSupport.startMain();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        }
        System.out.println(titles);
        RecyclerView list = AppTestSupport.list(activity, 0);
        // Only the rows currently laid out are children, so a long list prints just its visible
        // part.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.count)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.messageText)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the quality value of 100 is ignored
        // by the lossless PNG format.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws and the run fails.
        File png = new File("target/love-sms-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
