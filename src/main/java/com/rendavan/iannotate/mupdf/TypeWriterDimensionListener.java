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
  final MuPDFPageView this$0;
  
  TypeWriterDimensionListener(MuPDFPageView paramMuPDFPageView)
  {
    this.this$0 = paramMuPDFPageView;
  }
  
  /**
   * The box is resized to the reported text size, then kept inside the page.
   */
  public void onDimensionUpdatd(AnnotationHost paramAnnotationHost, int paramInt1, int paramInt2)
  {
    boolean bool = false;
    DebugLog.info();
    TypeWriterView localTypeWriterView = (TypeWriterView)paramAnnotationHost;
    int i = localTypeWriterView.getHandleViewWidth();
    // Height is raised to at least the handle height and minHeight.
    int j = localTypeWriterView.getHandleViewHeight();
    if (paramInt2 < j) {
      paramInt2 = j;
    }
    if (paramInt2 < localTypeWriterView.minHeight) {
      paramInt2 = localTypeWriterView.minHeight;
    }
    int left = localTypeWriterView.getLeft();
    // Width gets a handle on each side: left 50, text 200, handle 20 gives right 290.
    int right = localTypeWriterView.getLeft() + paramInt1 + i * 2;
    int top = localTypeWriterView.getTop();
    int bottom = localTypeWriterView.getTop() + paramInt2;
    new StringBuilder("Right ").append(right).append(" Get Right ").append(this.this$0.getRight());
    DebugLog.debug();
    // Handle-width margins are kept on the right and left.
    if (right >= this.this$0.getWidth() - localTypeWriterView.getHandleViewWidth()) {
      right = this.this$0.getWidth() - localTypeWriterView.getHandleViewWidth();
    }
    if (left < localTypeWriterView.getHandleViewWidth()) {
      left = localTypeWriterView.getHandleViewWidth();
    }
    if (top < 0)
    {
      bottom = paramInt2 + 0;
      top = 0;
    }
    new StringBuilder("#####getHeight: ").append(this.this$0.getHeight());
    DebugLog.warn();
    // Overflow pins bottom 10 above the page edge: page 800, height 300, top 600 gives bottom 790,
    // top 490.
    if (bottom > this.this$0.getHeight())
    {
      bottom = this.this$0.getHeight() - 10;
      int newTop;
      // A box taller than the page starts at page height minus box height, then top is clamped to
      // 0.
      if (paramInt2 > this.this$0.getHeight()) {
        newTop = this.this$0.getHeight() - paramInt2;
      } else {
        newTop = bottom - paramInt2;
      }
      top = newTop < 0 ? 0 : newTop;
    }
    else
    {
      // the view still fits the page, so the new size is announced
      bool = true;
    }
    new StringBuilder("#####left: ").append(left).append(", top: ").append(top).append(", right: ").append(right).append(", bottom: ").append(bottom);
    DebugLog.warn();
    localTypeWriterView.layout(left, top, right, bottom);
    DebugLog.warn();
    // No OffsetEvent is posted when the box had to be moved up.
    if (bool)
    {
      OffsetEvent localOffsetEvent = new OffsetEvent();
      localOffsetEvent.offsetX = (bottom - top);
      localOffsetEvent.offsetY = (right - left);
      BusProvider.getBus().post(localOffsetEvent);
    }
  }
  
  /**
   * Same sizing and margins as onDimensionUpdatd, but top is not clamped after moving up, and no
   * event is posted.
   */
  public void onFontSizeReduced(AnnotationHost paramAnnotationHost, int paramInt1, int paramInt2)
  {
    TypeWriterView localTypeWriterView = (TypeWriterView)paramAnnotationHost;
    int i = localTypeWriterView.getHandleViewWidth();
    int j = localTypeWriterView.getHandleViewHeight();
    if (paramInt2 < j) {
      paramInt2 = j;
    }
    if (paramInt2 < localTypeWriterView.minHeight) {
      paramInt2 = localTypeWriterView.minHeight;
    }
    int left = localTypeWriterView.getLeft();
    int right = localTypeWriterView.getLeft() + paramInt1 + i * 2;
    int top = localTypeWriterView.getTop();
    int bottom = localTypeWriterView.getTop() + paramInt2;
    new StringBuilder("Right ").append(right).append(" Get Right ").append(this.this$0.getRight());
    DebugLog.debug();
    if (right >= this.this$0.getWidth() - localTypeWriterView.getHandleViewWidth()) {
      right = this.this$0.getWidth() - localTypeWriterView.getHandleViewWidth();
    }
    if (left < localTypeWriterView.getHandleViewWidth()) {
      left = localTypeWriterView.getHandleViewWidth();
    }
    if (top < 0)
    {
      top = 0;
      bottom = paramInt2 + 0;
    }
    if (bottom > this.this$0.getHeight())
    {
      bottom = this.this$0.getHeight() - 10;
      top = bottom - paramInt2;
    }
    new StringBuilder("#####430 height ").append(paramInt2).append(" pageheight ").append(this.this$0.getHeight());
    DebugLog.warn();
    new StringBuilder("##430 onFontSizeReduced left: ").append(left).append(", top: ").append(top).append(", right: ").append(right).append(", bottom: ").append(bottom);
    DebugLog.warn();
    localTypeWriterView.layout(left, top, right, bottom);
  }
  
  /**
   * Moves one edge to paramInt1 and keeps the rest of the box.
   */
  public void onPositionUpdatd(AnnotationHost paramAnnotationHost, int paramInt1, int paramInt2)
  {
    DebugLog.info();
    TypeWriterView localTypeWriterView = (TypeWriterView)paramAnnotationHost;
    int top = localTypeWriterView.getTop();
    int bottom = localTypeWriterView.getBottom();
    int left;
    int right;
    // mode 1 moves the right edge, otherwise the left edge moves
    if (paramInt2 == 1)
    {
      left = localTypeWriterView.getLeft();
      right = paramInt1;
    }
    else
    {
      left = paramInt1;
      right = localTypeWriterView.getRight();
    }
    new StringBuilder("##Typewriter View Right ").append(right).append(" Get Right ").append(this.this$0.getWidth());
    DebugLog.debug();
    // Edges are clamped to the page itself, with no handle margins here.
    if (right >= this.this$0.getWidth()) {
      right = this.this$0.getWidth();
    }
    if (left < 0) {
      left = 0;
    }
    new StringBuilder("#####left: ").append(left).append(", top: ").append(top).append(", right: ").append(right).append(", bottom: ").append(bottom);
    DebugLog.warn();
    localTypeWriterView.layout(left, top, right, bottom);
  }
}
