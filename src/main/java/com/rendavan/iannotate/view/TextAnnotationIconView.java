/*
 * Draws a text-annotation marker as a filled circle under a comment icon, sized exactly to that
 * icon, and lets the user drag it around its parent MuPDFPageView. A long press arms dragging, but
 * only for annotations authored by the user and only in one of the editModes; touch events are
 * handled only while the page mode is Viewing. While armed, each move shifts the view and rewrites
 * the annotation's left/top/right/bottom; on release the rect is stored as page fractions and a
 * TextAnnotationEditedEvent is posted on the bus. releaseResources recycles both bitmaps, so it
 * must be the last call made on the view.
 */
package com.rendavan.iannotate.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.analytics.AnalyticsUtil;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.TextAnnotationEditedEvent;
import com.rendavan.iannotate.model.Scale;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.mupdf.ReaderView;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.Utils;

import java.util.Arrays;

/**
 * A text annotation view.
 * 
 */
public class TextAnnotationIconView extends BaseAnnotationView implements AnnotationView, View.OnLongClickListener {

    private static final String TAG = TextAnnotationIconView.class.getSimpleName();
    /**
     * Page number copied into every TextAnnotationEditedEvent this view posts.
     */
    int pageNumber;

    /**
     * Toggled by setMode; when true, onDraw adds the selection border.
     */
    private boolean isInEditMode;
    /**
     * Touch position inside the view, recorded once at ACTION_DOWN; each move measures its offset
     * from this fixed point.
     */
    private float mX;
    private float mY;
    /**
     * Set by a qualifying long press; while set, moves drag the view and ACTION_UP saves instead
     * of clicking; cleared on up, cancel or pointer-up.
     */
    private boolean touchDown = false;
    int alpha = 1;
    float width = 1;
    float height = 1;
    /**
     * The view's position in its parent, captured at ACTION_DOWN and updated by each drag step.
     */
    float x = 0;
    float y = 0;
    final Paint paint = new Paint();
    /**
     * True from ACTION_DOWN until the first move by an author, so "Annotation Moved" analytics is
     * sent once per gesture.
     */
    private boolean newMove;

    private OnClickListener clickListener;
    /**
     * Created lazily by getSignatureBitmap and then reused.
     */
    private Bitmap iconBitmap;
    private int selectionDashWidth;
    private int selectionDashGap;
    private Runnable saveTask = new Runnable() {

        @Override
        public void run() {
            saveTextAnnotation();
        }
    };
    /**
     * Modes in which a long press arms dragging and in which a tap fires the click listener.
     */
    private MuPDFView.Mode[] editModes = new MuPDFView.Mode[] { MuPDFView.Mode.Viewing,
            MuPDFView.Mode.EditingInk, MuPDFView.Mode.CircleShapeEdit,
            MuPDFView.Mode.LineShapeEdit, MuPDFView.Mode.SquareShapeEdit,
            MuPDFView.Mode.MarkupHighlightEdit, MuPDFView.Mode.MarkupStrikeOutEdit,
            MuPDFView.Mode.MarkupUnderlineEdit };

