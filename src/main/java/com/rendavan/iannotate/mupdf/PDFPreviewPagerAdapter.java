/*
 * Builds the preview list's rows, each a vertical LinearLayout holding a thumbnail ImageView and a
 * page-number TextView. A recycled row is reused, and its background marks the page in
 * mCurrentlyViewing. If the LruCache has no thumbnail for the page, an AsyncTask sizes and renders
 * one through the core in the background, then caches it on the UI thread. Each row is tagged with
 * its position, so a finished render is only shown if the row still displays that page.
 */
package com.rendavan.iannotate.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * The page list of the preview: a thumbnail and the page number per row, the page being viewed
 * highlighted. Thumbnails are drawn by the core in the background, and the latest ones kept.
 */
public class PDFPreviewPagerAdapter extends BaseAdapter {
	/**
	 * Thumbnail width in dp. It is turned into pixels for each render, and the height follows the
	 * page's proportions.
	 */
	private static final int THUMB_WIDTH_DP = 120;
	private static final int HIGHLIGHT_COLOR = 0xFF4A90E2;
	/**
	 * Without an overridden sizeOf, LruCache counts entries, so this keeps 30 bitmaps whatever
	 * their size.
	 */
	private static final int THUMBS_KEPT = 30;

	private final Context mContext;
	private final MuPDFCore mCore;
	// The thumbnails of the last pages shown only, so a long document does not fill the memory.
	private final LruCache<Integer, Bitmap> mThumbnails = new LruCache<Integer, Bitmap>(THUMBS_KEPT);
	/**
	 * The highlighted page index. It starts at 0 until setCurrentlyViewing is called.
	 */
	private int mCurrentlyViewing;

	public PDFPreviewPagerAdapter(Context context, MuPDFCore core) {
		mContext = context;
		mCore = core;
	}

	public void setCurrentlyViewing(int index) {
		mCurrentlyViewing = index;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mCore.countPages();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final LinearLayout row;
		final ImageView thumb;
		TextView number;
		// The child count check makes sure the recycled view is a row built below (thumbnail
		// first, number second) before its children are cast.
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
			row = (LinearLayout) convertView;
			thumb = (ImageView) row.getChildAt(0);
			number = (TextView) row.getChildAt(1);
		} else {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setGravity(Gravity.CENTER_HORIZONTAL);
			int padding = IAnnotateUtils.dpToPx(mContext, 8);
			row.setPadding(padding, padding, padding, padding);
			thumb = new ImageView(mContext);
			thumb.setBackgroundColor(Color.WHITE);
			number = new TextView(mContext);
			number.setGravity(Gravity.CENTER_HORIZONTAL);
			row.addView(thumb);
			row.addView(number);
		}
		row.setBackgroundColor(position == mCurrentlyViewing ? HIGHLIGHT_COLOR : Color.TRANSPARENT);
		number.setText(String.valueOf(position + 1));
		// The tag records the page this row shows now. The background task compares against it
		// when it finishes.
		thumb.setTag(position);

		Bitmap cached = mThumbnails.get(position);
		if (cached != null) {
			thumb.setImageBitmap(cached);
			return row;
		}
		// Clearing the image stops a reused row from showing the previous page's thumbnail while
		// the new one renders.
		thumb.setImageBitmap(null);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				PointF size = mCore.getPageSize(position);
				int w = IAnnotateUtils.dpToPx(mContext, THUMB_WIDTH_DP);
				// The height keeps the page's proportions. For example, a 612 by 792 point page at
				// 240 px wide gives 240 * 792 / 612 = 310.6, truncated to 310. Math.max keeps the
				// height at least 1 for createBitmap.
				int h = Math.max(1, (int) (w * size.y / size.x));
				Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mCore.drawSinglePage(position, bm, w, h);
				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// The thumbnail is cached even if the row has moved to another page, so scrolling
				// back finds it ready.
				mThumbnails.put(position, result);
				// The row may have been reused for another page meanwhile.
				if (Integer.valueOf(position).equals(thumb.getTag()))
					thumb.setImageBitmap(result);
			}
		}.execute();
		return row;
	}
}
