package com.rendavan.iannotate.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows slide left when swiped, showing the action view (rightViewWidth wide) that
 * the row keeps past its right edge. One row is open at a time; a touch elsewhere closes it.
 * Swiping is off until setCanDelete(true).
 */
public class SwipeListView extends ListView {
    /** True while a row is slid open. */
    public boolean itemOpened;
    private boolean canDelete;
    private int rightViewWidth;
    private final SmoothScrollHandler scrollHandler = new SmoothScrollHandler(this);
    private final int touchSlop;
    private View openedItem;
    private View touchedItem;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The rows' adapters give their action views this width; setRightViewWidth overrides it.
        rightViewWidth = context.getResources().getDimensionPixelSize(com.rendavan.android.iannotate.R.dimen.delete_button_width);
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setRightViewWidth(int width) {
        this.rightViewWidth = width;
    }

    public void closeOpenedItem() {
        if (openedItem != null) {
            slide(openedItem, openedItem.getScrollX(), 0);
        }
        openedItem = null;
        itemOpened = false;
    }

    private void slide(View row, int from, int to) {
        Message msg = scrollHandler.obtainMessage();
        msg.obj = row;
        msg.arg1 = from;
        msg.arg2 = to;
        msg.sendToTarget();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            touchedItem = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            if (itemOpened && touchedItem != openedItem) {
                // A touch outside the open row only closes it.
                closeOpenedItem();
                return true;
            }
        } else if (startsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** A sideways move past the touch slop over a row starts a swipe. */
    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        swiping = ev.getAction() == MotionEvent.ACTION_MOVE && canDelete && touchedItem != null
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Rows that take no touches leave the gesture to the list, so moves come here without
        // passing onInterceptTouchEvent; the list's own tap and scroll handling is then cancelled.
        if (!swiping && startsSwipe(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - downX;
        int base = touchedItem == openedItem ? rightViewWidth : 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int x = (int) Math.max(0, Math.min(rightViewWidth, base - dx));
                touchedItem.scrollTo(x, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                if (touchedItem.getScrollX() > rightViewWidth / 2) {
                    slide(touchedItem, touchedItem.getScrollX(), rightViewWidth);
                    openedItem = touchedItem;
                    itemOpened = true;
                } else {
                    slide(touchedItem, touchedItem.getScrollX(), 0);
                    if (touchedItem == openedItem) {
                        openedItem = null;
                        itemOpened = false;
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
