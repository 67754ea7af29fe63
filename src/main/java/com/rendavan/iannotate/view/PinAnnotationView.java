/*
 * Draws an annotation as a pin icon over a PDF page view, with a coloured circle behind the
 * bitmap, a dashed border in edit mode and a badge. Touches are handled only while the parent
 * MuPDFPageView is in Viewing mode. A tap calls the stored click listener. In edit mode, a drag on
 * a user-authored annotation moves the view and rewrites the annotation bounds in page units, and
 * the release reapplies the annotation and opens the text edit dialog. Leaving edit mode turns the
 * bounds into a page-relative rectangle, reports it as the RECT property and posts an
 * AnnotationUpdateEvent through saveAnnotation, which AnnotationSaveRunnable also calls. refresh
 * recycles both bitmaps, after which drawing and measuring can no longer run.
 */
package com.rendavan.iannotate.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Vec4;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.eventbus.AnnotationUpdateEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.PointF2;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.Annotation.Type;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.MuPDFView.Mode;
import com.rendavan.iannotate.mupdf.ReaderView.Property;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.Arrays;

/**
 * Annotation view that draws a pin icon over the PDF page view. In edit mode the pin can be dragged to a new
 * position on the page.
 */
public class PinAnnotationView extends AnnotationView implements View.OnLongClickListener, AnnotationHost {

    /** Log tag. */
    private static final String TAG17 = PinAnnotationView.class.getSimpleName();

    /** The dash style. */
    int dashStyle = 1;

    /** The dash width3. */
    private int dashWidth3, dashGap3;

    /** The viewModes. */
    private Mode[] viewModes = {
            Mode.Viewing,
            Mode.EditingInk,
            Mode.CircleShapeEdit,
            Mode.LineShapeEdit,
            Mode.SquareShapeEdit,
            Mode.MarkupHighlightEdit,
            Mode.MarkupStrikeOutEdit,
            Mode.MarkupUnderlineEdit
    };

    /** The click listener. */
    private OnClickListener clickListener;

    /** The edit mode. */
    private boolean editMode;

    /** The scale and the position of the view. */
    float scaleX = 1.0f, scaleY = 1.0f, viewX = 0.0f, viewY = 0.0f;

    /** The bitmap. */
    private Bitmap pinBitmap;

    /** The signature bitmap. */
    private Bitmap signatureBitmap;

    /** The paint. */
    final Paint paint = new Paint();

    /** The dragging. */
    private boolean dragging = false;

    /** The down x. */
    private float downX;

    /** The down y. */
    private float downY;

    /** The first touch. */
    private boolean firstTouch;

    /** The page number. */
    int pageNumber;

    /** The runnable. */
    private Runnable longPressRunnable = new AnnotationSaveRunnable(this);

