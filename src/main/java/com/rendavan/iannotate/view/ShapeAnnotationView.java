/*
 * Shows a line, circle or square annotation as a view placed over its parent page, and lets the
 * user drag or pinch-resize it while in edit mode. setAnnotation reads thickness, color and alpha,
 * grows a line's bounds to fit its arrow head, and calls loadPoints to turn the geometry into
 * pixels relative to the view's padded top-left corner. dismissEditing sizes and places the view
 * from the scaled, padded bounds. onDraw builds the path once and caches it in a ShapeDrawable
 * until shapeDrawable is reset to null. onTouch writes page-unit bounds back into the annotation
 * as the gesture runs, and on release it reports the rect and the line ends as page fractions
 * through fireEvent before reloading.
 */
package com.rendavan.iannotate.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Vec2;
import com.rendavan.annotation.Vec4;
import com.rendavan.iannotate.DrawingPointF;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.model.PointF2;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.Annotation.Type;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.mupdf.PathArray;
import com.rendavan.iannotate.mupdf.ReaderView.Property;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;

/**
 * <p>
 * A view to represent a shape annotation (line, circle or square).
 * </p>
 * 
 */
public class ShapeAnnotationView extends AnnotationView implements
		OnTouchListener {

	private static final String TAG16 = ShapeAnnotationView.class
			.getSimpleName();

	/**
	 * Frame width in pixels, set by dismissEditing as the scaled annotation width plus padding on
	 * both sides; the drag code uses it to recover the right edge.
	 */
	float boundsWidth = 1.0f;

	/**
	 * Frame height in pixels, kept the same way as boundsWidth.
	 */
	float boundsHeight = 1.0f;

	/**
	 * Pixel origin, annotation left times scale.x minus padding, that loadPoints passes to
	 * applyScale; removeScale must get the same value, so it is recomputed only after the old
	 * scale has been removed.
	 */
	private float originX;

	private float originY;

	/**
	 * Top-left of the view in its parent, in pixels; dismissEditing resets it to the laid-out
	 * corner and each drag step adds the finger's movement.
	 */
	float dragX = 0f;

	float dragY = 0f;

	/**
	 * Touch point inside the view at ACTION_DOWN; it is not updated during a drag because the view
	 * moves with the finger.
	 */
	private float touchDownX;

	private float touchDownY;

	/**
	 * Pixel margin around the bounds that leaves room for the stroke, (int)(penWidth * scale.x) +
	 * 4; with penWidth 3 and scale 1.5 it is 4 + 4 = 8.
	 */
	int padding;

	/**
	 * 0 means no gesture. DRAG is set on ACTION_DOWN, and ZOOM on a second pointer more than 10
	 * pixels from the first. Pointer-up and cancel reset it to 0.
	 */
	int touchMode = 0;

	private final static int DRAG = 1;

	private final static int ZOOM = 2;

	/**
	 * Distance in pixels between the first two pointers at the last zoom step, not a scale factor;
	 * each move divides the new distance by it, so resizing is incremental.
	 */
	private float lastScale = 1f;


	/** Contains line path collection to represent line shape */
	public PathArray linePath;

	/**
	 * The two arrow head wing points in view pixels, set by computeArrowHead.
	 */
	private PointF[] arrowPoints;

	/** Contains positions of corner points for rectangle and elliptical shapes */
	public ArrayList cornerPoints;

	/** Bounds of the underlying annotation */
	RectF bounds;

	/* indicates whether the view is in edit mode */
	boolean editable = false;

	/*
	 * paint property
	 */

	private int dashWidth2;

	private int dashGap2;

	private PathShape pathShape = null;

	/**
	 * Cached drawable for the current geometry; null makes onDraw rebuild the path, so every
	 * change to points, padding or thickness resets it.
	 */
	private ShapeDrawable shapeDrawable = null;

	/**
	 * Stroke paint; onPropertyChanged updates it in place only after onDraw has created it.
	 */
	private Paint paint = null;

	/* indicates whether in drag motion */
	boolean touching = false;

	/* indicates whether underlying Annotation is modified */
	boolean modified = false;

	/**
	 * Set by each ACTION_POINTER_DOWN and cleared by the next DRAG move, which is the only move
	 * that calls sendEvent.
	 */
	private boolean afterPointerDown;

	public ShapeAnnotationView(Context context, Annotation newAnnotation,
			PointF2 mscale) {
		super(context);

		// Clears the will-not-draw flag so Android calls onDraw for this view.
		setWillNotDraw(false);

		// The scale must be set before setAnnotation, which multiplies by it for the padding, the
		// arrow points and loadPoints.
		setScale(mscale);

		setAnnotation(newAnnotation);

		/* if the type is in edit mode register itself as a touch listener */
		if (editable) {
			setOnTouchListener(this);
		}
	}

	/**
	 * Computes the two arrow head points of the line and grows the annotation
	 * bounds to contain them
	 */
	private void computeArrowHead() {
		
		// The arrow is three pen widths long, in the same units as the line points. Those points
		// must be unscaled here, because the wings are multiplied by scale below; callers run this
		// before loadPoints or after removeScale.
		final int arrowLength = penWidth * 3;

		final DrawingPointF a = new DrawingPointF(
				linePath.pointArray.get(0).x,
				linePath.pointArray.get(0).y);

		final DrawingPointF b = new DrawingPointF(
				linePath.pointArray.get(1).x,
				linePath.pointArray.get(1).y);

		final float normalEdgeLength = (float) Math.sqrt((b.x - a.x)
				* (b.x - a.x) + (b.y - a.y) * (b.y - a.y));

		// Scale factor for arrowLength
		float sf;
		// sf is the arrow length as a fraction of the line length, capped at 1 when the line is
		// shorter than the arrow.
		if (arrowLength < normalEdgeLength) {
			sf = arrowLength / normalEdgeLength;
		} else {
			sf = 1;
		}

		arrowPoints = new PointF[2];
		arrowPoints[0] = new PointF();
		// The wing starts (1 - sf) of the way from a to b, which is arrowLength short of b. It
		// then shifts by sf times the perpendicular (dy, -dx), whose length is also arrowLength.
		// With a = (0,0), b = (100,0) and penWidth 2, sf = 0.06 and the wings are (94,-6) and
		// (94,6).
		arrowPoints[0].x = a.x + ((1 - sf) * (b.x - a.x) + sf * (b.y - a.y));
		arrowPoints[0].y = a.y + ((1 - sf) * (b.y - a.y) - sf * (b.x - a.x));
		arrowPoints[0].x *= this.scale.x;
		arrowPoints[0].y *= this.scale.y;
		// Grows the annotation bounds so the wing fits inside the view.
		expandBounds(arrowPoints[0]);
		arrowPoints[1] = new PointF();
		// The second wing uses the opposite perpendicular, mirroring the first across the line.
		arrowPoints[1].x = a.x + ((1 - sf) * (b.x - a.x) - sf * (b.y - a.y));
		arrowPoints[1].y = a.y + ((1 - sf) * (b.y - a.y) + sf * (b.x - a.x));
		arrowPoints[1].x *= this.scale.x;
		arrowPoints[1].y *= this.scale.y;
		expandBounds(arrowPoints[1]);

	}

	/**
	 * configure view to show up on the page with the annotation's bounding
	 * rectangle
	 */
	@Override
	public final void dismissEditing() {

		new StringBuilder("##Export show annotation ")
				.append(annotation.toShortString());
		DebugLog.b();
		// The frame is the page bounds scaled to pixels and widened by padding on every side; with
		// left 10, scale.x 2 and padding 6 the view starts at x 14.
		float left = annotation.left * scale.x - padding;
		float top = annotation.top * scale.y - padding;
		float right = annotation.right * scale.x + padding;
		float bottom = annotation.bottom * scale.y + padding;

		boundsWidth = right - left;
		boundsHeight = bottom - top;

		// setX/setY fix the position that the drag code later reads back through getX/getY when it
		// rejects a step.
		layout((int) left, (int) top, (int) right, (int) bottom);
		this.setX(left);
		this.setY(top);

		// Starting the drag origin at the laid-out corner keeps the next drag step continuous.
		dragX = left;
		dragY = top;

		super.dismissEditing();

	}

	/**
	 * handler of {@link Property} change event
	 */
	@Override
	public final void onPropertyChanged(final Property property, Object value) {
		// The superclass runs first, so the paint below is set from penWidth, color and alpha as
		// they stand after that call.
		super.onPropertyChanged(property, value);

		// paint and shapeDrawable exist only after onDraw has built them; until then onDraw
		// builds them with the current values.
		if (paint != null && shapeDrawable != null) {
			// Stroke width is the pen width times scale.x, the same as onDraw uses.
			paint.setStrokeWidth(penWidth * scale.x);
			paint.setColor(color);
			paint.setAlpha(alpha);
			shapeDrawable.getPaint().set(paint);
		}

		if (this.annotation.type == Type.LINE) {

			if (property == Property.THICKNESS) {
				/* reset calculated variable */
				shapeDrawable = null;
				// Padding follows the new thickness, and clearing shapeDrawable makes onDraw
				// rebuild the path for the new frame.
				padding = (int) (penWidth * scale.x) + 4;
				/* normalize the coordinates to scale of new thickness */
				linePath.removeScale(scale.x, scale.y,originX, originY);
				// The points were unscaled with the old originX/originY before anything recomputes
				// them, so the arrow head is computed in unscaled units and can grow the bounds
				// for the thicker pen.
				computeArrowHead();
				this.dismissEditing(); // lay out again with the new padding
										// before the scale is reapplied
				originX = annotation.left * scale.x - padding;
				originY = annotation.top * scale.y - padding;
				// applyScale puts the points back into view pixels, relative to the origin
				// recomputed from the grown bounds and the new padding.
				linePath.applyScale(scale.x, scale.y, originX,originY);
			}

		} else if (property == Property.THICKNESS) {
			/* reset calculated variable */
			shapeDrawable = null;
			// For circles and squares, loadPoints rebuilds the corner points with the new padding
			// inset.
			padding = (int) (penWidth * scale.x) + 4;
			loadPoints();
			this.dismissEditing(); // lay out again with the new padding
		}

		// Schedules onDraw, which rebuilds the drawable when it was cleared above.
		this.postInvalidate(); /* call on draw */

	}

	/**
	 * @return whether the view is in edit mode
	 */
	@Override
	public final boolean isEditing() {
		return editable;
	}

	/**
	 * evict {@link AnnotationView}'s variables
	 */
	@Override
	public final void refresh() {
		// null all the object which may gonna refresh later
		if (arrowPoints != null) {
			// Drops the cached geometry and drawing objects. setAnnotation reloads linePath and
			// cornerPoints, and onDraw rebuilds paint and shapeDrawable when shapeDrawable is
			// null.
			arrowPoints = null;
		}

		if (linePath != null) {
			linePath = null;
		}

		if (cornerPoints != null) {
			cornerPoints = null;
		}
		if (pathShape != null) {
			pathShape = null;
		}
		if (shapeDrawable != null) {
			shapeDrawable = null;
		}
		if (paint != null) {
			paint = null;
		}

	}

	/**
	 * Copies color and width into the annotation. A line's points stay in view pixels; ACTION_UP
	 * turns them into page units just before sending them.
	 */
	@Override
	public final Annotation getAnnotation() {
		annotation.setColor(color);
		annotation.thickness = penWidth;
		return annotation;
	}

	/**
	 * Builds the shape path once into a cached ShapeDrawable. It then draws the dashed selection
	 * when editing, then the shape, and the badge last so the badge sits on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		if (annotation != null) {

			Path path;

			if (shapeDrawable == null) {

				path = new Path();

				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setDither(true);
				paint.setStrokeJoin(Join.ROUND);
				paint.setStrokeCap(Cap.ROUND);
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(penWidth * scale.x);
				paint.setColor(color);
				paint.setAlpha(alpha);

				path = new Path();
				DrawingPointF a, b;
				PointF pp;
				float normalEdgeLength;
				int arrowLength;
				float sf;

				// Line points are already in view pixels. The arrow wings use the same formula as
				// computeArrowHead, but on points divided back by scale.
				if (annotation.type == Type.LINE) {

					a = linePath.pointArray.get(0);
					path.moveTo(a.x, a.y);

					b = linePath.pointArray.get(1);
					path.lineTo(b.x, b.y);
					path.close();

					arrowLength = penWidth * 3;

					// Dividing by scale puts both ends back in unscaled units, so normalEdgeLength
					// is compared with arrowLength = penWidth * 3 in the same units.
					a = new DrawingPointF(
							linePath.pointArray.get(0).x / scale.x,
							linePath.pointArray.get(0).y / scale.y);
					b = new DrawingPointF(b.x / scale.x, b.y / scale.y);

					normalEdgeLength = (float) Math.sqrt((b.x - a.x)
							* (b.x - a.x) + (b.y - a.y) * (b.y - a.y));

					// Scale factor for arrowLength
					if (arrowLength < normalEdgeLength) {
						// For example, a line length of 60 with penWidth 2 gives sf = 6 / 60 =
						// 0.1.
						sf = arrowLength / normalEdgeLength;
					} else {
						sf = 1;
					}

					pp = new PointF();
					pp.x = a.x + ((1 - sf) * (b.x - a.x) + sf * (b.y - a.y));
					pp.y = a.y + ((1 - sf) * (b.y - a.y) - sf * (b.x - a.x));
					pp.x *= this.scale.x;
					pp.y *= this.scale.y;

					// Each wing is a separate stroke ending at b, so the arrow head sits at the
					// second point.
					path.moveTo(pp.x, pp.y);

					
					
					path.lineTo(b.x * this.scale.x, b.y * this.scale.y);
					path.close();

					pp.x = a.x + ((1 - sf) * (b.x - a.x) - sf * (b.y - a.y));
					pp.y = a.y + ((1 - sf) * (b.y - a.y) + sf * (b.x - a.x));
					pp.x *= this.scale.x;
					pp.y *= this.scale.y;
					path.moveTo(pp.x, pp.y);
					
					
					path.lineTo(b.x * this.scale.x, b.y * this.scale.y);

				} else if (annotation.type == Type.CIRCLE
						|| annotation.type == Type.SQUARE) {

					// The corner points come from loadPoints, already relative to the view and
					// inset by padding.
					a = (DrawingPointF) cornerPoints.get(0);
					float x = a.x;
					float u = a.y;
					b = (DrawingPointF) cornerPoints.get(1);
					float w = b.x;
					float h = b.y;

					if (annotation.type == Type.SQUARE) {

						// The square takes the corners exactly as loadPoints stored them.
						RectF rect = new RectF(x, u, w, h);

						new StringBuilder("##touch initPath (").append(x)
								.append(",").append(u).append(",").append(w)
								.append(",").append(h).append(")");
						DebugLog.e();

						new StringBuilder("##touch initPath ")
								.append(rect.toShortString());
						DebugLog.e();

						path.addRect(rect, Path.Direction.CW);

					} else {
						// min and max order the corners, so the oval's rectangle is well formed
						// whichever corner comes first.
						RectF rect = new RectF(Math.min(x, w), Math.min(u, h),
								Math.max(x, w), Math.max(u, h));
						new StringBuilder("##touch ovelrect ")
								.append(rect.toShortString());
						DebugLog.e();
						path.addOval(rect, Path.Direction.CW);
					}
				}

				new StringBuilder("##touch strokewidth ")
						.append(paint.getStrokeWidth());
				DebugLog.c();

				// The PathShape's standard size equals the view size and the bounds use the same
				// size, so path coordinates map one to one onto view pixels.
				pathShape = new PathShape(path, getWidth(), getHeight());

				shapeDrawable = new ShapeDrawable(pathShape);

				shapeDrawable.getPaint().set(paint);

				new StringBuilder("##touch initPath dimension ")
						.append(getWidth()).append(",").append(getHeight());
				DebugLog.e();

				shapeDrawable.setBounds(0, 0, getWidth(), getHeight());

			}

			if (editable) {
				// Draw the marching ants
				drawDashedSelection(canvas);
			}

			// When isOutOfBounds returns true, the cached drawable is bypassed and the same
			// geometry is stroked straight onto the canvas.
			if (!isOutOfBounds(canvas)) {
				// Draw the annotation itself
				shapeDrawable.draw(canvas);

			} else {
				/*
				 * draw the shape directly on the canvas with a fresh paint
				 */
				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setDither(true);
				paint.setStrokeJoin(Join.ROUND);
				paint.setStrokeCap(Cap.ROUND);
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(penWidth * scale.x);
				paint.setColor(color);
				paint.setAlpha(alpha);
				if (this.annotation.type == Type.LINE) {

					DrawingPointF a = linePath.pointArray.get(0);

					DrawingPointF b = linePath.pointArray.get(1);

					canvas.drawLine(a.x, a.y, b.x, b.y, paint);

					int arrowLength = penWidth * 3;

					a = new DrawingPointF(
							linePath.pointArray.get(0).x / scale.x,
							linePath.pointArray.get(0).y / scale.y);
					b = new DrawingPointF(b.x / scale.x, b.y / scale.y);

					float normalEdgeLength = (float) Math.sqrt((b.x - a.x)
							* (b.x - a.x) + (b.y - a.y) * (b.y - a.y));

					// Scale factor for arrowLength
					float sf;
					if (arrowLength < normalEdgeLength) {
						sf = arrowLength / normalEdgeLength;
					} else {
						sf = 1;
					}

					PointF pp = new PointF();
					pp.x = a.x + ((1 - sf) * (b.x - a.x) + sf * (b.y - a.y));
					pp.y = a.y + ((1 - sf) * (b.y - a.y) - sf * (b.x - a.x));
					pp.x *= this.scale.x;
					pp.y *= this.scale.y;
					canvas.drawLine(pp.x, pp.y, b.x * this.scale.x, b.y
							* this.scale.y, paint);
					pp.x = a.x + ((1 - sf) * (b.x - a.x) - sf * (b.y - a.y));
					pp.y = a.y + ((1 - sf) * (b.y - a.y) + sf * (b.x - a.x));
					pp.x *= this.scale.x;
					pp.y *= this.scale.y;
					canvas.drawLine(pp.x, pp.y, b.x * this.scale.x, b.y
							* this.scale.y, paint);

				} else if (annotation.type == Type.CIRCLE
						|| annotation.type == Type.SQUARE) {

					RectF rect;

					DrawingPointF a = (DrawingPointF) cornerPoints.get(0);
					float x = a.x;
					float u = a.y;
					DrawingPointF b = (DrawingPointF) cornerPoints.get(1);
					float w = b.x;
					float h = b.y;

					if (annotation.type == this.annotation.type.SQUARE) {
						rect = new RectF(x, u, w, h);
						// Squares go through drawSelectionBox with the stroke paint in this
						// branch.
						drawSelectionBox(canvas, rect, paint);
					} else {
						rect = new RectF(Math.min(x, w), Math.min(u, h),
								Math.max(x, w), Math.max(u, h));
						canvas.drawOval(rect, paint);
					}
				}

			}

			// Drawn last so the badge overlays the shape.
			drawNewBadge(canvas);

			new StringBuilder("##Export ondraw annotation ")
					.append(this.annotation.toShortString());
			DebugLog.b();

		}

	}

	/**
	 * Returns true for every event. DOWN starts a drag, and a second pointer may switch to pinch
	 * resizing. MOVE applies the gesture to the view and the annotation bounds, and UP commits the
	 * result.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getActionMasked();
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// The coordinates are relative to this view.
			touchDownX = x;
			touchDownY = y;
			touchMode = 1;
			break;
		case MotionEvent.ACTION_UP: {

			
			new StringBuilder("Rect value:").append(annotation.toString());
			DebugLog.b();
			// The parent must be a MuPDFPageView, or the cast throws.
			MuPDFPageView pageView = (MuPDFPageView) this.getParent();
			pageView.showEditDialog(this.annotation.type);
			
		
			// getAnnotation copies the current color and pen width into the annotation before its
			// bounds are read.
			Annotation current = this.getAnnotation();
			if (annotation.type == Annotation.Type.LINE) {
				// Back from view pixels to page units with the dragged origin; setAnnotation below
				// scales them again.
				current.setPath(new PointF2(this.scale.x, this.scale.y), dragX,
						dragY);
			}
			// Bounds are reported as fractions of the page size. Left 100 and right 300 on a page
			// width of 600 give left 0.1667 and width 0.3333 in the Vec4 (left, top, width,
			// height).
			float left = ((float) (current.left + 0) / this.annotation.mPageWidth);
			float top = ((float) (current.top + 0) / this.annotation.mPageHeight);
			float right = ((float) (current.right - 0) / this.annotation.mPageWidth);
			float bottom = ((float) (current.bottom - 0) / this.annotation.mPageHeight);

			Vec4 rectValue = new Vec4(left, top, right - left, bottom - top);
			this.annotation.fireEvent("rect", rectValue);

			if (annotation.type == Annotation.Type.LINE) {
				/* notify new path values */
				float[] points = linePath.getPoints();
				// The line ends are normalized the same way, reading the first four values of
				// points as x1, y1, x2, y2.
				Vec2 linePoint1 = new Vec2(
						(float) points[0] / this.annotation.mPageWidth,
						(float) points[1] / this.annotation.mPageHeight);
				Vec2 linePoint2 = new Vec2(
						(float) points[2] / this.annotation.mPageWidth,
						(float) points[3] / this.annotation.mPageHeight);
				this.annotation.fireEvent("linePoint1", linePoint1);
				this.annotation.fireEvent("linePoint2", linePoint2);
			}

			// Reloading recomputes the padding, the arrow head and the view-relative points from
			// the committed annotation.
			setAnnotation(current);

			touching = false;
			modified = false;
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN:
			// Fingers within 10 pixels of each other count as one, so zoom starts only beyond that
			// distance.
			lastScale = pointerDistance(event);
			if (lastScale > 10f) {
				touchMode = 2;
				DebugLog.e();
			}

			afterPointerDown = true;
			break;

		// Lifting one of several fingers ends either gesture; dragging resumes only after a new
		// ACTION_DOWN sets touching and DRAG again.
		case MotionEvent.ACTION_POINTER_UP:
			touching = false;
			touchMode = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			touchMode = 0;
			break;
		case MotionEvent.ACTION_MOVE: {

			((MuPDFView) this.getParent()).dismissPopup(true);

			if (touchMode == DRAG) {
				// Only the first drag move after a pointer-down reports the move through
				// sendEvent; the flag is then cleared.
				if (afterPointerDown) {
					((IAnnotateApp) ((Activity) getContext()).getApplication())
					.sendEvent("Toolbar", "move", "Annotation Move");
				}
				afterPointerDown = false;
				float currentX = x;
				float currentY = y;

				// The view follows the finger, so the offset from touchDownX is the step since the
				// last move, not the total drag.
				float dx = currentX - touchDownX;
				float dy = currentY - touchDownY;
				if (touching) {

					dragX = dx + dragX;
					dragY = dy + dragY;

					// A step that would push the view to 0 or past offsetX/offsetY is dropped on
					// that axis by restoring the current position.
					if ((dragX + this.getWidth()) >= offsetX || dragX <= 0) {
						dragX = this.getX();
					}

					if ((dragY + this.getHeight()) > offsetY || dragY <= 0) {
						dragY = this.getY();
					}

					// This reverses dismissEditing: removing the padding and dividing by scale
					// turns the frame back into page bounds. For example, dragX 14 with padding 6
					// and scale 2 gives left 10.
					this.annotation.left = (float) (dragX + padding)
							/ this.scale.x;
					this.annotation.top = (float) (dragY + padding)
							/ this.scale.y;
					this.annotation.right = (float) (dragX + boundsWidth - padding)
							/ this.scale.x;
					this.annotation.bottom = (float) (dragY + boundsHeight - padding)
							/ this.scale.y;

					this.setX(dragX);
					this.setY(dragY);
				}

			} else if (touchMode == ZOOM) {
				float newScale = pointerDistance(event);
				if (newScale > 10f) {
					// This local scale is the ratio of finger spreads and shadows the field, so
					// the view's scale is reached as this.scale.
					float scale = newScale / lastScale;

					// Bounds are resized about their center, and leftGap and topGap hold the half
					// sizes. Left 10 and right 30 with a ratio of 1.5 become 5 and 35. Left and
					// top are clamped at 0, and right and bottom at offsetX and offsetY divided by
					// scale.
					float x_offset = (this.annotation.right + this.annotation.left) / 2;
					float y_offset = (this.annotation.top + this.annotation.bottom) / 2;
					float leftGap = this.annotation.right - x_offset;
					float topGap = this.annotation.bottom - y_offset;

					this.annotation.left = ((x_offset - leftGap * scale)
							* this.scale.x > 0) ? x_offset - leftGap * scale
							: 0;
					this.annotation.top = ((y_offset - topGap * scale)
							* this.scale.y > 0) ? y_offset - topGap * scale : 0;
					this.annotation.right = (x_offset + leftGap * scale) < (this.offsetX / this.scale.x) 
							? x_offset + leftGap * scale
							: this.offsetX / this.scale.x;
					this.annotation.bottom = (y_offset + topGap * scale) < (offsetY / this.scale.y)
							? y_offset + topGap * scale
							: offsetY / this.scale.y;
					if (this.annotation.type == Type.LINE) {

						float scaledLeft = this.annotation.left * this.scale.x;
						float scaledTop = this.annotation.top * this.scale.y;

						// The points are unscaled with the origin they were scaled with, before
						// they are fitted to the new page bounds.
						linePath.removeScale(this.scale.x, this.scale.y,
								originX, originY);

						// amend poorly drawed straight line
						DrawingPointF a = (DrawingPointF) linePath.pointArray
								.get(0);
						DrawingPointF b = (DrawingPointF) linePath.pointArray
								.get(1);
						// If the ends differ by at most 20 on an axis, that axis keeps the line's
						// own range instead of stretching to the bounds, so a nearly straight line
						// stays straight. On any other axis the ends move to the new bounds, inset
						// by penWidth / 2 / scale.
						float minimumVariance = 20.0f;
						float x_difference = Math.abs(b.x - a.x);
						float y_difference = Math.abs(b.y - a.y);
						float left = (x_difference <= minimumVariance) ? (a.x <= b.x ? a.x
								: b.x)
								: this.annotation.left + penWidth / 2
										/ this.scale.x;
						float top = (y_difference <= minimumVariance) ? (a.y <= b.y ? a.y
								: b.y)
								: this.annotation.top + penWidth / 2
										/ this.scale.y;
						float right = (x_difference <= minimumVariance) ? (a.x > b.x ? a.x
								: b.x)
								: this.annotation.right - penWidth / 2
										/ this.scale.x;
						float bottom = (y_difference <= minimumVariance) ? (a.y > b.y ? a.y
								: b.y)
								: this.annotation.bottom - penWidth / 2
										/ this.scale.y;

						// Each end keeps its corner. An end that was left of and above the other
						// goes to (left, top), and so on, so the line's direction survives the
						// resize.
						if (a.x <= b.x && a.y <= b.y) {
							a.set(left, top);
							b.set(right, bottom);
						} else if (a.x <= b.x && a.y > b.y) {
							a.set(left, bottom);
							b.set(right, top);
						} else if (a.x > b.x && a.y <= b.y) {
							a.set(right, top);
							b.set(left, bottom);
						} else {
							a.set(right, bottom);
							b.set(left, top);
						}

						// The arrow head is computed while the points are still unscaled, before
						// loadPoints scales them.
						computeArrowHead();
					}

					/* compute transform the point array to new scale arrangement */
					loadPoints();

					/* reset calculated variable */
					shapeDrawable = null;

					this.dismissEditing(); // lay out again for the new bounds
					// Marks the annotation as resized by zooming until ACTION_UP clears the flag.
					modified = true; /*
									 * mark annotation is updated by zooming
									 */
					lastScale = newScale;
				}
			}
			break;
		}
		}

		return true;
	}

	// Distance between the first two pointers
	private static float pointerDistance(MotionEvent event) {
		// Needs two pointers. Both callers have them, because ZOOM is entered only on a second
		// pointer-down and left on pointer-up.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void expandBounds(PointF p) {
		// Compares in pixels but stores page units. The bounds only grow, so a point already
		// inside leaves them unchanged.
		if (p.x < this.annotation.left * this.scale.x) {
			this.annotation.left = p.x / this.scale.x;
		}
		if (p.x > this.annotation.right * this.scale.x) {
			this.annotation.right = p.x / this.scale.x;
		}
		if (p.y < this.annotation.top * this.scale.y) {
			this.annotation.top = p.y / this.scale.y;
		}
		if (p.y > this.annotation.bottom * this.scale.y) {
			this.annotation.bottom = p.y / this.scale.y;
		}
	}

	/**
	 * Places the geometry in pixels relative to the view's padded top-left (originX, originY), the
	 * same corner dismissEditing lays the view out at. Lines are scaled through applyScale, while
	 * circles and squares get two new corner points.
	 */
	private void loadPoints() {

		/* points to be drawn is referencing ivar, originX and originY */
		originX = this.annotation.left * this.scale.x - padding;
		originY = this.annotation.top * this.scale.y - padding;

		if (this.annotation.type == Type.LINE) {
			linePath.applyScale(scale.x, scale.y, originX, originY);
		} else {
			cornerPoints = new ArrayList();

			new StringBuilder("##touch  loadPoints ").append(padding);
			DebugLog.e();
			new StringBuilder("##touch  loadPoints annotation ")
					.append(this.annotation.toShortString());
			DebugLog.e();

			float x = (float) (this.annotation.left * this.scale.x);
			float y = (float) (this.annotation.top * this.scale.y);
			float w = (float) (this.annotation.right * this.scale.x);
			float h = (float) (this.annotation.bottom * this.scale.y);

			// The shape's size in pixels, without padding.
			float rawWidth2 = w - x;
			float rawHeight2 = h - y;

			// y1 and y2 take the horizontal edges and x1 and x2 the vertical ones, each widened by
			// padding below.
			float y1 = (float) (this.annotation.left * this.scale.x);
			float x1 = (float) (this.annotation.top * this.scale.y);
			float y2 = (float) (this.annotation.right * this.scale.x);
			float x2 = (float) (this.annotation.bottom * this.scale.y);

			y1 -= padding;
			x1 -= padding;
			y2 += padding;
			x2 += padding;

			// Each offset is half of the padded extent minus the raw extent, which equals padding,
			// so the corners sit padding pixels inside the view. With left 10, right 40, scale 2
			// and padding 6, the raw width is 60, the padded width 72, the offset 6, and the
			// corners land at x 6 and 66.
			float dx = (x2 - x1 - rawHeight2) / 2.0f;
			float dy = (y2 - y1 - rawWidth2) / 2.0f;

			// dy is the horizontal inset and dx the vertical one.
			DrawingPointF start = new DrawingPointF(dy, dx);
			DrawingPointF end = new DrawingPointF(rawWidth2 + dy, rawHeight2
					+ dx);

			cornerPoints.add(start);
			cornerPoints.add(end);
		}
	}

	@Override
	public void setAnnotation(Annotation a) {

		super.setAnnotation(a);

		if (annotation != null) {
			// The padding depends on scale, so setScale must already have run.
			penWidth = annotation.thickness;
			padding = (int) (penWidth * this.scale.x) + 4;
			color = annotation.getColor();
			alpha = annotation.getAlpha();
			// bounds refers to the annotation object itself, so it sees later changes to its
			// edges.
			bounds = annotation;
			if (annotation.type == Type.LINE) {
				// Only the first entry of the path list is used as the line.
				linePath = (PathArray) annotation.getPathArrayList().get(0);
				// Runs before loadPoints so the arrow head sees unscaled points and its grown
				// bounds feed the origin computed there.
				computeArrowHead();
			}

			/* compute transform the point array to new scale arrangement */
			loadPoints();

			/* read dash width and gap of the selection border */
			dashWidth2 = getContext().getResources().getDimensionPixelSize(
					R.dimen.annot_selection_dash_width);
			dashGap2 = getContext().getResources().getDimensionPixelSize(
					R.dimen.annot_selection_dash_gap);

		}

	}

	/**
	 * Switches edit mode and registers the touch listener while editing
	 */
	@Override
	public void setMode(boolean m) {
		if (editable != m) {
			editable = m;
			// The listener is attached only when the annotation's isAuthoredByUser() also allows it. Calls with
			// an unchanged mode do nothing.
			if (editable
					&& this.annotation.getIa4Annotation().isAuthoredByUser()) {
				this.setOnTouchListener(this);
			} else {
				this.setOnTouchListener(null);
			}
			// Redraws so that onDraw adds or drops the dashed selection.
			this.invalidate();
		}
	}

}
