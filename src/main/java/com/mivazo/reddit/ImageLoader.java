/*
 * Puts pictures into ImageViews, looking in an in-memory cache first and otherwise queueing a
 * download on one shared thread whose result is posted back to the main thread. mWanted records
 * the last URL asked for each view, so a late download only lands if the view still wants it.
 * DisplayImage sets the view directly, so it belongs on the main thread.
 */
package com.mivazo.reddit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows R.drawable.stub at once, then the picture once it is downloaded on a background thread.
 * Decoded pictures are kept, so each URL is fetched once.
 */
public class ImageLoader {
    /**
     * Per loader and unbounded: every decoded picture stays while the loader lives. Synchronized
     * because the download thread writes while the main thread reads.
     */
    private final Map<String, Bitmap> mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Weak keys let views that are gone fall out; a view's value is replaced each time it is given
     * a new URL.
     */
    private final Map<ImageView, String> mWanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /** One download thread for the app, so the loaders of earlier pages leave no thread behind. */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler;
    private final int mSampleSize;

    /** imageQuality is the sample size: 2 and 4 shrink the picture, 0 and -1 keep it full size. */
    public ImageLoader(Context context, int imageQuality) {
        mHandler = new Handler(context.getMainLooper());
        // 0 and -1 become 1, the smallest sample size; 4 gives a picture a quarter as wide and a
        // quarter as high.
        mSampleSize = Math.max(imageQuality, 1);
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Recorded first so a download queued earlier for another URL on this view is ignored when
        // it finishes.
        mWanted.put(imageView, url);
        Bitmap bitmap = mCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(R.drawable.stub);
        sExecutor.execute(new Runnable() {
            public void run() {
                final Bitmap loaded = getBitmap(url);
                mHandler.post(new Runnable() {
                    public void run() {
                        // Example: a recycled view asked for A, then B; if A finishes later,
                        // mWanted holds B and A is not shown.
                        if (loaded != null && url.equals(mWanted.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        // Checked again because a task earlier in the queue may have fetched the same URL after
        // DisplayImage missed the cache.
        Bitmap bitmap = mCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            InputStream is = new URL(url).openStream();
            CopyInputStream download = new CopyInputStream(is);
            is.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = mSampleSize;
            // Decodes from the copy, since the connection stream is already closed; decodeStream
            // gives null for data it can't read, and nothing is cached then.
            bitmap = BitmapFactory.decodeStream(download.getCopy(), null, options);
            if (bitmap != null) {
                mCache.put(url, bitmap);
            }
        } catch (IOException e) {
            // The stub stays.
        }
        return bitmap;
    }
}
