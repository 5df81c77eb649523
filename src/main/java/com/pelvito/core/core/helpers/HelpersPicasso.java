/*
 * Builds the shared Picasso image loader lazily, with a 15 MiB OkHttp disk cache in the app cache
 * directory and an LruCache in memory. Only a weak reference is held here, and a new loader is
 * built whenever that reference is empty. Each new loader is also offered as Picasso's global
 * instance; the exception Picasso throws when one is already set is swallowed.
 */
package com.pelvito.core.core.helpers;

import android.content.Context;

import com.pelvito.core.application.AppApplication;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class HelpersPicasso {
    private static final String PICASSO_CACHE = "picasso-cache";

    private static volatile WeakReference<Picasso> picasso = null;

    public static synchronized Picasso getInstance() {
        if (picasso == null || picasso.get() == null) {
            Context context = AppApplication.getAppContext();
            File httpCacheDirectory = new File(context.getCacheDir(), PICASSO_CACHE);
            // The cache directory is created up front, so OkHttp's disk cache has somewhere to
            // write.
            if (!httpCacheDirectory.exists())
                httpCacheDirectory.mkdirs();

            int cacheSize = 15 * 1024 * 1024; // 15 MiB
            Cache cache = new Cache(httpCacheDirectory, cacheSize);

            OkHttpClient client = new OkHttpClient.Builder().cache(cache).build();

            OkHttp3Downloader oKHttp3Downloader = new OkHttp3Downloader(client);
            picasso = new WeakReference<>(new Picasso.Builder(context).downloader(oKHttp3Downloader)
                    .memoryCache(new LruCache(context)).build());

            try {
                // Picasso allows its global instance to be set only once, so later rebuilds reach
                // this catch and are returned without becoming global.
                Picasso.setSingletonInstance(picasso.get());
            } catch (Exception e) {
                // Pass by
            }
        }
        return picasso.get();
    }
}
