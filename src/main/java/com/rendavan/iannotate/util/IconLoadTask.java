/*
 * Renders an annotation-type icon off the UI thread and hands it to an ImageView. doInBackground
 * picks a mask drawable by annotation type and tints it with the requestId as an ARGB colour. When
 * the owner asks for it, a red horizontal line is drawn across the middle. It reads the context
 * and the line flag from the owning AnnotationIconLoader at run time and exposes requestId, which
 * the loader uses to keep or cancel this task.
 */
package com.rendavan.iannotate.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.mupdf.Annotation;

import java.lang.ref.WeakReference;

final class IconLoadTask extends AsyncTask {
    /**
     * Stays 0 until doInBackground runs; the loader treats 0 as a task that has not started.
     */
    int requestId;
    final AnnotationIconLoader owner;
    private Canvas canvas;
    /**
     * Held weakly so a pending task does not keep the view alive; onPostExecute skips the view
     * once it is collected.
     */
    private final WeakReference viewRef;
    private Annotation.Type annotationType;

    public IconLoadTask(AnnotationIconLoader iconLoader, ImageView imageView, Annotation.Type type) {
        requestId = 0;
        owner = iconLoader;
        viewRef = new WeakReference(imageView);

        annotationType = type;
    }

    final protected Object doInBackground(Object[] requests) {
        // The loader passes a one-element Integer array; only its first value is read.
        Integer[] requestId = (Integer[]) requests;
        this.requestId = requestId[0];

        // Keeps -1 for any annotation type without a case below.
        int resource = -1;
        switch (annotationType) {
            case INK:
                resource = R.drawable.ink_mask;
                break;
            case HIGHLIGHT:
                resource = R.drawable.highlight_mask;
                break;
            case STRIKEOUT:
                resource = R.drawable.strikeout_mask;
                break;
            case UNDERLINE:
                resource = R.drawable.underline_mask;
                break;
            case FREETEXT:
                resource = R.drawable.typewriter_mask;
                break;
            case TEXT:
                resource = R.drawable.pin_mask;
                break;
            case LINE:
                resource = R.drawable.arrow_mask;
                break;
            case SQUARE:
                resource = R.drawable.rectangle_mask;
                break;
            case CIRCLE:
                resource = R.drawable.ellipse_mask;
                break;
        }

        Drawable d = owner.context.getResources().getDrawable(resource);

        // SRC_ATOP paints the colour only where the mask has pixels and keeps the mask's alpha, so
        // the shape stays and only its colour changes, e.g. 0xFFFF0000 gives a red icon.
        d.setColorFilter(new PorterDuffColorFilter(this.requestId, PorterDuff.Mode.SRC_ATOP));
        
        // The bitmap takes the drawable's intrinsic size, and setBounds makes the drawable fill it
        // exactly.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas iconCanvas = new Canvas(bitmap);
        d.setBounds(0, 0, iconCanvas.getWidth(), iconCanvas.getHeight());
        d.draw(iconCanvas);

        if (owner.showCenterLine) {
            // draw a line through the center
            canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setStrokeWidth(owner.context.getResources().getDimension(R.dimen.small_padding));
            paint.setColor(Color.RED);
            // The line's y is height / 2 in integer maths, e.g. 48 gives 24, and its stroke width
            // is the small_padding dimension in pixels.
            canvas.drawLine(0, canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight() / 2, paint);
        }
        
        return bitmap;
    }

    /**
     * AsyncTask calls this on the UI thread only if the task was not cancelled, so an icon aborted
     * by the loader never reaches the view.
     */
    final protected void onPostExecute(Object bitmap) {
        Bitmap mBitmap = (Bitmap) bitmap;

        if (viewRef != null && mBitmap != null) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(mBitmap);
            }
        }
    }
}
