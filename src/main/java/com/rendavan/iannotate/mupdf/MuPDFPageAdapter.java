/*
 * Supplies the reader with one page view per page of the core. getView builds a page view only
 * when there is none to recycle, and either way binds it to the position with the cached page
 * size. Item and id are placeholders, and the count is asked of the core on every call.
 */
package com.rendavan.iannotate.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Gives the reader one MuPDFPageView per page of the core. Page sizes are asked of the core once
 * and kept. The pages share one bitmap for their zoomed patch, sized to the reader.
 */
public class MuPDFPageAdapter extends BaseAdapter {
	private final Context mContext;
	private final FilePicker.FilePickerSupport mFilePickerSupport;
	private final MuPDFCore mCore;
	private final MuPDFReaderView mReaderView;
	/**
	 * Page sizes are kept by page index and never cleared, so each size is the one the core
	 * reported on its first request.
	 */
	private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
	private Bitmap mSharedHqBm;

	public MuPDFPageAdapter(Context c, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core, MuPDFReaderView readerView) {
		mContext = c;
		mFilePickerSupport = filePickerSupport;
		mCore = core;
		mReaderView = readerView;
	}

	public int getCount() {
		return mCore.countPages();
	}

	/**
	 * Pages have no item object or id, so every position reports null and 0.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public PointF getPageSize(int position) {
		PointF size = mPageSizes.get(position);
		if (size == null) {
			size = mCore.getPageSize(position);
			mPageSizes.put(position, size);
		}
		return size;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final MuPDFPageView pageView;
		if (convertView == null) {
			// The shared bitmap is rebuilt only when the parent's size differs. At 1080x1920 with
			// ARGB_8888 it takes 1080*1920*4 = 8,294,400 bytes. After a rotation to 1920x1080, new
			// page views get a new bitmap while older ones keep the one they were built with.
			if (mSharedHqBm == null || mSharedHqBm.getWidth() != parent.getWidth() || mSharedHqBm.getHeight() != parent.getHeight())
				mSharedHqBm = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);

			pageView = new MuPDFPageView(mContext, mFilePickerSupport, mCore, new Point(0, 0),
					new Point(parent.getWidth(), parent.getHeight()), mSharedHqBm, mReaderView);
		} else {
			// A recycled view keeps the bitmap and sizes from when it was built; only setPage
			// rebinds it.
			pageView = (MuPDFPageView) convertView;
		}
		pageView.setPage(position, getPageSize(position));
		return pageView;
	}
}
