package com.solbetro.roprocam.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thumbnails by key, loaded one at a time on a thread that ends when idle. Each result is kept on
 * the main thread, which is then told through loaded().
 */
abstract class ThumbLoader {

    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private HashMap<String, Bitmap> thumbs = new HashMap<String, Bitmap>();
    private HashSet<String> asked = new HashSet<String>();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    ThumbLoader() {
        executor.allowCoreThreadTimeOut(true);
    }

    /** Runs on the loader's thread. */
    protected abstract Bitmap load(String key);

    /** Runs on the main thread after a thumbnail came in. */
    protected abstract void loaded();

    /** The thumbnail, or null until it is loaded; the first call for a key starts loading it. */
    Bitmap get(final String key) {
        if (asked.add(key)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = load(key);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            thumbs.put(key, bitmap);
                            loaded();
                        }
                    });
                }
            });
        }
        return thumbs.get(key);
    }
}
