package com.rendavan.iannotate.mupdf;

import android.graphics.Bitmap;

/**
 * A render task on a MuPDFCore with its own Cookie, so a running render can be aborted.
 * Subclasses made with the core alone give the work in doInBackground(Cookie, Params...). The
 * form that takes a page, a bitmap and a patch draws that patch of the page into the bitmap.
 */
public class MuPDFCancellableTaskDefinition<Params, Result> implements CancellableTaskDefinition<Params, Result> {
	private final MuPDFCore.Cookie cookie;
	private final MuPDFCore core;
	private final int page;
	private final Bitmap bitmap;
	private final int pageW, pageH, patchX, patchY, patchW, patchH;

	public MuPDFCancellableTaskDefinition(MuPDFCore core) {
		this(core, -1, null, 0, 0, 0, 0, 0, 0);
	}

	public MuPDFCancellableTaskDefinition(MuPDFCore core, int page, Bitmap bitmap, int pageW, int pageH,
			int patchX, int patchY, int patchW, int patchH) {
		this.core = core;
		this.cookie = core.new Cookie();
		this.page = page;
		this.bitmap = bitmap;
		this.pageW = pageW;
		this.pageH = pageH;
		this.patchX = patchX;
		this.patchY = patchY;
		this.patchW = patchW;
		this.patchH = patchH;
	}

	@Override
	public void doCancel() {
		cookie.abort();
	}

	@Override
	public void doCleanup() {
		cookie.destroy();
	}

	@Override
	public final Result doInBackground(Params... params) {
		return doInBackground(cookie, params);
	}

	/**
	 * Draws the patch when a page and bitmap were given; a page of -1 draws nothing.
	 */
	public Result doInBackground(MuPDFCore.Cookie cookie, Params... params) {
		if (bitmap != null && page != -1) {
			core.drawPage(bitmap, page, pageW, pageH, patchX, patchY, patchW, patchH, cookie);
		}
		return null;
	}
}