    /**
     * Decoded once per instance; its size fixes the measured size and the circle drawn behind it.
     */
    private Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.ic_comment);

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Registers itself as the long-click listener so onLongClick can arm dragging; dash sizes are
     * read in pixels from dimension resources.
     */
    public TextAnnotationIconView(Context context) {
        super(context);
        setOnLongClickListener(this);
        selectionDashWidth = getContext().getResources().getDimensionPixelSize(
                R.dimen.annot_selection_dash_width);
        selectionDashGap = getContext().getResources().getDimensionPixelSize(
                R.dimen.annot_selection_dash_gap);

    }

    /**
     * Super is called to meet the measure contract, then its result is replaced by the icon size,
     * ignoring the parent's specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());

    }

    /**
     * The circle is centred on the icon with radius half the icon width minus 5dp, using integer
     * halves; for a 48px icon where 5dp is 10px the radius is 24 - 10 = 14.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (annotation != null) {
            // The colour is also cached in annotationColor so getAnnotation can write it back;
            // without an annotation the second entry of Constants.getColors() is used.
            paint.setColor(annotation.getColor());
            annotationColor = annotation.getColor();
        } else {
            paint.setColor(Color.parseColor(Constants.getColors()[1]));
        }
        paint.setAntiAlias(true);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, (bitmap.getWidth() / 2)
                - Utils.convertDpToPixels(getContext(), 5), paint);
        canvas.drawBitmap(bitmap, 0, 0, null);
        AppLog.d(TAG, "isInEditMode: " + isInEditMode);
        if (isInEditMode) {
            drawBorder(canvas);
        }

    }

    /**
     * The annotation as a signature bitmap.
     * 
     * @return The annotation as a signature bitmap.
     */
    public Bitmap getSignatureBitmap() {
        // The bitmap is 5px wider and taller than the icon and is made once; each call draws the
        // view again over it without clearing and returns the same instance.
        if (iconBitmap == null) {
            iconBitmap = Bitmap.createBitmap(bitmap.getWidth() + 5, bitmap.getHeight() + 5,
                    Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(iconBitmap);
        draw(c);
        return iconBitmap;
    }

    /**
     * Writes the colour cached by onDraw back into the annotation whatever cancelEdit is; needs a
     * non-null annotation.
     */
    @Override
    public Annotation getAnnotation(boolean cancelEdit) {
        annotation.setColor(annotationColor);
        return annotation;
    }

    @Override
    public void setAnnotation(Annotation annotation) {
        super.setAnnotation(annotation);
    }

    @Override
    public void show() {

    }

    @Override
    public void refresh() {
        // no op

    }

    @Override
    public void setScale(Scale scale) {
        // no op
    }

    /**
     * Needs an annotation set and a MuPDFPageView parent, because of the cast; returning true
     * consumes the long press and stops a normal click, after a 90ms vibration.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean status = false;
        if (annotation.getIa4Annotation().isAuthoredByUser()) {
            MuPDFPageView pageView = (MuPDFPageView) getParent();
            pageView.dismissFloatingDialog();
            MuPDFView.Mode mode = pageView.getMode();
            if (Arrays.asList(editModes).contains(mode)) {
                touchDown = true;
                Vibrator vibrator = (Vibrator) getContext().getSystemService(
                        Context.VIBRATOR_SERVICE);
                vibrator.vibrate(90);
                status = true;
            }
        }
        return status;
    }

    /**
     * Any mode other than Viewing returns false at once, so the event passes on untouched.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean status = false;

        MuPDFPageView pageView = (MuPDFPageView) getParent();

        MuPDFView.Mode mode = pageView.getMode();
        if (mode != MuPDFView.Mode.Viewing) {
            return false;
        }

        int action = event.getActionMasked();
        // Coordinates are cut to whole pixels so the stored positions stay integral.
        float curX = (int) event.getX();
        float curY = (int) event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            AppLog.e(TAG, "#### Annotaion ACTION_DOWN");
            mX = curX;
            mY = curY;
            x = getX();
            y = getY();
            AppLog.d(TAG, "###OnClick");
            AppLog.d(TAG, "X = " + x + ", Y = " + y);
            newMove = true;
            break;
        case MotionEvent.ACTION_MOVE:

            // Non-authors never move the icon; the break still lets super see the event.
            boolean isSignOwnerOrEditor = annotation.getIa4Annotation().isAuthoredByUser();
            if (!isSignOwnerOrEditor) {
                break;
            }
            if (newMove) {
                if (!Utils.isKindleFire()) {
                    ((IAnnotateApp) ((Activity) getContext()).getApplication()).sendAnalytics(
                            "Toolbar", "Annotation Moved", "move");
                } else {
                    AnalyticsUtil.logFlurryAnalyticsEvents("Toolbar", "Annotation Moved", "move");
                }
            }
            newMove = false;
            if (touchDown) {
                AppLog.v(TAG, "#### ACTION_MOVE ");
                // mX is not updated because the view itself moves by the delta, putting the finger
                // back near mX; e.g. down at local 10, finger moves to local 15, view moves +5,
                // and the finger is again at local 10.
                float dX = curX - mX;
                float dY = curY - mY;
                x += (dX);
                y += (dY);

                // Each axis is checked on its own: if the icon would touch or pass the page's
                // right or bottom edge, or reach 0, that axis reverts to the current position and
                // does not move.
                if ((x + getWidth() >= pageView.getMeasuredWidth())
                        || (x <= 0)) {
                    x = getX();
                    AppLog.i(TAG, "##aa x = getX() " + dX + " dy " + dY);
                }
                if ((y + getHeight() >= pageView.getMeasuredHeight())
                        || (y <= 0)) {
                    y = getY();
                    AppLog.i(TAG, "##aa y = getY() " + dX + " dy " + dY);
                }
                AppLog.d(TAG, "aa x=" + x + "y=" + y);
                AppLog.d(TAG, "aa x scale=" + pageView.getCurrentScale().xScale + "y=" + pageView.getCurrentScale().yScale);
                // The centre is mapped to page units by the current scale, then the edges are
                // divided by the base scale; e.g. x 100, 48px icon, xScale 2 gives centre (100 +
                // 24) / 2 = 62 and left (62 - 48) / scale.xScale.
                float rectCentreX = (x + (bitmap.getWidth() /2))/ pageView.getCurrentScale().xScale;
                float rectCentreY = (y + (bitmap.getWidth() /2))/ pageView.getCurrentScale().yScale;
                float rectHalfWidth = bitmap.getWidth();
                float rectHalfHeight = bitmap.getHeight();
                annotation.left = (rectCentreX - rectHalfWidth)/scale.xScale;
                annotation.top = (rectCentreY - rectHalfHeight)/scale.yScale;
                annotation.right = (rectCentreX + rectHalfWidth)/scale.xScale;
                annotation.bottom = (rectCentreY + rectHalfHeight)/scale.yScale;


                // The view is placed at whole pixels, matching the truncated touch coordinates.
                x = (int) x;
                y = (int) y;
                setX(x);
                setY(y);

                AppLog.d(TAG, "###After move");
                AppLog.d(TAG, "X = " + x + ", Y = " + y);
            }
            break;
        case MotionEvent.ACTION_UP:
            AppLog.v(TAG, "#### ACTION_UP ");
            // A tap with no armed drag reaches the click listener; the mode here is always
            // Viewing, which is one of editModes.
            if (!touchDown) {
                if (clickListener != null) {

                    AppLog.v(TAG, "#### Annotaion ACTION_UP click");
                    if (Arrays.asList(editModes).contains(mode)) {
                        clickListener.onClick(this);
                    }
                }
            }

            // The rect property is updated before the event is posted, so subscribers see the new
            // position.
            if (touchDown) {
                updatePosition();
                saveTextAnnotation();
            }
            touchDown = false;
            break;
        // A second finger lifting or a cancel ends the drag without saving.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_UP:
            AppLog.d(TAG, "### Action Cancel");
            touchDown = false;
            break;
        }

        // Super still receives every event handled here, which keeps long-press detection working;
        // its result is returned.
        status = super.onTouchEvent(event);

        return status;
    }

    /**
     * Posts an edit event built from the current annotation, with isNewNote false, to whatever
     * subscribes on the bus.
     */
    private void saveTextAnnotation() {
        AppLog.v(TAG, "aa saveTextAnnotation");
        TextAnnotationEditedEvent event = new TextAnnotationEditedEvent();
        event.annotation = annotation;
        event.index = annotationIndex;
        event.pageNumber = pageNumber;
        event.text = annotation.getText();
        event.color = annotation.getColor();
        event.isNewNote = false;
        BusProvider.getBus().post(event);
    }

    /**
     * @param onClickListener
     *            Set the on click listener for the annoation icon.
     */
    @Override
    public void setClickListener(OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }



    /**
     * Converts the edge coordinates into fractions of the page size; e.g. left 50, top 100, right
     * 146, bottom 196 on a 500 by 800 page gives x 0.1, y 0.125, w 0.192, h 0.12.
     */
    private void updatePosition() {
        AppLog.d(TAG, "Update Position");
        double rectx = (annotation.left) / ((double)annotation.mPageWidth);
        double recty = (annotation.top) / ((double)annotation.mPageHeight);
        double rectW = (annotation.right - annotation.left) / ((double)annotation.mPageWidth);
        double rectH = (annotation.bottom - annotation.top) / ((double)annotation.mPageHeight);
        com.rendavan.ia4.Annotation.Rect rect = new com.rendavan.ia4.Annotation.Rect(rectx, recty, rectW, rectH);
        AppLog.d(TAG, "***Note updated RECT " + rect);
        // The new rect is stored as a property before the annotation is set again through the base
        // class.
        this.setProperty(ReaderView.Property.RECT, rect);
        setAnnotation(annotation);

    }


    /**
     * Redraws only when the mode actually changes.
     */
    @Override
    public void setMode(boolean editMode) {
        AppLog.e(TAG, "editMode: " + editMode);
        if (isInEditMode != editMode) {
            isInEditMode = editMode;
            invalidate();
        }
    }

    /**
     * Always false, whatever isInEditMode holds.
     */
    @Override
    public boolean isInEditingMode() {
        return false;
    }

    /**
     * Null and isRecycled checks make repeated calls harmless.
     */
    @Override
    public void releaseResources() {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        if (iconBitmap != null) {
            if (!iconBitmap.isRecycled()) {
                iconBitmap.recycle();
            }

            iconBitmap = null;
        }
    }

}
