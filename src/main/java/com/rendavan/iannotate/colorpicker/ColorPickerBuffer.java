package com.rendavan.iannotate.colorpicker;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Holds the bitmap, canvas and pixel scale a ColorPickerView draws its picker into; until assigned
 * they stay null, null and 0.
 */
final class ColorPickerBuffer {
	public Bitmap bitmap;	/** Bitmap to draw the color picker on. */
	public Canvas canvas;	/** The canvas to draw a picker onto. */
	public float pixelScale;	/** The pixel scale of the bitmap. */
	final ColorPickerView pickerView;

	/** Create a buffer for the input picker. */
	private ColorPickerBuffer(ColorPickerView pickerView) {
		this.pickerView = pickerView;
	} // ColorPickerBuffer()

	/** Package-level entry point; the extra argument is ignored. */
	ColorPickerBuffer(ColorPickerView pickerView, byte ignored) {
		this(pickerView);
	} // ColorPickerBuffer()
} // ColorPickerBuffer
