/*
 * Supplies the reader's list with one reflowed page view per page of the core. getView reuses a
 * recycled MuPDFReflowView or makes a new one, then applies the adapter's current mode before the
 * page number. Items carry no data of their own: getItem is null and every id is 0.
 */
package com.rendavan.iannotate.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Gives the reader one MuPDFReflowView per page, all in the adapter's day or night mode.
 */
public class MuPDFReflowAdapter extends BaseAdapter {
	private final Context mContext;
	private final MuPDFCore mCore;
	private MuPDFReflowView.ReflowViewMode mMode = MuPDFReflowView.ReflowViewMode.DAY;

	public MuPDFReflowAdapter(Context c, MuPDFCore core) {
		mContext = c;
		mCore = core;
	}

	/**
	 * notifyDataSetChanged makes the list call getView again, which pushes the new mode into each
	 * view on screen.
	 */
	public void setReflowViewMode(MuPDFReflowView.ReflowViewMode mode) {
		mMode = mode;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mCore.countPages();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MuPDFReflowView reflowView = convertView instanceof MuPDFReflowView
				? (MuPDFReflowView) convertView : new MuPDFReflowView(mContext, mCore);
		// On a new view the page is still -1, so this mode change loads nothing and setPage below
		// does the one load.
		reflowView.setReflowViewMode(mMode);
		reflowView.setPage(position);
		return reflowView;
	}
}
