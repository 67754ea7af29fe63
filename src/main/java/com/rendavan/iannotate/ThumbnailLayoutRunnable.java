/*
 * Finishes the document action modal's layout once its views have sizes. It starts a thumbnail
 * loader when the document entry has a file. It then lets the owner text view wrap its content if
 * the owner name fits within the view's current width. getWidth is zero before layout, so running
 * earlier would leave any non-empty name in the weighted layout.
 */
package com.rendavan.iannotate;

import android.graphics.Rect;
import android.text.TextPaint;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.ThumbnailLoader;

final class ThumbnailLayoutRunnable implements Runnable {
   
	final DocumentActionModalActivity activity;
    
	ThumbnailLayoutRunnable(DocumentActionModalActivity activity) {
       this.activity = activity;
   }
   
   public final void run() {
       ImageView thumbnail;
       // Thumbnail loading starts only when the entry has its file; the loader is kept in the
       // activity's worker field.
       if (this.activity.documentEntry.hasFile()) {
    	   thumbnail = (ImageView) this.activity.findViewById(R.id.document_thumbnail_image);
           thumbnail.setTag(Integer.valueOf(0));
           this.activity.worker =
                   new ThumbnailLoader(this.activity, this.activity.documentEntry.getFilePath(), thumbnail, null, 0);
           activity.worker.start();
       }
       // The owner string must be non-null, because its length is read for measuring.
       String text = this.activity.documentEntry.container.getOwner();
       Rect textBounds = new Rect();
       TextPaint textPaint = this.activity.ownerTextView.getPaint();
       // Measures the pixel bounds of the owner string with the text view's own paint, so the
       // width compares directly with the view's width.
       textPaint.getTextBounds(text, 0, text.length(), textBounds);
       // Let the text view wrap its content when the whole text fits
       if (textBounds.width() <= this.activity.ownerTextView.getWidth()) {
    	   LinearLayout.LayoutParams params =
               (LinearLayout.LayoutParams) this.activity.ownerTextView.getLayoutParams();
           // Clearing the weight and wrapping both sizes shrinks the view to its text instead of
           // filling its weighted share of the row. For example, a 120px name in a 200px view ends
           // up about 120px wide.
           params.weight = 0.0f;
           params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
           params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
           this.activity.ownerTextView.setLayoutParams(params);
       }
   }

}
