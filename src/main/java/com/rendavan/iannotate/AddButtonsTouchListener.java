/*
 * Touch listener for the add-file overlay. It tests each touch point against two triangles built
 * from addFileRootLayout's width. When the finger lifts, it passes a click for the document or
 * image button to the activity's toolbarClickListener.
 */
package com.rendavan.iannotate;

import android.view.MotionEvent;
import android.view.View;

import com.rendavan.android.iannotate.R;

final class AddButtonsTouchListener implements View.OnTouchListener {
    final DocumentBrowserActivity activity;

    AddButtonsTouchListener(DocumentBrowserActivity documentbrowseractivity) {
        activity = documentbrowseractivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        // Both tests run on every event, not only on release, so down, move and up are consumed
        // the same way. With a width of 200, every corner value passed is 0, 100 or 200.
        boolean nav_doc_pressed = DocumentBrowserActivity.pointInTriangle(0, activity.addFileRootLayout.getWidth() / 2, activity.addFileRootLayout.getWidth() / 2, 0, activity.addFileRootLayout.getWidth(), (int)motionevent.getX(), (int)motionevent.getY());
        boolean nav_image_pressed = DocumentBrowserActivity.pointInTriangle(activity.addFileRootLayout.getWidth(), activity.addFileRootLayout.getWidth() / 2, activity.addFileRootLayout.getWidth() / 2, activity.addFileRootLayout.getWidth(), activity.addFileRootLayout.getWidth(), (int)motionevent.getX(), (int)motionevent.getY());

        switch(motionevent.getAction()) {
            case 1: // ACTION_UP
                // If a point lies in both triangles, the document button wins.
                if(nav_doc_pressed) {
                    activity.toolbarClickListener.onClick(activity.findViewById(R.id.add_doc_imageview));
                } else if(nav_image_pressed) {
                    activity.toolbarClickListener.onClick(activity.findViewById(R.id.add_image_imageview));
                }
                break;
        }
        // Returning false for touches outside both triangles lets the view handle them itself.
        return nav_doc_pressed || nav_image_pressed;
    }
}
