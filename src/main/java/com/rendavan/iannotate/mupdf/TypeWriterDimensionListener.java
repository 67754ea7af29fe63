/*
 * Keeps a typewriter annotation view inside its page when its content size, font size or one
 * horizontal edge changes. Each callback casts the host to TypeWriterView and builds new left,
 * top, right and bottom bounds from the view's current position. It then clamps those bounds
 * against the page view's width and height and calls layout. Only a size change that still fits
 * vertically posts an OffsetEvent on the bus.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.OffsetEvent;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.view.AnnotationChangeListener;
import com.rendavan.iannotate.view.AnnotationHost;
import com.rendavan.iannotate.view.TypeWriterView;

class TypeWriterDimensionListener
  implements AnnotationChangeListener
{
  final MuPDFPageView pageView;
  
  TypeWriterDimensionListener(MuPDFPageView pageView)
  {
    this.pageView = pageView;
  }
  
  /**
   * Width is the content width, and the box adds one handle width on each side. For example, left
   * 50, width 100 and handle 20 give right 190. On a page 200 wide, that right edge is clamped to
   * 180.
   */
  public void onDimensionUpdatd(AnnotationHost host, int width, int height)
  {
    boolean fitsPage = false;
    DebugLog.info();
    TypeWriterView typeWriterView = (TypeWriterView)host;
    int handleWidth = typeWriterView.getHandleViewWidth();
    int handleHeight = typeWriterView.getHandleViewHeight();
    // Height never drops below the handle height or the view's minHeight.
    if (height < handleHeight) {
      height = handleHeight;
    }
    if (height < typeWriterView.minHeight) {
      height = typeWriterView.minHeight;
    }
    int left = typeWriterView.getLeft();
    int right = typeWriterView.getLeft() + width + handleWidth * 2;
    int top = typeWriterView.getTop();
    int bottom = typeWriterView.getTop() + height;
    new StringBuilder("Right ").append(right).append(" Get Right ").append(this.pageView.getRight());
    DebugLog.debug();
    if (right >= this.pageView.getWidth() - typeWriterView.getHandleViewWidth()) {
      right = this.pageView.getWidth() - typeWriterView.getHandleViewWidth();
    }
    if (left < typeWriterView.getHandleViewWidth()) {
      left = typeWriterView.getHandleViewWidth();
    }
    // A box above the page is moved to top 0 and keeps its height.
    if (top < 0)
    {
      bottom = height + 0;
      top = 0;
    }
    new StringBuilder("#####getHeight: ").append(this.pageView.getHeight());
    DebugLog.warn();
    // On overflow the bottom is set 10 px above the page bottom and the top follows it. For
    // example, page height 500, top 450 and height 100 give bottom 490 and top 390. A box taller
    // than the page is pinned at top 0.
    if (bottom > this.pageView.getHeight())
    {
      bottom = this.pageView.getHeight() - 10;
      int newTop;
      if (height > this.pageView.getHeight()) {
        newTop = this.pageView.getHeight() - height;
      } else {
        newTop = bottom - height;
      }
      top = newTop < 0 ? 0 : newTop;
    }
    else
    {
      // the view still fits the page, so the new size is announced
      fitsPage = true;
    }
    new StringBuilder("#####left: ").append(left).append(", top: ").append(top).append(", right: ").append(right).append(", bottom: ").append(bottom);
    DebugLog.warn();
    typeWriterView.layout(left, top, right, bottom);
    DebugLog.warn();
    if (fitsPage)
    {
      OffsetEvent offsetEvent = new OffsetEvent();
      // offsetX receives the laid-out height and offsetY the width.
      offsetEvent.offsetX = (bottom - top);
      offsetEvent.offsetY = (right - left);
      BusProvider.getBus().post(offsetEvent);
    }
  }
  
  /**
   * Uses the same bounds as onDimensionUpdatd, but posts no OffsetEvent. After a bottom overflow
   * the top is not clamped, so it goes negative when height exceeds page height minus 10.
   */
  public void onFontSizeReduced(AnnotationHost host, int width, int height)
  {
    TypeWriterView typeWriterView = (TypeWriterView)host;
    int handleWidth = typeWriterView.getHandleViewWidth();
    int handleHeight = typeWriterView.getHandleViewHeight();
    if (height < handleHeight) {
      height = handleHeight;
    }
    if (height < typeWriterView.minHeight) {
      height = typeWriterView.minHeight;
    }
    int left = typeWriterView.getLeft();
    int right = typeWriterView.getLeft() + width + handleWidth * 2;
    int top = typeWriterView.getTop();
    int bottom = typeWriterView.getTop() + height;
    new StringBuilder("Right ").append(right).append(" Get Right ").append(this.pageView.getRight());
    DebugLog.debug();
    if (right >= this.pageView.getWidth() - typeWriterView.getHandleViewWidth()) {
      right = this.pageView.getWidth() - typeWriterView.getHandleViewWidth();
    }
    if (left < typeWriterView.getHandleViewWidth()) {
      left = typeWriterView.getHandleViewWidth();
    }
    if (top < 0)
    {
      top = 0;
      bottom = height + 0;
    }
    if (bottom > this.pageView.getHeight())
    {
      bottom = this.pageView.getHeight() - 10;
      top = bottom - height;
    }
    new StringBuilder("#####430 height ").append(height).append(" pageheight ").append(this.pageView.getHeight());
    DebugLog.warn();
    new StringBuilder("##430 onFontSizeReduced left: ").append(left).append(", top: ").append(top).append(", right: ").append(right).append(", bottom: ").append(bottom);
    DebugLog.warn();
    typeWriterView.layout(left, top, right, bottom);
  }
  
  /**
   * Moves one edge to edge and keeps the rest of the box.
   */
  public void onPositionUpdatd(AnnotationHost host, int edge, int mode)
  {
    DebugLog.info();
    TypeWriterView typeWriterView = (TypeWriterView)host;
    int top = typeWriterView.getTop();
    int bottom = typeWriterView.getBottom();
    int left;
    int right;
    // mode 1 moves the right edge, otherwise the left edge moves
    if (mode == 1)
    {
      left = typeWriterView.getLeft();
      right = edge;
    }
    else
    {
      left = edge;
      right = typeWriterView.getRight();
    }
    new StringBuilder("##Typewriter View Right ").append(right).append(" Get Right ").append(this.pageView.getWidth());
    DebugLog.debug();
    // Here the right edge is limited to the full page width and the left edge to 0, without the
    // handle margin used by the size callbacks.
    if (right >= this.pageView.getWidth()) {
      right = this.pageView.getWidth();
    }
    if (left < 0) {
      left = 0;
    }
    new StringBuilder("#####left: ").append(left).append(", top: ").append(top).append(", right: ").append(right).append(", bottom: ").append(bottom);
    DebugLog.warn();
    typeWriterView.layout(left, top, right, bottom);
  }
}
