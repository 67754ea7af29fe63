/*
 * Keeps a copy of the full text and, when drawing, replaces the shown text with a
 * middle-ellipsized version that fits in getMaxLines lines, which is 2 unless setMaxLines was
 * called. onTextChanged records new text and flags a recompute, except while updatingText marks
 * onDraw's own setText. Configuration changes and setMaxLines also flag a recompute. Lines are
 * measured with a StaticLayout that uses the view's paint, its width minus padding, and the
 * spacing recorded by setLineSpacing.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

public class EllipsizingTextView extends MontserratTextView {

	private String originalText;
	private int maxLines;
	private boolean maxLinesSet;
	private float lineSpacingExtra = 0.0F;
	private float lineSpacingMultiplier = 1.0F;

	private boolean needsEllipsize;
	private boolean updatingText;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getMaxLines() {
		return maxLinesSet ? this.maxLines : 2;
	}

	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		needsEllipsize = true;
	}

	protected void onDraw(Canvas canvas) {
		if (needsEllipsize) {
			super.setEllipsize(null);
			int maxLines = getMaxLines();

			String workingText = originalText;

			if (maxLines != -1) {

				Layout layout = buildLayout(workingText);

				if (layout.getLineCount() > maxLines) {
					// We have more lines of text than we are allowed to
					// display.
					int lastLine = layout.getLineEnd(layout.getLineCount() - 1);
					// charLength is the average number of characters per line. lineLengthIndex
					// becomes the larger of that average and the first line's end, and it sets the
					// length of the kept tail.
					int charLength = (originalText.length())
							/ layout.getLineCount();
					int firstLine = layout.getLineEnd(0);
					int lineLengthIndex;
					if ((charLength <= firstLine)) {
						lineLengthIndex = firstLine;
					} else {
						lineLengthIndex = (originalText.length())
								/ layout.getLineCount();
					}

					// Keeps the first line plus the last lineLengthIndex characters. Example: 100
					// chars over 5 lines with the first line ending at 18 gives an average of 20,
					// so the kept tail is chars 80 to 100 and workingText is 38 chars.
					String subLine1 = originalText.substring(0,
							firstLine);
					String subLine2 = originalText.substring(lastLine
							- lineLengthIndex, lastLine);

					workingText = subLine1 + subLine2;

					int characterCount = workingText.length() / 2;

					layout = buildLayout(workingText + "...");
					// Each pass keeps length/2 - 2 chars from each end, so 38 chars become 17 + 17
					// = 34, until the text plus "..." fits in maxLines.
					while (layout.getLineCount() > maxLines) {
						characterCount = workingText.length() / 2 - 2;
						workingText = workingText.substring(0, characterCount)
								+ workingText.substring(workingText.length()
										- characterCount,
										workingText.length());

						layout = buildLayout(workingText + "...");
					}
					// Puts "..." between the first characterCount chars and the last
					// characterCount chars. If the loop never ran, characterCount is half the
					// length, so 38 chars give 19 + "..." + 19.
					workingText = workingText.substring(0, characterCount)
							+ "..." + workingText.substring(
									workingText.length() - characterCount,
									workingText.length());

				}
			}

			if (!(workingText).equals(getText())) {
				this.updatingText = true;
				try {
					setText(workingText );
				} finally {
					this.updatingText = false;
				}
			}
			needsEllipsize = false;
		}
		super.onDraw(canvas);
	}

	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
		super.onTextChanged(text, start, before, after);

		if (!updatingText) {
			originalText = text.toString();
			needsEllipsize = true;
		}

	}

	public void setEllipsize(TextUtils.TruncateAt where) {
		// Ellipsize settings are not respected
	}

	public void setLineSpacing(float add, float mult) {
		this.lineSpacingExtra = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	/**
	 * Stores the limit so getMaxLines returns it instead of the default 2, and forces a recompute
	 * on the next draw.
	 */
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		this.maxLines = maxlines;
		this.maxLinesSet = true;
		needsEllipsize = true;
	}

	private Layout buildLayout(String workingText) {
		// The width leaves out the horizontal padding; getWidth is 0 until the view has been laid
		// out.
		return new StaticLayout(workingText, getPaint(), getWidth()
				- getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
				lineSpacingMultiplier, lineSpacingExtra, false);
	}
}
