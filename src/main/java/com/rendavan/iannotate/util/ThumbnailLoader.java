/*
 * Renders document thumbnails off the UI thread and keeps them in a cache shared by every loader.
 * A caller builds a loader for one image view, may set completionListener, and starts the thread.
 * On a miss, run renders the thumbnail and caches it; it then posts ThumbnailShowRunnable or
 * ThumbnailErrorRunnable to the activity's UI thread. ThumbnailShowRunnable reads the bitmap field
 * that run fills in. loadFromCache lets the UI thread show a cached thumbnail without starting a
 * loader.
 */
package com.rendavan.iannotate.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.mupdf.MuPDFCore;

import java.util.HashMap;

/**
 * Worker thread that renders page 0 of a PDF as a thumbnail and posts the result back through the
 * activity's UI thread. Interrupting it keeps the result from the views; completion is still
 * reported, so a queue moves on.
 */
public class ThumbnailLoader extends Thread {
    /**
     * Keyed by cacheKey, and only read or written inside blocks synchronized on the map itself,
     * because loader threads and the UI thread reach it from different threads.
     */
    private static HashMap bitmapCache = new HashMap();
    private static int thumbMargin = 0;
    final static String TAG = ThumbnailLoader.class.getSimpleName();

    public CompletionCallback completionListener;
    Activity activity;
    int thumbHeight, thumbWidth, viewTag;
    String filePath;

    ImageView imageView;
    View loadingView;
    Bitmap bitmap = null;

    Runnable successRunnable = new ThumbnailShowRunnable(this);

    Runnable errorRunnable = new ThumbnailErrorRunnable(this);

    public ThumbnailLoader(Activity activity, String filePath, ImageView view, View loadingView, int tag) {
        this.activity = activity;
        this.filePath = filePath;
        activity.getResources().getDrawable(R.drawable.file_thumbnail);
        thumbHeight = view.getMeasuredHeight();
        thumbWidth = view.getMeasuredWidth();

        // Fall back to the default thumbnail size when the view has not been measured yet
        if (thumbHeight == 0 || thumbWidth == 0) {
            thumbHeight = (int) activity.getResources().getDimension(R.dimen.doc_list_thumbnail_height);
            thumbWidth = (int) activity.getResources().getDimension(R.dimen.doc_list_thumbnail_width);
        }
        this.imageView = view;
        this.loadingView = loadingView;
        this.viewTag = tag;
        thumbMargin = (int) activity.getResources().getDisplayMetrics().density * 10;
    }

    private static String cacheKey(final String filePath, final int width, final int height) {
        // Joins path, width and height with no separator: a.pdf at 120 by 80 gives a.pdf12080.
        return filePath + width + height;
    }

    public static boolean loadFromCache(Document document, ImageView imageView) {
        boolean result = false;
        String filePath = document.getFilePath();

        Bitmap bitmap;
        synchronized (bitmapCache) {
            // Looks up by the view's current measured size. A thumbnail cached under another size,
            // such as the fallback size of a loader built before the view was measured, is not
            // found.
            bitmap = (Bitmap) bitmapCache.get(cacheKey(filePath, imageView.getMeasuredWidth(), imageView.getMeasuredHeight()));
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            result = true;
        }
        return result;
    }

    @Override
    public void run() {
        try {
            synchronized (bitmapCache) {
                bitmap = (Bitmap) bitmapCache.get(cacheKey(filePath, thumbWidth, thumbHeight));
            }

            if (bitmap != null) {
                // an interrupted loader leaves the views alone but still reports completion
                activity.runOnUiThread(isInterrupted() ? errorRunnable : successRunnable);
                return; // thumb already cached
            }

            // Opened only on a cache miss. A document that needs a password gets the lock image as
            // its thumbnail, and that image is cached like a rendered page.
            MuPDFCore muPDFCore = new MuPDFCore(filePath);

            if (bitmap == null) {
                if (muPDFCore.needsPassword()) {
                    bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.document_lock);
                } else {
                    MuPDFCore.Cookie cookie = muPDFCore.new Cookie();
                    // A document with no pages is reported as an error, and nothing is cached for
                    // it.
                    if (muPDFCore.countPages() == 0) {
                        activity.runOnUiThread(errorRunnable);
                        return;
                    }

                    PointF pageSize = muPDFCore.getThumbnailPageSize();
                    Bitmap pageBitmap = Bitmap.createBitmap((int) pageSize.x, (int) pageSize.y, Bitmap.Config.ARGB_8888);

                    // A tenth of each side is used as padding. For a 600 by 800 page size,
                    // paddingX is 60 and paddingY is 80, so drawPage receives 720, 960, 60, 80,
                    // 540 and 720 after the page index.
                    int paddingX = (int) pageSize.x / 10;
                    int paddingY = (int) pageSize.y / 10;

                    muPDFCore.drawPage(pageBitmap, 0,
                            (int) pageSize.x + (paddingX * 2),
                            (int) pageSize.y + (paddingY * 2),
                            paddingX,
                            paddingY,
                            (int) pageSize.x - paddingX,
                            (int) pageSize.y - paddingY, cookie);

                    new StringBuilder("Thumb new width ").append(thumbWidth).append(",").append(thumbHeight);
                    DebugLog.log();
                    // The page is rendered at the core's thumbnail page size and then scaled to
                    // thumbWidth by thumbHeight.
                    bitmap = Bitmap.createScaledBitmap(pageBitmap, thumbWidth, thumbHeight, true);
                    pageBitmap.recycle();
                }

                synchronized (bitmapCache) {
                    bitmapCache.put(cacheKey(filePath, thumbWidth, thumbHeight), bitmap);
                }
                // an interrupted loader leaves the views alone but still reports completion
                activity.runOnUiThread(isInterrupted() ? errorRunnable : successRunnable);
            } else {
                activity.runOnUiThread(errorRunnable);
            }
        } catch (Exception e) {
            new StringBuilder("Exception [").append(e).append("]");
            DebugLog.logException();
            // Any failure while opening or rendering is reported through the error runnable, so
            // the completion listener still hears of it.
            activity.runOnUiThread(errorRunnable);
        }
    }
}
