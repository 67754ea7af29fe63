/*
 * A resize handle for the typewriter text box, drawn only by its background drawable.
 */
package com.rendavan.iannotate.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.mupdf.HandleView;

public final class ExtendHandleView extends HandleView  {

    @SuppressLint("NewApi")
    public ExtendHandleView(final Context context, final int type) {
        super(context);
        this.mContext = context;
        // Types 1 and 2 get the same drawable; any other type keeps the inherited background.
        if (type == 1) {
            setBackgroundResource(R.drawable.extend_handle);
        } else if (type == 2) {
            setBackgroundResource(R.drawable.extend_handle);
        }

        this.type = type;
    }

    /**
     * Left empty so nothing is painted beyond the background.
     */
    @Override
    public final void onDraw(Canvas c) {

    }

}
