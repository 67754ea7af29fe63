/*
 * Turns dragging of two handles into a text selection. Each move converts the dragged handle's
 * position to parent coordinates, then to scaled coordinates, and stores it as the start or end
 * point. The two points form selectionRect, which is given to the viewer. The viewer calls back
 * onStartLine, onChar/onWord and onEndLine to collect one rectangle per line. Both points and
 * viewer must be set before the first move. The reversed flag swaps the corners when the handles
 * cross, and release rewrites the points from the rectangle.
 */
package com.rendavan.iannotate.view;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.rendavan.iannotate.model.TextLine;
import com.rendavan.iannotate.mupdf.HandleView;
import com.rendavan.iannotate.mupdf.HandleViewWrapper;
import com.rendavan.iannotate.mupdf.HandleViewWrapper.OnGrabberMovementListener;
import com.rendavan.iannotate.mupdf.TextChar;
import com.rendavan.iannotate.mupdf.TextWord;

import java.util.ArrayList;

public class TextSelectionController 
							implements HandleViewWrapper.OnGrabberMovementListener,
							TextSelectionListener,
							SelectionListener
{
	HandleViewWrapper handleWrapper;
	public SelectionGrabber viewer;
	public PointF startPoint, endPoint;
	private HandleView startHandle;
	private HandleView endHandle;

	public RectF selectionRect;
	RectF lineRect;
	public ArrayList lineRects = new ArrayList();
	private ParentPointProvider parentProvider = null;
	public SelectionCallback callback = null;
	public final static String TAG = TextSelectionController.class.getSimpleName();
	public TextSelectionController(HandleView startHandle, HandleView endHandle, SelectionCallback callback, ParentPointProvider provider)
	{
		this.callback = callback;
		
		this.startHandle = startHandle;
		this.endHandle = endHandle;
		this.handleWrapper = new HandleViewWrapper(startHandle, endHandle, this);
		
		parentProvider = provider;
		
	}
	private boolean reversed = false;
	private int activeGrabber = -1;
	
	@Override
	public void onGrabberMoved(int whichGrabber, PointF point) 
	{
		// Recording the active grabber lets onSelectionChanged tell whether a drag has ever
		// happened.
		this.activeGrabber = whichGrabber;
		
		PointF localPoint = startHandle.getPosition();
		 
		// grabber 2 is the end handle
		if (whichGrabber == 2)
		{
			localPoint = endHandle.getPosition();
			
		}
 		
		
		
		// Example: a handle at (10,20) inside a parent at (100,50) becomes (110,70) before
		// scaling.
		float x = localPoint.x + parentProvider.getParentPosition().x;
		float y = localPoint.y + parentProvider.getParentPosition().y;
		
		if(whichGrabber == 2)
		{
			this.endPoint = parentProvider.getScaledPoint(new PointF(x, y));
			
		}
		else
		{
			this.startPoint = parentProvider.getScaledPoint(new PointF(x, y));
			
		}
		
		// When reversed is set, the end point becomes the top-left corner, so the rectangle stays
		// ordered after the handles cross.
		this.selectionRect = new RectF(this.startPoint.x, this.startPoint.y, this.endPoint.x, this.endPoint.y);
		if (reversed)
		{
			this.selectionRect = new RectF(endPoint.x, endPoint.y, startPoint.x, startPoint.y);
		}
		Log.i(TAG, "##Selection selectionRect invalidate "+selectionRect.toShortString());
		viewer.selection = selectionRect;
		// The list is cleared first because the viewer's callbacks rebuild it from scratch on
		// every move.
		this.lineRects.clear();
		this.viewer.selectText(this);
		// The selection is reported only when at least one line was hit, but grabber movement is
		// reported on every move.
		if (!lineRects.isEmpty())
		{
			callback.onSelectionAvaiable(selectionRect,lineRects);
		}
		
		
		callback.onGrabberMovement(true);
	}

	@Override
	public void onGrabberReleased() 
	{
		
		callback.onGrabberMovement(false);
		
		// After a reversed drag, the points are rewritten from the rectangle so start is again its
		// top-left corner. This lets the flag reset to false.
		if (reversed)
		{
			startPoint = new PointF(selectionRect.left, selectionRect.top);
			endPoint = new PointF(selectionRect.right, selectionRect.bottom);
			
		}
		
		reversed = false;
		
		
		
	}

	public static void clear()
	{
		
	}
	
	@Override
	public void onSelectionChanged() 
	{
		// Changes that arrive before any grabber has moved do not flip the orientation. After
		// that, each change toggles reversed.
		if (this.activeGrabber != -1)
		{
			reversed = (reversed) ? false : true;
		}
		
	}

	@Override
	public void onChar(TextChar c, TextWord currentWord, TextLine currentLine) 
	{
		// Grows the current line's rectangle to include the character. onStartLine must have run
		// first, or lineRect is null.
		lineRect.union(c);
		
	}

	@Override
	public void onEndLine() 
	{
		// Lines that gathered no area are skipped.
		if (lineRect.isEmpty() == false)
		{
			lineRects.add(this.lineRect);
		}
		
		
	}

	@Override
	public void onStartLine() 
	{
		// A fresh rectangle per line keeps every entry in lineRects a distinct object.
		lineRect = new RectF();
		
	}

	@Override
	public void onWord(TextWord word) 
	{
		lineRect.union(word);
		
	}

}
