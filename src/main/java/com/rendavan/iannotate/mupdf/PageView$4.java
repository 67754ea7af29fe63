/*
 * Draws the overlay layer above a rendered page: search hits, link boxes, stored markup
 * annotations with their selection outlines and comment views, the live text selection with its
 * handles, and an item selection box. Everything is converted from page units to view pixels. Each
 * draw reads and changes the enclosing PageView's state: drawnHighlightMarkups is emptied and
 * refilled so that all highlight fills are painted together after the line markups, and rectArray
 * and markuprectArray are rebuilt from selectionArray. When a text selection exists,
 * onTextSelectionListener is told whether handles are shown and is given the selection box.
 */
package com.rendavan.iannotate.mupdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * View subclass bound to one PageView; it keeps no drawing state of its own and draws entirely
 * from the page's fields.
 */
class PageView$4 extends View {
    final PageView pageView;

    PageView$4(final PageView pageView, final Context context) {
        super(context);
        this.pageView = pageView;
    }

    @Override
    @SuppressLint({ "NewApi" })
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // These are page-to-view factors: the source scale times the view size over the page size.
        // For example, mSourceScale 2, width 1000 and mSize.x 500 give scaleX 4, so a page x of 10
        // draws at 40.
        final float mSourceScale = this.pageView.mSourceScale;
        final float scaleX = mSourceScale * this.getWidth() / this.pageView.mSize.x;
        final float scaleY = this.pageView.mSourceScale * this.getHeight() / this.pageView.mSize.y;
        // One Paint is reused for every layer, so a color, stroke width or alpha set for one layer
        // carries into the next unless it is set again.
        Paint paint = new Paint();
        // This list is emptied each frame because highlights are gathered below and only painted
        // in the final loop; without this, fills from earlier frames would pile up.
        this.pageView.drawnHighlightMarkups.clear();
        // Search hits are skipped on blank pages and are drawn as filled rects in a fixed color.
        if (!this.pageView.mIsBlank && this.pageView.mSearchBoxes != null) {
            paint.setColor(-2145029460);
            for (final RectF rectF : this.pageView.mSearchBoxes) {
                canvas.drawRect(rectF.left * scaleX, rectF.top * scaleY, rectF.right * scaleX, rectF.bottom * scaleY, paint);
            }
        }
        // Link boxes appear only while mHighlightLinks is on.
        if (!this.pageView.mIsBlank && this.pageView.mLinks != null && this.pageView.mHighlightLinks) {
            paint.setColor(-2136182235);
            for (final LinkInfo linkInfo : this.pageView.mLinks) {
                canvas.drawRect(linkInfo.rect.left * scaleX, linkInfo.rect.top * scaleX, linkInfo.rect.right * scaleX, linkInfo.rect.bottom * scaleX, paint);
            }
        }
        // Each stored annotation draws its strikeout and underline lines here, and queues its
        // highlight rects in drawnHighlightMarkups for the last loop.
        final Annotation[] markUpAnnotations = this.pageView.getMarkUpAnnotations();
        for (int i = 0; i < markUpAnnotations.length; i++) {
            final Annotation annotation = markUpAnnotations[i];
            DebugLog.log();
            new StringBuilder(":").append(annotation.getCreatedDate());
            DebugLog.log();
            final List<RectF> markupRectAreas = annotation.getMarkupRectAreas();
            new StringBuilder("markupRectAreas.size: ").append(markupRectAreas.size());
            DebugLog.logError();
            new StringBuilder("drawnHighLightMarkups.size: ").append(this.pageView.drawnHighlightMarkups.size());
            DebugLog.logError();
            for (RectF markupRect : markupRectAreas) {
                paint.setColor(annotation.getColor());
                // Empty rects are skipped, so zero-size areas add neither lines nor fills.
                if (!markupRect.isEmpty()) {
                    final float left = markupRect.left * scaleX;
                    final float top = markupRect.top * scaleY;
                    final float right = markupRect.right * scaleX;
                    final float bottom = markupRect.bottom * scaleY;
                    if (annotation.type == Annotation$Type.STRIKEOUT) {
                        // The stroke is 1.5 page units scaled, but never under one pixel: at
                        // scaleY 0.5 that is 0.75, which is clamped to 1.
                        paint.setStrokeWidth(Math.max(1.5f * scaleY, 1.0f));
                        // The strikeout line runs through the vertical middle of the rect.
                        canvas.drawLine(left, (top + bottom) / 2.0f, right, (top + bottom) / 2.0f, paint);
                    } else if (annotation.type == Annotation$Type.UNDERLINE) {
                        paint.setStrokeWidth(Math.max(1.5f * scaleY, 1.0f));
                        canvas.drawLine(left, bottom, right, bottom, paint);
                    } else {
                        // Any type other than strikeout or underline is treated as a highlight;
                        // the rect stays in page units because the final loop scales it.
                        PageView$HighlightMarkup highlightMarkup = new PageView$HighlightMarkup(this.pageView);
                        highlightMarkup.color = annotation.getColor();
                        highlightMarkup.rectF = markupRect;
                        this.pageView.addDrawnHighlightMarkup(highlightMarkup);
                    }
                }
            }
            new StringBuilder("modeType: ").append(this.pageView.modeType);
            DebugLog.logError();
            new StringBuilder("mSelectedAnnotationIndex: ").append(this.pageView.mSelectedAnnotationIndex);
            DebugLog.logError();
            new StringBuilder("isSelected: ").append(annotation.isSelected);
            DebugLog.logError();
            // A selected annotation gets a dashed outline, 10 px on and 6 px off, padded 10 px
            // beyond the annotation's bounds.
            if (annotation.isSelected) {
                Paint selectionPaint = new Paint();
                selectionPaint.setAlpha(255);
                selectionPaint.setStrokeWidth(4.0f);
                selectionPaint.setColor(annotation.getColor());
                selectionPaint.setStyle(Paint.Style.STROKE);
                selectionPaint.setPathEffect(new DashPathEffect(new float[] { 10.0f, 6.0f }, 0.0f));
                canvas.drawRect(annotation.left * scaleY - 10.0f, annotation.top * scaleY - 10.0f, annotation.right * scaleY + 10.0f, annotation.bottom * scaleY + 10.0f, selectionPaint);
            }
            // This is called for every annotation, selected or not.
            this.pageView.drawCommentView(canvas, annotation, scaleY);
        }
        // The live selection is processed only when both a select box and page text exist;
        // otherwise the saved markup rects are dropped.
        if (this.pageView.mSelectBox != null && this.pageView.mText != null) {
            this.pageView.setMarkupPaintColor(paint);
            // Both lists are rebuilt on each frame; rectArray receives each selection rect in view
            // pixels.
            this.pageView.rectArray.clear();
            this.pageView.markuprectArray.clear();
            if (this.pageView.selectionArray != null && !this.pageView.selectionArray.isEmpty()) {
                for (final RectF selectionRect : (ArrayList<RectF>) this.pageView.selectionArray) {
                    final float left = selectionRect.left * scaleX;
                    final float top = selectionRect.top * scaleY;
                    final float right = selectionRect.right * scaleX;
                    final float bottom = selectionRect.bottom * scaleY;
                    // The markup mode decides how the selection is previewed: strikeout and
                    // underline lines are drawn now, and highlights are queued as page-unit rects
                    // for the final fill loop.
                    if (this.pageView.markupMode == MuPDFView$Mode.MarkupStrikeOut) {
                        paint.setStrokeWidth(Math.max(1.5f * scaleY, 1.0f));
                        canvas.drawLine(left, (top + bottom) / 2.0f, right, (top + bottom) / 2.0f, paint);
                    } else if (this.pageView.markupMode == MuPDFView$Mode.MarkupUnderline) {
                        paint.setStrokeWidth(Math.max(1.5f * scaleY, 1.0f));
                        canvas.drawLine(left, bottom, right, bottom, paint);
                    } else {
                        PageView$HighlightMarkup selectionMarkup = new PageView$HighlightMarkup(this.pageView);
                        selectionMarkup.rectF = new RectF(selectionRect.left, selectionRect.top, selectionRect.right, selectionRect.bottom);
                        selectionMarkup.color = paint.getColor();
                        this.pageView.addDrawnHighlightMarkup(selectionMarkup);
                    }
                    this.pageView.rectArray.add(new RectF(left, top, right, bottom));
                }
            }
            // The PageView decides from the view-pixel rects whether handles should appear.
            boolean showHandles = this.pageView.showHandlesOnSelectionArray(this.pageView.rectArray);
            RectF selectBox = null;
            if (showHandles) {
                this.pageView.markuprectArray.clear();
                if (this.pageView.markupMode == MuPDFView$Mode.MarkupHighlight || this.pageView.modeType == MuPDFView$Mode.MarkupStrikeOut || this.pageView.modeType == MuPDFView$Mode.MarkupUnderline) {
                    // Copies the current view-pixel rects, so markuprectArray mirrors the
                    // selection that has handles.
                    this.pageView.markuprectArray.addAll(this.pageView.rectArray);
                }
                // Handles are vertical lines at the left edge of the first rect and the right edge
                // of the last rect, each spanning that rect's height. rectArray must be non-empty
                // here, because its first and last entries are read.
                canvas.drawLine(((RectF)this.pageView.rectArray.get(0)).left, ((RectF)this.pageView.rectArray.get(0)).top, ((RectF)this.pageView.rectArray.get(0)).left, ((RectF)this.pageView.rectArray.get(0)).bottom, this.pageView.handlerPaint);
                canvas.drawLine(((RectF)this.pageView.rectArray.get(this.pageView.rectArray.size() - 1)).right, ((RectF)this.pageView.rectArray.get(this.pageView.rectArray.size() - 1)).top, ((RectF)this.pageView.rectArray.get(this.pageView.rectArray.size() - 1)).right, ((RectF)this.pageView.rectArray.get(this.pageView.rectArray.size() - 1)).bottom, this.pageView.handlerPaint);
                // A copy of the select box is passed, so the listener does not receive mSelectBox
                // itself.
                selectBox = new RectF(this.pageView.mSelectBox.left, this.pageView.mSelectBox.top, this.pageView.mSelectBox.right, this.pageView.mSelectBox.bottom);
            }
            else if (this.pageView.modeType == MuPDFView$Mode.MarkupHighlight || this.pageView.modeType == MuPDFView$Mode.MarkupStrikeOut || this.pageView.modeType == MuPDFView$Mode.MarkupUnderline) {
                // Without fresh handles in a markup mode, the rects in markuprectArray become the
                // selection and handles are checked again on them; if the list is empty, the
                // handles are hidden.
                if (this.pageView.markuprectArray.size() > 0) {
                    this.pageView.rectArray.clear();
                    this.pageView.rectArray.addAll(this.pageView.markuprectArray);
                    showHandles = this.pageView.showHandlesOnSelectionArray(this.pageView.markuprectArray);
                    selectBox = new RectF(this.pageView.mSelectBox.left, this.pageView.mSelectBox.top, this.pageView.mSelectBox.right, this.pageView.mSelectBox.bottom);
                    // These rects are already in view pixels, so the lines are drawn without
                    // scaling.
                    for (final RectF markupRect : (ArrayList<RectF>) this.pageView.markuprectArray) {
                        if (this.pageView.modeType == MuPDFView$Mode.MarkupStrikeOut) {
                            paint.setStrokeWidth(Math.max(1.5f * scaleY, 1.0f));
                            canvas.drawLine(markupRect.left, (markupRect.top + markupRect.bottom) / 2.0f, markupRect.right, (markupRect.top + markupRect.bottom) / 2.0f, paint);
                        }
                        else if (this.pageView.modeType == MuPDFView$Mode.MarkupUnderline) {
                            paint.setStrokeWidth(Math.max(1.5f * scaleY, 1.0f));
                            canvas.drawLine(markupRect.left, markupRect.bottom, markupRect.right, markupRect.bottom, paint);
                        }
                        else {
                            PageView$HighlightMarkup restoredMarkup = new PageView$HighlightMarkup(this.pageView);
                            // Dividing by the scale turns view pixels back into page units,
                            // because the final loop multiplies by scaleX and scaleY again. For
                            // example, a left of 40 at scaleX 4 is stored as 10 and drawn back at
                            // 40.
                            restoredMarkup.rectF = new RectF(markupRect.left / scaleX, markupRect.top / scaleY, markupRect.right / scaleX, markupRect.bottom / scaleY);
                            restoredMarkup.color = paint.getColor();
                            this.pageView.addDrawnHighlightMarkup(restoredMarkup);
                        }
                    }
                }
                else {
                    this.pageView.hideHandles();
                }
            }
            // The listener hears about every selection update except a reselection that produced
            // no handles.
            if (this.pageView.onTextSelectionListener != null && ( !this.pageView.isTextReselected || showHandles )) {
                this.pageView.onTextSelectionListener.onTextAvailableToSelect(showHandles, selectBox);
            }
        }
        else {
            this.pageView.markuprectArray.clear();
        }
        // Highlight fills are painted last, over the lines above, each in its own color at alpha
        // 102 of 255 (40%). Calling setAlpha after setColor replaces the color's own alpha.
        for (final PageView$HighlightMarkup drawnMarkup : (ArrayList<PageView$HighlightMarkup>) this.pageView.drawnHighlightMarkups) {
            paint.setColor(drawnMarkup.color);
            paint.setAlpha(102);
            canvas.drawRect(drawnMarkup.rectF.left * scaleX, drawnMarkup.rectF.top * scaleY, drawnMarkup.rectF.right * scaleX, drawnMarkup.rectF.bottom * scaleY, paint);
        }
        // The item selection box is drawn as an outline; switching the shared paint to stroke
        // affects nothing else, since this is the last drawing.
        if (this.pageView.mItemSelectBox != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(-12303105);
            canvas.drawRect(this.pageView.mItemSelectBox.left * scaleX, this.pageView.mItemSelectBox.top * scaleY, this.pageView.mItemSelectBox.right * scaleX, this.pageView.mItemSelectBox.bottom * scaleY, paint);
        }
    }
}
