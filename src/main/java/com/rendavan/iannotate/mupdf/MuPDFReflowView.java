package com.rendavan.iannotate.mupdf;

import android.content.Context;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

/**
 * Read mode: one page's text as HTML from the core, in day (dark on light) or night (light on
 * dark) colours, with its text scaled by the reader's zoom.
 */
public class MuPDFReflowView extends WebView {
	public enum ReflowViewMode {
		DAY, NIGHT
	}

	private final MuPDFCore mCore;
	private int mPage = -1;
	private float mScale = 1.0f;
	private ReflowViewMode mMode = ReflowViewMode.DAY;

	public MuPDFReflowView(Context c, MuPDFCore core) {
		super(c);
		mCore = core;
	}

	public void setPage(int page) {
		mPage = page;
		load();
	}

	public void setReflowViewMode(ReflowViewMode mode) {
		if (mode != null && mode != mMode) {
			mMode = mode;
			load();
		}
	}

	public void setScale(float scale) {
		if (scale != mScale) {
			mScale = scale;
			load();
		}
	}

	private void load() {
		if (mPage < 0)
			return;
		boolean night = mMode == ReflowViewMode.NIGHT;
		setBackgroundColor(night ? 0xFF000000 : 0xFFFFFFFF);
		String html = new String(mCore.html(mPage, 0), StandardCharsets.UTF_8);
		String style = "<style>body{color:" + (night ? "#ffffff" : "#000000") + ";background:"
				+ (night ? "#000000" : "#ffffff") + ";font-size:" + Math.round(100 * mScale) + "%}</style>";
		loadDataWithBaseURL(null, style + html, "text/html", "utf-8", null);
	}
}
