/*
 * Shows an ink annotation's strokes as a view on a page and lets them be dragged and saved.
 * setAnnotation copies style and strokes from the annotation and scales the strokes into view
 * pixels. onDraw turns them once into a smoothed path held in a ShapeDrawable and reuses it on
 * later draws. dismissEditing places the view on the annotation's scaled rectangle and records the
 * left, top, width and height that InkTouchListener updates while dragging. commitChanges then
 * turns the moved rectangle and points into page fractions and passes them to onPropertyChanged.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Vec2;
import com.rendavan.annotation.Vec4;
import com.rendavan.iannotate.model.PointF2;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.PathArray;
import com.rendavan.iannotate.mupdf.ReaderView;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InkAnnotationView extends AnnotationView {

	static final String TAG14 = InkAnnotationView.class
			.getSimpleName();
	private PathShape pathShape = null;
	/**
	 * Built by onDraw from scaledPaths and kept; while it is non-null the stroke geometry is not
	 * rebuilt.
	 */
	private ShapeDrawable shapeDrawable = null;
	/**
	 * Kept after onDraw so onPropertyChanged can push a new width, color and alpha into the cached
	 * drawable.
	 */
	private Paint paint = null;
	private int selectionDashGap;
	private int selectionDashWidth;

	ArrayList originalPaths = null;

	/**
	 * Cleared at the start of each path build; after refresh it is null, so setAnnotation must run
	 * again before the next draw.
	 */
	ArrayList selectionPaths = null;
	ArrayList scaledPaths = null;
	boolean editMode = false;

	/**
	 * View-pixel position and size of the annotation, set in dismissEditing; InkTouchListener
	 * moves left and top while dragging and commitChanges hands them to setPath.
	 */
	float width = 1, height = 1, left = 0, top = 0;

	RectF rect;
	/**
	 * Set by InkTouchListener on touch down and cleared on the first move, so the move event is
	 * logged once per drag.
	 */
	boolean touchPending;

	public InkAnnotationView(Context context, Annotation annotation,
			PointF2 scale) {
		super(context);
		setScale(scale);
		setAnnotation(annotation);
	}

	View.OnTouchListener touchListener = new InkTouchListener(this);

	private void drawInk(Canvas canvas) {
		// When isOutOfBounds returns false the cached drawable is drawn; otherwise each segment is
		// stroked straight onto the canvas with a new paint from the current width, color and
		// alpha.
		if (!isOutOfBounds(canvas))
			shapeDrawable.draw(canvas);
		else {
			Paint p = new Paint();
			p.setStrokeWidth(3.0f);
			p.setAntiAlias(true);
			p.setDither(true);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeWidth(penWidth * scale.x); // TODO sort out sx vs sy
			p.setColor(color);
			p.setAlpha(alpha);
			p.setStyle(Paint.Style.STROKE);

			selectionPaths.clear();

			for (Iterator traceIt = scaledPaths.iterator(); traceIt.hasNext();) {

				PathArray pathArray = (PathArray) traceIt.next();
				ArrayList points = pathArray.pointArray;
				int pointSize = points.size();

				if (pointSize >= 2) {
					Iterator ptIt = points.iterator();
					PointF point = (PointF) ptIt.next();
					float x = point.x;
					float y = point.y;

					while (ptIt.hasNext()) {
						PointF next = (PointF) ptIt.next();
						float nx = next.x;
						float ny = next.y;

						Path drawPath = new Path();
						drawPath.moveTo(x, y);
						// Each segment runs from the point to the midpoint and on to the next
						// point, so from (0,0) to (10,0) it passes (5,0).
						drawPath.quadTo(x, y, (nx + x) / 2.0f, (ny + y) / 2.0f);
						drawPath.quadTo((nx + x) / 2.0f, (ny + y) / 2.0f, nx,
								ny);

						canvas.drawPath(drawPath, p);

						x = nx;
						y = ny;
					}

				} else {
					// Same one-point dot as in onDraw.
					p.setColor(color);
					p.setAlpha(alpha);
					PointF point = (PointF) points.get(0);
					canvas.drawCircle(point.x, point.y, penWidth * scale.y / 2,
							p);

				}

			}
		}
	}

	/**
	 * Both axes use scale.y, as in dismissEditing and commitChanges. scaledPaths holds the same
	 * PathArray instances as originalPaths.
	 */
	private void applyScale() {
		DebugLog.debug();

		scaledPaths = new ArrayList();

		float xs = scale.y;
		float ys = scale.y;
		// The annotation's top-left corner in view pixels, passed as the offset for every stroke.
		float x = annotation.left * scale.y;
		float y = annotation.top * scale.y;

		// Both branches scale every stroke the same way; an empty list leaves scaledPaths empty.
		if (originalPaths.size() >= 2) {
			Iterator iter = originalPaths.iterator();
			PathArray pathA = (PathArray) iter.next();
			pathA.applyScale(xs, ys, x, y);
			scaledPaths.add(pathA);

			while (iter.hasNext()) {
				pathA = (PathArray) iter.next();
				pathA.applyScale(xs, ys, x, y);

				scaledPaths.add(pathA);
			}

		} else if (originalPaths.size() > 0) { // Then 1
			PathArray pathA = (PathArray) originalPaths.get(0);
			pathA.applyScale(xs, ys, x, y);

			scaledPaths.add(pathA);
		}
	}

	@Override
	public final void dismissEditing() {

		// Rectangle in view pixels; width and height are kept for the drag code and the size
		// getters.
		float x = annotation.left * scale.y;
		float y = annotation.top * scale.y;
		float right = annotation.right * scale.y;
		float bottom = annotation.bottom * scale.y;
		
		this.width = right - x;
		this.height = bottom - y;
		
		layout((int) x, (int) y, (int) right, (int) bottom);
		setX(annotation.left * scale.y);
		setY(annotation.top * scale.y);
		left = annotation.left * scale.y;
		top = annotation.top * scale.y;
		new StringBuilder("#### Annotaion ").append(annotation.toString());
		DebugLog.debug();
		// Dragging is enabled only in edit mode and when getIa4Annotation().isAuthoredByUser() is true.
		if (editMode && annotation.getIa4Annotation().isAuthoredByUser())
			setOnTouchListener(touchListener);
		else
			setOnTouchListener(null);

		super.dismissEditing();
	}

	@Override
	public final void onPropertyChanged(ReaderView.Property property,
			Object value) {
		super.onPropertyChanged(property, value);
		// Paint and drawable exist only after the first onDraw; before that, a new style is picked
		// up when onDraw builds them.
		if (paint != null && shapeDrawable != null) {
			paint.setStrokeWidth(penWidth * scale.x); // TODO sort out sx vs sy
			paint.setColor(color);
			paint.setAlpha(alpha);
			shapeDrawable.getPaint().set(paint);
		}
		postInvalidate();
	}

	@Override
	public final boolean isEditing() {

		return editMode;
	}

	@Override
	public final void refresh() {
		// Drops cached strokes and drawing objects so the next onDraw rebuilds the shape;
		// setAnnotation has to run before that draw because onDraw clears selectionPaths and walks
		// scaledPaths.
		if (originalPaths != null)
			originalPaths = null;
		if (selectionPaths != null)
			selectionPaths = null;

		if (scaledPaths != null)
			scaledPaths = null;
		if (pathShape != null)
			pathShape = null;

		if (shapeDrawable != null)
			shapeDrawable = null;

		if (paint != null)
			paint = null;
	}

	/**
	 * Writes the rectangle and points back as fractions of the page. For example, left 150 on a
	 * page 600 wide becomes 0.25. getAnnotation first copies color and width into the annotation;
	 * the points, which hold view pixels, are turned back into page units here with the dragged
	 * left/top, and setAnnotation at the end scales them to view pixels again.
	 */
	public final void commitChanges(){
		Annotation annot = getAnnotation();
		annot.setPath(new PointF2(scale.y, scale.y), left, top);
		double left = (annot.left / annot.mPageWidth);
		double top = (annot.top / annot.mPageHeight);
		double width = (annot.right - annot.left) / annot.mPageWidth;
		double height = (annot.bottom - annot.top) / annot.mPageHeight;
		Vec4 rectValue = new Vec4(left, top, width, height);
		onPropertyChanged(ReaderView.Property.RECT, rectValue);

		ArrayList<PathArray> paths = annot.getPathArrayList();
		List vecPaths = new ArrayList();

		/*
		 * Get x,y from PathArray and scale by width and height
		 */
		float x,y;
		if (paths != null && paths.size() > 0) {
			for (PathArray path : paths) {
				List vecPath = new ArrayList();
				float[] points = path.getPoints();

				// Points are flat x,y pairs and p advances by two per pass, so [10,20,30,40]
				// yields (10,20) and (30,40); an odd last value is ignored.
				for (int p = 0; p < points.length - 1; p++) {

					x = points[p++];
					y = points[p];
					new StringBuilder("INK Point ").append(x).append(",").append(y);
					DebugLog.debug();
					vecPath.add(new Vec2(x / annot.mPageWidth, y
							/ annot.mPageHeight));

				}
				vecPaths.add(vecPath);
			}
		}

		onPropertyChanged(ReaderView.Property.PATH, vecPaths);
		setAnnotation(annot);
	}

	/**
	 * Both size getters return whole pixels of the absolute values from dismissEditing; they are 1
	 * until that runs.
	 */
	public int getAnnotaionHeight() {
		return (int) Math.abs(height);
	}

	public int getAnnotaionWidth() {
		return (int) Math.abs(width);
	}

	@Override
	public final Annotation getAnnotation() {
		// Copies the current color and pen width into the annotation and returns that same object,
		// so callers see edits made through the view.
		annotation.setColor(color);
		annotation.thickness = penWidth;

		return annotation;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shapeDrawable == null) {

			final Path path = new Path();

			paint = new Paint();

			paint.setAntiAlias(true);

			paint.setDither(true);

			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(penWidth * scale.x); // TODO sort out sx vs sy

			selectionPaths.clear();

			for (Iterator traceIt = scaledPaths.iterator(); traceIt.hasNext();) {

				PathArray pathArray = (PathArray) traceIt.next();
				ArrayList points = pathArray.pointArray;
				int pointSize = points.size();

				if (pointSize >= 2) {
					Iterator ptIt = points.iterator();
					PointF point = (PointF) ptIt.next();
					float x = point.x;
					float y = point.y;
					// Strokes are smoothed: each point is a control point, each curve ends at the
					// midpoint to the next point, and a line reaches the last point. For
					// (0,0),(10,0),(10,10) the calls are moveTo(0,0), quadTo(0,0,5,0),
					// quadTo(10,0,10,5), lineTo(10,10).
					path.moveTo(x, y);
					new StringBuilder("##dot ").append(x).append(",").append(y);
					DebugLog.debug();
					float nx, ny;
					while (ptIt.hasNext()) {
						PointF next = (PointF) ptIt.next();
						nx = next.x;
						ny = next.y;
						new StringBuilder("##Path  ").append(x).append(",").append(y);
						DebugLog.debug();
						path.quadTo(x, y, (nx + x) / 2.0f, (ny + y) / 2.0f);
						x = nx;
						y = ny;
					}
					path.lineTo(x, y);
				} else {
					paint.setColor(color);
					paint.setAlpha(alpha);
					new StringBuilder("##drawCircle ").append(alpha);
					DebugLog.debug();
					PointF point = (PointF) points.get(0);
					// A one-point stroke becomes a circle with a radius of half the scaled pen
					// width; every stroke needs at least one point, since index 0 is read.
					path.addCircle(point.x, point.y, penWidth * scale.y / 2,
							Path.Direction.CW);

				}
				paint.setColor(color);
				paint.setAlpha(alpha);

				paint.setStyle(Paint.Style.STROKE);

			}

			new StringBuilder("##Path Width ").append(this.getWidth()).append(" Height ")
					.append(this.getHeight());
			DebugLog.debug();

			// The shape's size equals the view's bounds, so path coordinates map one to one onto
			// view pixels.
			pathShape = new PathShape(path, this.getWidth(), this.getHeight());

			shapeDrawable = new ShapeDrawable(pathShape);

			shapeDrawable.getPaint().set(paint);

			shapeDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());

			DebugLog.debug();
		}
		// The dashed selection goes under the ink, and the new badge on top.
		if (editMode) {
			drawDashedSelection(canvas);
		}
		drawInk(canvas);

		drawNewBadge(canvas);
	}

	@Override
	public void setAnnotation(Annotation annotation) {
		super.setAnnotation(annotation);
		if (this.annotation != null) {
			this.penWidth = this.annotation.thickness;
			new StringBuilder("thick ness :").append(this.penWidth);
			DebugLog.info();
			this.color = this.annotation.getColor();
			rect = this.annotation;
			this.alpha = this.annotation.getAlpha();
			new StringBuilder("## Alpha  annotation").append(this.alpha);
			DebugLog.debug();

			ArrayList<PathArray> paths = this.annotation.getPathArrayList();

			originalPaths = new ArrayList();
			selectionPaths = new ArrayList();

			PathArray pathA;
			if (paths != null && paths.size() > 0) {
				for (int j = 0; j < paths.size(); j++) {
					pathA = (PathArray) paths.get(j);
					originalPaths.add(pathA);
				}
			}

			// scale must already be set, because the strokes are scaled here.
			applyScale();

			selectionDashWidth = getContext().getResources()
					.getDimensionPixelSize(R.dimen.annot_selection_dash_width);
			selectionDashGap = getContext().getResources()
					.getDimensionPixelSize(R.dimen.annot_selection_dash_gap);
		}
	}

	@Override
	public void setMode(boolean editMode) {

		// The listener and the redraw change only when the mode actually changes.
		if (this.editMode != editMode) {
			this.editMode = editMode;
			if (this.editMode && annotation.getIa4Annotation().isAuthoredByUser())
				setOnTouchListener(touchListener);
			else
				setOnTouchListener(null);
			invalidate();
		}

	}

	@Override
	public void setX(float xPos) {
		super.setX(xPos);

	}

	@Override
	public void setY(float yPos) {
		super.setY(yPos);

	}
}
