/*
 * Gives the Robolectric tests one shared ModsSite per JVM, and helpers that wait on background
 * work by pumping the paused main looper.
 */
package mibemex.theminecraftmods;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import modssite.ModsSite;

import org.junit.BeforeClass;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Starts the mods site stand-in with the shipped data; runs the main looper until a condition holds. */
public abstract class WithSite {
    /**
     * Requests reach ModsSite through the JVM proxy, so this host need not resolve.
     */
    static final String SITE = "http://mods.example/";
    /**
     * Static, so one site serves every test class in the JVM; later class hooks find it already
     * set.
     */
    private static ModsSite sSite;

    @BeforeClass
    public static void startSite() throws IOException {
        if (sSite == null) sSite = ModsSite.startAsProxy(Paths.get("stubs/site/mods.tsv"));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Checked before each pump: a condition that is already true never times out, and a
            // false one fails after about 20 s.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs looper work due within the next 20 ms of fake time; the real sleep then lets
            // AsyncTask threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** True when no AsyncTask is queued or running and the main looper has nothing due. */
    static boolean settled() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The first view of the given type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        // Returns root itself when it matches, and null when nothing under it does.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
