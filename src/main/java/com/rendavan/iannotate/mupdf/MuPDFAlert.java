/*
 * Holds the text and the enum choices of one JavaScript alert. Only buttonPressed is mutable, so
 * the user's answer can be written back onto the same object.
 */
package com.rendavan.iannotate.mupdf;

/**
 * An alert raised by the document's JavaScript, as shown to the user.
 */
public class MuPDFAlert {
	/**
	 * MuPDFAlertInternal converts these enums by ordinal, so reordering or inserting constants
	 * changes how native ints map to them.
	 */
	public enum IconType {Error, Warning, Question, Status}
	public enum ButtonPressed {None, Ok, Cancel, No, Yes}
	public enum ButtonGroupType {Ok, OkCancel, YesNo, YesNoCancel}

	public final String message;
	public final IconType iconType;
	public final ButtonGroupType buttonGroupType;
	public final String title;
	public ButtonPressed buttonPressed;

	MuPDFAlert(String aMessage, IconType aIconType, ButtonGroupType aButtonGroupType, String aTitle, ButtonPressed aButtonPressed) {
		message = aMessage;
		iconType = aIconType;
		buttonGroupType = aButtonGroupType;
		title = aTitle;
		buttonPressed = aButtonPressed;
	}
}
