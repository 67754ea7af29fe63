/*
 * Shows a page number as a dark grey badge with a rounded left end. A horizontal row holds a
 * half-disc view followed by a single-line bold text label, and both are filled with the same
 * colour so they read as one shape. The font is loaded from the app assets each time a view is
 * built, and callers change only the label text, through setText.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.Utils;

public class PageNumberView extends LinearLayout {
    MontserratTextView textView;
    public PageNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageNumberView(Context context) {
        super(context);
        init();
    }

    private void init(){
        this.setOrientation(HORIZONTAL);
        SemiCircleView circleView = new SemiCircleView(getContext());
        this.addView(circleView);
        createTextView();
        this.addView(textView);
        // The label is 40 dp tall and the half-disc gets half that width. A full-height half-disc
        // of that width has a radius matching half the label height.
        int textHeight = Utils.convertDpToPixels(getContext(), 40);
        int padding = Utils.convertDpToPixels(getContext(), 1);
        int color = getContext().getApplicationContext().getResources().getColor(R.color.dark_grey);
        circleView.setColor(color);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, textHeight);
        LayoutParams params2 = new LayoutParams(textHeight/2, LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        circleView.setLayoutParams(params2);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // Left padding is zero so the text sits right against the half-disc, with no gap in the
        // fill.
        textView.setPadding(0, padding, padding, padding);
        textView.setBackgroundColor(color);
    }

    public void setText(String pageNumber){
        textView.setText(pageNumber);
    }

    private void createTextView(){
        textView = new MontserratTextView(getContext());
        String fontPath = "font/Montserrat-Bold.ttf";
        Typeface mTypeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        textView.setTypeface(mTypeface);
        textView.setSingleLine();
    }

    /**
     * Paints the left half of an oval that is twice the view's width, so the curved edge fills
     * exactly this view's bounds. For example, a 20 px wide, 40 px tall view gets a 40 x 40 oval,
     * and the half from 90 to 270 degrees is a semicircle of radius 20.
     */
    class SemiCircleView extends View{
        private int color = Color.WHITE;

        public SemiCircleView(Context context) {
            super(context);
        }

        public SemiCircleView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            RectF rectF = new RectF(0, 0, this.getWidth()*2, this.getHeight());
            // White acts as the "unset" value here: a white colour is drawn as black, so the disc
            // never disappears against white text.
            color = (color == Color.WHITE) ? Color.BLACK : color;
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawArc(rectF, 90, 180, true, paint);
        }

        public void setColor(int color){
            this.color = color;
        }
    }
}
