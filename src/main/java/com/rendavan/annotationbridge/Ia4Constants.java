package com.rendavan.annotationbridge;

/**
 * This class is list of ia4 annotation property name constants
 */
public class Ia4Constants {
	/**
	 * Identify annotation content
	 */
	public static final String PROPERTY_CONTENTS = "contents";
	/**
	 * Identify annotation color
	 */
	public static final String PROPERTY_COLOR = "color";
	/**
	 * Identify annotation rect
	 */
	public static final String PROPERTY_RECT = "rect";
	/**
	 * Identify paths of annotation
	 */
	public static final String PROPERTY_PATH = "paths";
	/**
	 * Identify Arrow annotation starting point
	 */
	public static final String PROPERTY_ARROW_START = "linePoint1";
	/**
	 * Identify Arrow annotation ending point
	 */
	public static final String PROPERTY_ARROW_END = "linePoint2";
	/**
	 * Identify Fontsize in FreeText annotation
	 */
	public static final String PROPERTY_FONT_SIZE = "fontSize";
	/**
	 * Identify shape border thickness
	 */
	public static final String PROPERTY_PEN_WIDHT = "penWidth";
	/**
	 * Identify annotation last modified date
	 */
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";

}
