/*
 * Keeps two process-wide LruCaches that any screen reaches through static methods: up to 20 mod
 * pages keyed by page URL and up to 10 bitmaps keyed by image URL, since LruCache counts entries
 * unless sizeOf is overridden. Pages are stored as JSON text and rebuilt on each read, and
 * onCreate starts the YandexMetrica analytics library for the whole app.
 */
package mibemex.theminecraftmods;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.yandex.metrica.YandexMetrica;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {
    private static final int CACHE_SIZE = 20;
    private static final int CACHE_IMAGE_SIZE = 10;
    private static final String YANDEX_METRICA_API_KEY = "YOUR_YANDEX_METRICA_API_KEY";

    /**
     * Static, so both caches outlive every activity and fragment and last as long as the process;
     * the least recently used entry is dropped once a cache is full.
     */
    private static LruCache<String, String> sCache = new LruCache<>(CACHE_SIZE);
    private static LruCache<String, Bitmap> sImageCache = new LruCache<>(CACHE_IMAGE_SIZE);

    @Override
    public void onCreate() {
        super.onCreate();

        // Any Throwable from the analytics library is only logged, so a failure there does not
        // stop the app from starting.
        try {
            YandexMetrica.activate(getApplicationContext(), YANDEX_METRICA_API_KEY);
            YandexMetrica.enableActivityAutoTracking(this);
        } catch (Throwable tr) {
            Log.e("Application Class", tr.getLocalizedMessage(), tr);
        }
    }

    public static void setImageCache(String imageUrl, Bitmap image) {
        sImageCache.put(imageUrl, image);
    }

    public static Bitmap getImageCached(String imageUrl) {
        return sImageCache.get(imageUrl);
    }

    public static void clearImageCache(String imageUrl) {
        sImageCache.remove(imageUrl);
    }

    public static void clearImageCache() {
        sImageCache.evictAll();
    }


    /**
     * Stores the page's JSON text rather than the object itself; if toJSON fails, the error is
     * logged and the cache is left unchanged.
     */
    public static void setFullPageCache(String pageUrl, ModPage page) {

        try {
            String pageStr = page.toJSON().toString();
            sCache.put(pageUrl, pageStr);
        } catch (JSONException e) {
            Log.e("APP", "JSON parsing error: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Builds a new ModPage from the stored text on each call, so callers never share one instance;
     * a missing entry or text that no longer parses gives null.
     */
    public static ModPage getFullPageCached(String pageUrl) {
        ModPage page;

        if (sCache.get(pageUrl) == null) {
            page = null;
        } else {
            try {
                page = new ModPage(new JSONObject(sCache.get(pageUrl)));
            } catch (JSONException e) {
                Log.e("APP", "JSON parsing error: " + e.getLocalizedMessage(), e);
                page = null;
            }
        }
        return page;
    }

    public static void clearFullPageCache(String pageUrl) {
        sCache.remove(pageUrl);
    }

    public static void clearFullPageCache() {
        sCache.evictAll();
    }

}
