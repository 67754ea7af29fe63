/*
 * Maps a numeric position to a PDF font name, falling back to Helvetica, and supplies the fixed
 * list of font sizes offered as strings.
 */
package com.rendavan.iannotate.model;

public class FontType
{
	
	/**
	 * Fallback that getFont returns for any position outside fontTypes.
	 */
	public static final String FONT_TYPE_HELVETICA = "Helvetica";
	/**
	 * Order matters, because getFont maps a position straight into this array: inserting or
	 * reordering names changes which font every stored position means. Position 0 gives "Courier".
	 */
	private static String[] fontTypes = new String[]{"Courier","CourierNew","CourierNewPSMT","Courier-Bold","CourierNew,Bold",
		"Courier,Bold","CourierNewPS-BoldMT","CourierNew-Bold","Courier-Oblique","CourierNew,Italic","Courier,Italic","CourierNewPS-ItalicMT",
		"CourierNew-Italic","Courier-BoldOblique","CourierNew,BoldItalic","Courier,BoldItalic","CourierNewPS-BoldItalicMT","CourierNew-BoldItalic",
		"Helvetica","ArialMT","Arial","Helvetica-Bold","Arial-BoldMT","Arial,Bold","Arial-Bold","Helvetica,Bold","Helvetica-Oblique","Arial-ItalicMT",
		"Arial,Italic","Arial-Italic","Helvetica,Italic","Helvetica-Italic","Helvetica-BoldOblique","Arial-BoldItalicMT","Arial,BoldItalic",
		"Arial-BoldItalic","Helvetica,BoldItalic","Helvetica-BoldItalic","Times-Roman","TimesNewRomanPSMT","TimesNewRoman","TimesNewRomanPS",
		"Times-Bold","TimesNewRomanPS-BoldMT","TimesNewRoman,Bold","TimesNewRomanPS-Bold","TimesNewRoman-Bold","Times-Italic","TimesNewRomanPS-ItalicMT",
		"TimesNewRoman,Italic","TimesNewRomanPS-Italic","TimesNewRoman-Italic","Times-BoldItalic","TimesNewRomanPS-BoldItalicMT","TimesNewRoman,BoldItalic",
		"TimesNewRomanPS-BoldItalic","TimesNewRoman-BoldItalic","Symbol","Symbol,Italic","Symbol,Bold","Symbol,BoldItalic","SymbolMT",
		"SymbolMT,Italic","SymbolMT,Bold","SymbolMT,BoldItalic","ZapfDingbats"};
	
	/**
	 * Even point sizes from 6 to 48, kept as strings.
	 */
	private final static String[] fontSizes = {"6", "8", "10", "12", "14", "16", "18", "20",
		"22", "24", "26", "28", "30", "32", "34", "36", "38", "40", "42",
		"44", "46", "48"};
	
	public static String[] getFontTypes(){
		return null;
	}
	
	/**
	 * Returns the array itself, so a caller that writes into it changes the sizes that every later
	 * caller sees.
	 */
	public static String[] getFontSizes(){
		return fontSizes;
	}
	
	/**
	 * Bounds-checked lookup: position 0 gives "Courier", while -1 or any position at or past the
	 * array length gives "Helvetica" instead of throwing.
	 */
	public static String getFont(int position)
	{
		return ((position >= 0 && position < fontTypes.length) ? fontTypes[position]: FONT_TYPE_HELVETICA) ;
	}
}
