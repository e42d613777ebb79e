package gov.norraren.data;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import gov.norraren.app.App;

/**
 * The one request queue of the process, built from App.context so responses arrive on the main
 * thread, and the image loader that shares it.
 */
public class VolleySingleton {
    /**
     * The setting that points the app at another server, e.g. "http://127.0.0.1:8080".
     */
    public static final String SERVER_PROPERTY = "gov.norraren.server";
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleySingleton() {
        requestQueue = Volley.newRequestQueue(App.context, new HurlStack(VolleySingleton::rewrite));
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * With the setting unset the URL is returned as it is. Set, its scheme, host and port are
     * replaced by the setting's, and the path and query are kept.
     */
    public static String rewrite(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int rest = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart + 3);
            if (i >= 0 && i < rest) {
                rest = i;
            }
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(rest);
    }
}
