/*
 * Runs the app once under Robolectric with native graphics and asserts nothing: its output is the
 * printed texts and the PNG. Control goes from ModsSite to a manifest lookup of the launcher
 * activity, then to a loop that pumps the main looper, and ends with a text dump and a bitmap
 * capture of the window's decor view. The loop's stop time and the loaded flag are set in its body
 * and read by its condition.
 */
package mibemex.theminecraftmods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import modssite.ModsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start command (see README): starts the mods site stand-in on the data file in -Dmods.data
 * (stubs/site/mods.tsv by default), then the manifest's launcher activity as the host does, runs
 * the main looper until the list has loaded (or the offline screen shows) or 20 seconds have
 * passed, prints the texts on the screen and writes target/screenshot.png. Its name keeps it out
 * of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ModsSite.startAsProxy(Paths.get(System.getProperty("mods.data", "stubs/site/mods.tsv")));
        // The launcher activity is looked up rather than named, so whichever activity carries MAIN
        // and LAUNCHER is started, and it gets this same intent.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher).asSubclass(Activity.class), main).setup().get();

        // Null when the first screen has no such view; the loop then counts the app as loaded on
        // its first pass.
        RecyclerView list = activity.findViewById(R.id.recycler_view_main);
        long deadline = System.currentTimeMillis() + 20000;
        boolean loaded = false;
        // Once the list and its page tasks are done, one more second lets the images arrive.
        for (long end = deadline; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // && binds tighter than ||, so this is loaded when there is no list, or when the list
            // has items and no task or looper work remains.
            if (!loaded && (list == null || list.getAdapter().getItemCount() > 0 && WithSite.settled())) {
                loaded = true;
                // The loop never runs past the 20 s deadline: loading at 19.5 s still stops at 20
                // s, not at 20.5 s.
                end = Math.min(deadline, System.currentTimeMillis() + 1000);
            }
        }

        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Prints, depth first, every TextView that has text and some visible part;
     * getGlobalVisibleRect is false for views that are hidden or clipped out.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
