/*
 * Keeps static font tables and hands out the size list through a static accessor; nothing here has
 * per-instance state.
 */
package com.rendavan.iannotate.model;

public final class FontTables
{	
	private static String[] fontNames = {
    "Courier","CourierNew","CourierNewPSMT","Courier-Bold","CourierNew,Bold",
    "Courier,Bold","CourierNewPS-BoldMT","CourierNew-Bold","Courier-Oblique",
    "CourierNew,Italic","Courier,Italic","CourierNewPS-ItalicMT",
    "CourierNew-Italic","Courier-BoldOblique","CourierNew,BoldItalic",
    "Courier,BoldItalic","CourierNewPS-BoldItalicMT","CourierNew-BoldItalic",
    "Helvetica","ArialMT","Arial","Helvetica-Bold","Arial-BoldMT","Arial,Bold",
    "Arial-Bold","Helvetica,Bold","Helvetica-Oblique","Arial-ItalicMT",
    "Arial,Italic","Arial-Italic","Helvetica,Italic","Helvetica-Italic",
    "Helvetica-BoldOblique","Arial-BoldItalicMT","Arial,BoldItalic",
    "Arial-BoldItalic","Helvetica,BoldItalic","Helvetica-BoldItalic",
    "Times-Roman","TimesNewRomanPSMT","TimesNewRoman","TimesNewRomanPS",
    "Times-Bold","TimesNewRomanPS-BoldMT","TimesNewRoman,Bold","TimesNewRomanPS-Bold",
    "TimesNewRoman-Bold","Times-Italic","TimesNewRomanPS-ItalicMT",
    "TimesNewRoman,Italic","TimesNewRomanPS-Italic","TimesNewRoman-Italic",
    "Times-BoldItalic","TimesNewRomanPS-BoldItalicMT","TimesNewRoman,BoldItalic",
    "TimesNewRomanPS-BoldItalic","TimesNewRoman-BoldItalic","Symbol","Symbol,Italic",
    "Symbol,Bold","Symbol,BoldItalic","SymbolMT","SymbolMT,Italic","SymbolMT,Bold",
    "SymbolMT,BoldItalic","ZapfDingbats" };
	
	/**
	 * Twenty-two sizes from 6 to 48 in steps of 2, kept as strings, so callers must parse them
	 * before using them as numbers.
	 */
	private static final String[] fontSizes = { "6", "8", "10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30", "32", "34", "36", "38", "40", "42", "44", "46", "48" };
	
	/**
	 * Returns the shared array itself, not a copy, so a caller that writes into it changes the
	 * list every later caller sees; final fixes only the reference, not the elements.
	 */
	public static String[] getFontSizes() { return fontSizes; }
}
