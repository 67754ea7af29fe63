/*
 * Converts between the native int form and MuPDFAlert. The alert constructor packs each enum into
 * its ordinal, and toAlert unpacks the ordinals by indexing values().
 */
package com.rendavan.iannotate.mupdf;

/**
 * The alert as the native side passes it: the enums are ordinals.
 */
class MuPDFAlertInternal {
	public final String message;
	public final int iconType;
	public final int buttonGroupType;
	public final String title;
	public int buttonPressed;

	MuPDFAlertInternal(String aMessage, int aIconType, int aButtonGroupType, String aTitle, int aButtonPressed) {
		message = aMessage;
		iconType = aIconType;
		buttonGroupType = aButtonGroupType;
		title = aTitle;
		buttonPressed = aButtonPressed;
	}

	MuPDFAlertInternal(MuPDFAlert alert) {
		message = alert.message;
		iconType = alert.iconType.ordinal();
		buttonGroupType = alert.buttonGroupType.ordinal();
		title = alert.title;
		buttonPressed = alert.buttonPressed.ordinal();
	}

	MuPDFAlert toAlert() {
		// An int outside an enum's range throws ArrayIndexOutOfBoundsException. IconType has four
		// constants, so an iconType of 4 fails here.
		return new MuPDFAlert(message, MuPDFAlert.IconType.values()[iconType],
				MuPDFAlert.ButtonGroupType.values()[buttonGroupType], title,
				MuPDFAlert.ButtonPressed.values()[buttonPressed]);
	}
}