    /**
     * Constructor.
     *
     * @param context
     *            the context
     */
    public PinAnnotationView(Context context) {
        super(context);
        // The pin bitmap decoded here fixes the measured size, the circle geometry and the drag
        // bounds.
        pinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pin_light);
        setOnLongClickListener(this);
        dashWidth3 = getContext().getResources().getDimensionPixelSize(R.dimen.annot_selection_dash_width);
        dashGap3 = getContext().getResources().getDimensionPixelSize(R.dimen.annot_selection_dash_gap);
    }

    /**
     * Save annotation.
     */
    final void saveAnnotation() {
        // Needs a non-null annotation; posts its current text and colour with the inherited
        // selectedIndex and this view's page number, always marked as not deleted.
        DebugLog.debug();
        final AnnotationUpdateEvent annotationUpdate = new AnnotationUpdateEvent();
        annotationUpdate.annotation = annotation;
        annotationUpdate.index = selectedIndex;
        annotationUpdate.pageNumber = pageNumber;
        annotationUpdate.text = annotation.getText();
        annotationUpdate.color = annotation.getColor();
        annotationUpdate.deleted = false;
        BusProvider.getBus().post(annotationUpdate);
    }

    /**
     * dismiss keybord
     */
    @Override
    public final void dismissEditing() {}

    /**
     * isEditing
     *
     * @return false
     */
    @Override
    public final boolean isEditing() {
        // The pin has no text editor of its own, so it never reports editing and dismissEditing
        // has nothing to close.
        return false;
    }

    /**
     * Recycle the bitmaps held by this view.
     */
    @Override
    public final void refresh() {
        // onDraw, onMeasure and getSignatureBitmap read pinBitmap without a null check, so they
        // must not run after this has cleared it.
        if (pinBitmap != null) {
            if (!pinBitmap.isRecycled()) {
                pinBitmap.recycle();
            }
            pinBitmap = null;
        }
        if (signatureBitmap != null) {
            if (!signatureBitmap.isRecycled()) {
                signatureBitmap.recycle();
            }
            signatureBitmap = null;
        }
    }

    /**
     * get the annotation.
     *
     * @return annotation
     */
    @Override
    public final Annotation getAnnotation() {
        // Writes the view's color field, which onDraw copies from the annotation, back into the
        // annotation before handing it out.
        annotation.setColor(color);
        return annotation;
    }

    /**
     * Get the page Number associated with this View.
     *
     * @return page number
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Get the Signature bitmap to Insert to page Inserted Signature.
     *
     * @return the Signature bitmap
     */
    public Bitmap getSignatureBitmap() {
        // Created once, 5 px larger than the pin in each direction; later calls draw the view into
        // the same bitmap without clearing it, so earlier pixels stay wherever the new drawing is
        // transparent.
        if (signatureBitmap == null)
            signatureBitmap = Bitmap.createBitmap(pinBitmap.getWidth() + 5, pinBitmap.getHeight() + 5, Bitmap.Config.ARGB_8888);
        draw(new Canvas(signatureBitmap));
        return signatureBitmap;
    }

    /**
     * draw the pin and, in edit mode, the selection border
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // With an annotation, its colour paints the circle and is kept in color; without one,
        // entry 1 of the palette is used and color is left as it was.
        if (annotation != null) {
        	paint.setColor(annotation.getColor());
            color = annotation.getColor();
        } else {
        	paint.setColor(Color.parseColor(Constants.getColorPalette()[1]));
        }
        paint.setAntiAlias(true);
        // The circle is centred on the bitmap with a radius of half its width minus 5 dp, for
        // example 40 / 2 - 10 = 10 px for a 40 px pin when 5 dp is 10 px; the pin bitmap is drawn
        // afterwards, over the circle.
        canvas.drawCircle(pinBitmap.getWidth()/2 , pinBitmap.getHeight()/2, pinBitmap.getWidth()/2-IAnnotateUtils.dpToPx(getContext(), 5), paint);
        canvas.drawBitmap(pinBitmap, 0, 0, null);
        new StringBuilder("isInEditMode: ").append(editMode);
        DebugLog.verbose();
        // The dashed border appears only in edit mode, while the badge is drawn in every mode.
        if (editMode) {
            drawDashedSelection(canvas);
        }
        drawNewBadge(canvas);
    }

    /**
     * (non-Javadoc)
     *
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public boolean onLongClick(View v) {
        if (!annotation.getIa4Annotation().isAuthoredByUser()) {
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever size the superclass measured with the pin bitmap size, whatever the
        // specs ask for.
        setMeasuredDimension(pinBitmap.getWidth(), pinBitmap.getHeight());
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent must be a MuPDFPageView; in any mode other than Viewing the touch is declined
        // and returned as false.
        final MuPDFPageView parent = (MuPDFPageView)getParent();
        final Mode mode = parent.getMode();
        if (mode != Mode.Viewing) {
            return false;
        }
        int x, y;
        int action = event.getActionMasked();
        // Touch coordinates are relative to this view and are truncated to whole pixels.
        x = (int)event.getX();
        y = (int)event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                DebugLog.info();
                // The down point and the view's current position are the base for the move steps;
                // a drag starts only in edit mode and only for annotations authored by the user.
                downX = x;
                downY = y;
                viewX = getX();
                viewY = getY();
                DebugLog.verbose();
                new StringBuilder("X = ").append(viewX).append(", Y = ").append(viewY);
                DebugLog.verbose();
                firstTouch = true;
                if (editMode && annotation.getIa4Annotation().isAuthoredByUser()) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored for annotations not authored by the user; the first move of a
                // gesture also sends one analytics event.
                if (annotation.getIa4Annotation().isAuthoredByUser()) {
                    if (firstTouch) {
                        ((IAnnotateApp)((Activity)getContext()).getApplication()).sendEvent("Toolbar", "move",
                            "Annotation Move");
                    }
                    firstTouch = false;
                    if (dragging) {
                        parent.dismissPopup(true);
                        DebugLog.debug();
                        // The touch offset from the down point is added to the stored view
                        // position on every move event.
                        float dx = x - downX;
                        float dy = y - downY;
                        viewX += dx;
                        viewY += dy;
                        // Keep the pin inside the page; otherwise stay at the current position
                        if (viewX + getWidth() >= parent.getMeasuredWidth() || viewX <= 0) {
                            // Touching or passing an edge reverts that axis to the current
                            // position, so the pin stops there while the other axis can still
                            // move; for example, with a 600 px wide parent and a 40 px pin, viewX
                            // 570 gives 610 >= 600 and is reset.
                            viewX = getX();
                            new StringBuilder("##aa x = getX() ").append(dx).append(" dy ").append(dy);
                            DebugLog.warn();
                        }
                        if (viewY + getHeight() >= parent.getMeasuredHeight() || viewY <= 0) {
                            viewY = getY();
                            new StringBuilder("##aa y = getY() ").append(dx).append(" dy ").append(dy);
                            DebugLog.warn();
                        }
                        new StringBuilder("aa x=").append(viewX).append("y=").append(viewY);
                        DebugLog.verbose();
                        new StringBuilder("aa x scale=").append(parent.getCurrentScale().x).append("y=")
                            .append(parent.getCurrentScale().y);
                        DebugLog.verbose();
                        float centreX = (viewX + pinBitmap.getWidth() / 2) / parent.getCurrentScale().x;
                        float centreY = (viewY + pinBitmap.getWidth() / 2) / parent.getCurrentScale().y;
                        float halfWidth = pinBitmap.getWidth() / 2;
                        float halfHeight = pinBitmap.getHeight() / 2;
                        // View pixels are divided by the current zoom and then by scale; e.g.
                        // viewX 100, a 40 px pin and zoom 2 give centreX (100+20)/2 = 60, so left
                        // is (60-20)/scale.x.
                        annotation.left = (centreX - halfWidth) / scale.x;
                        annotation.top = (centreY - halfHeight) / scale.y;
                        annotation.right = (centreX + halfWidth) / scale.x;
                        annotation.bottom = (centreY + halfHeight) / scale.y;
                        // Positions are truncated to whole pixels before being applied, so viewX
                        // and viewY match what setX and setY receive.
                        viewX = (int)viewX;
                        viewY = (int)viewY;
                        setX(viewX);
                        setY(viewY);
                        DebugLog.verbose();
                        new StringBuilder("X = ").append(viewX).append(", Y = ").append(viewY);
                        DebugLog.verbose();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                DebugLog.debug();
                // A tap without a drag calls the listener; since only Viewing mode reaches this
                // point, the viewModes check passes here.
                if (!dragging) {
                    if (clickListener != null) {
                        DebugLog.debug();
                        if (Arrays.asList(viewModes).contains(mode)) {
                            clickListener.onClick(this);
                        }
                    }
                }
                // After a drag, the moved bounds are reapplied and the text edit dialog opens.
                if (dragging) {
                    setAnnotation(annotation);
                    parent.showEditDialog(Type.TEXT);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            // A cancel or a secondary pointer lifting ends the drag without reapplying the
            // annotation or opening the dialog.
            case MotionEvent.ACTION_POINTER_UP:
                DebugLog.verbose();
                dragging = false;
        }
        // The superclass still receives every accepted event, which is what lets the long-click
        // handling run.
        return super.onTouchEvent(event);
    }

    /*
     * (non-Javadoc)
     * @see com.rendavan.iannotate.view.AnnotationView#setAnnotation(com.rendavan.iannotate.mupdf.Annotation)
     */
    @Override
    public void setAnnotation(Annotation annot) {
        super.setAnnotation(annot);
    }

    /*
     * (non-Javadoc)
     * @see com.rendavan.iannotate.view.AnnotationView#setClickListener(android.view.View.OnClickListener)
     */
    @Override
    public void setClickListener(OnClickListener l) {
        // Stored separately from View's own click listener and called only from the ACTION_UP
        // handling.
        clickListener = l;
    }

    /*
     * (non-Javadoc)
     * @see com.rendavan.iannotate.view.AnnotationView#setMode(boolean)
     */
    @Override
    public void setMode(boolean isInEditMode) {
        DebugLog.verbose();
        // Acts only on a real change; for example, leaving edit mode with left 60 on a 600 wide
        // page gives a left fraction of 0.1, and width and height are likewise divided by the page
        // size.
        if (editMode != isInEditMode) {
            editMode = isInEditMode;
            if (!editMode) // means exit edit mode
            {

                double left = annotation.left / annotation.mPageWidth;
                double top = annotation.top / annotation.mPageHeight;
                double width = (annotation.right - annotation.left) / annotation.mPageWidth;
                double height = (annotation.bottom - annotation.top) / annotation.mPageHeight;
                Vec4 rect = new Vec4(left, top, width, height);
                // The rectangle is reported before the annotation is reapplied and saved;
                // invalidate then redraws to add or remove the dashed border.
                onPropertyChanged(Property.RECT, rect);
                setAnnotation(annotation);
                saveAnnotation();
            }
            invalidate();
        }
    }

    public void setPageNumber(int pNumber) {
        pageNumber = pNumber;
    }

    /*
     * (non-Javadoc)
     * @see com.rendavan.iannotate.view.AnnotationHost#setScale(com.rendavan.iannotate.model.PointF2)
     */
    @Override
    public void setScale(PointF2 pointF2) {

    }
}
