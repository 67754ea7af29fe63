/*
 * A single-line text field with an IME Done action that remembers a rectangle and a font size, and
 * logs each touch before normal handling. The font size is stored as given and converted only when
 * read.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rendavan.iannotate.util.AppLog;

public class FormEditText extends EditText
{
    private static final String TAG = FormEditText.class.getSimpleName( );
    private int                 fontSize;

    public float getFontSize()
    {
        // The point-to-pixel helper maps one point to one pixel, so a stored 12 reads back as
        // 12.0.
        return FontHelper.getPixelsFromPoints(fontSize);
    }

    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    private RectF rectF;

    public RectF getRectF()
    {
        return rectF;
    }

    public void setRectF(RectF rectF)
    {
        this.rectF = rectF;
    }

    public FormEditText(Context context, RectF rectF)
    {
        super(context);
        this.rectF = rectF;
         setImeOptions(EditorInfo.IME_ACTION_DONE);
         setSingleLine(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        AppLog.d(TAG, "onTouchEvent");
        return super.onTouchEvent(event);
    }

    public void show()
    {
        setVisibility(View.VISIBLE);
        // bringToFront raises this view above its siblings in the parent's drawing order.
        bringToFront();
    }
    
}
