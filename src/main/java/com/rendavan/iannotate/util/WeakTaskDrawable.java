/*
 * Placeholder bitmap that also carries a weak reference to the IconLoadTask filling its ImageView,
 * so AnnotationIconLoader can find that task from the view and keep or cancel it. The reference is
 * weak so the drawable does not keep a finished task alive.
 */
package com.rendavan.iannotate.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

final class WeakTaskDrawable extends BitmapDrawable {
    final WeakReference taskRef;

    public WeakTaskDrawable(Resources res, Bitmap bitmap, IconLoadTask iconLoadTask) {
        super(res, bitmap);
        taskRef = new WeakReference(iconLoadTask);
    }
}
