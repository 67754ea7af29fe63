/*
 * Loads tinted annotation-type icons into ImageViews off the main thread. loadBitmap shows a
 * placeholder drawable that carries a weak link to its background task. A later call for the same
 * view can then find that task and either keep it, when the type and color match, or cancel it and
 * start another. The task renders the mask drawable for the annotation type, tinted with the
 * requested color. It posts the bitmap to the view only if the view can still be reached.
 */
package com.rendavan.iannotate.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.mupdf.Annotation;

import java.lang.ref.WeakReference;

public class BitmapLoader {

	private Context mContext;
	/**
	 * Lazily created shared instance; its mContext is overwritten by every loadBitmap call and
	 * read by getBitmap on the worker thread.
	 */
	static BitmapLoader bitmapLoader;

	private BitmapLoader(){}
	
	public static BitmapLoader getInstance() {
		if(bitmapLoader == null) {
			bitmapLoader = new BitmapLoader();
		}
		return bitmapLoader;
	}



	public void loadBitmap(Context context, ImageView imageView, Annotation.Type annotType, int data) {

		mContext = context;
		final BitmapWorkerTask pendingTask = getBitmapWorkerTask(imageView);
		// A task for a different annotation type is cancelled outright, since cancelPotentialWork
		// compares only colors.
		final boolean typeChanged = pendingTask != null && pendingTask.annotType != annotType;
		if (typeChanged) {
			pendingTask.cancel(true);
		}
		// Example: two calls for the same view, both with INK and the same color, while the first
		// task runs: cancelPotentialWork returns false and no second task starts.
		if (typeChanged || cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView,
					annotType);
			// The placeholder wraps the ellipse mask and holds the new task, which
			// getBitmapWorkerTask later reads back from the view.
			final AsyncDrawable asyncDrawable =  new AsyncDrawable(mContext.getResources(),
					BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ellipse_mask), task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(data);
		}
	}


	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private Annotation.Type annotType;
		/**
		 * Written on the worker thread when doInBackground starts, and read from the calling
		 * thread by cancelPotentialWork.
		 */
		private int color = 0;
		public BitmapWorkerTask(ImageView imageView, Annotation.Type annotType) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.annotType = annotType;
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {
			color = params[0];
			return getBitmap(annotType,color);
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap image) {
			// AsyncTask does not run onPostExecute for a cancelled task, so a superseded task does
			// not reach this point after cancel.
			if (imageViewReference != null && image != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(image);
				}
			}
		}

	}

	static class  AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak so the drawable does not keep a finished task alive.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	public static boolean cancelPotentialWork(int data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			// color is set only once doInBackground starts, so a task still queued reads 0 and is
			// always cancelled. Only the color is compared here; loadBitmap cancels a task whose
			// annotation type differs before calling this.
			final int bitmapData = bitmapWorkerTask.color;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == 0 || bitmapData != data) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}


	/**
	 * Returns null when the view is null, when its drawable is not a placeholder, or when the task
	 * has been garbage-collected.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}
	private Bitmap getBitmap(Annotation.Type annotType, final int color) {
		int drawableId = -1;
		switch (annotType) {
		case INK:
			drawableId = R.drawable.ink_mask;
			break;
		case HIGHLIGHT:
			drawableId = R.drawable.highlight_mask;
			break;
		case STRIKEOUT:
			drawableId = R.drawable.strikeout_mask;
			break;
		case UNDERLINE:
			drawableId = R.drawable.underline_mask;
			break;
		case FREETEXT:
			drawableId = R.drawable.typewriter_mask;
			break;
		case TEXT:
			drawableId = R.drawable.comment_mask;
			break;
		case LINE:
			drawableId = R.drawable.arrow_mask;
			break;
		case SQUARE:
			drawableId = R.drawable.rectangle_mask;
			break;
		case CIRCLE:
			drawableId = R.drawable.ellipse_mask;
			break;
		default:
			break;
		}

		// Runs on the worker thread with whichever context the latest loadBitmap call stored.
		Drawable mDrawable =  mContext.getResources().getDrawable(drawableId);
		mDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.DST_ATOP)); 
		
		// The bitmap takes the drawable's intrinsic size, and the bounds are set to fill it before
		// drawing.
		Bitmap bitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		mDrawable.draw(canvas);

		return bitmap;
	}
}
