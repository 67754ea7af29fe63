/*
 * Converts lengths between centimetres, inches, points, twips, EMUs and "pixels" using fixed
 * ratios held in static constants. It also converts fractional angles and character widths. A
 * pixel here is treated as a point: 12700 EMUs and 20 twips each. Screen density enters only in
 * getSpFromPixels. It also holds one process-wide Typeface, which is loaded lazily from the app's
 * assets unless one is set first.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Typeface;

public final class FontHelper
{
    private static final float         PointsInOneInch        = 72f;
    private static final float         TwipsInOnePoint        = 20f;
    private static final float         EmuInPixel             = 12700f;

    private static final float         PixelsInInch           = 72f;

    private static final float         PointsInOneCm          = 28.346457f;
    private static final float         PixelsPerCm            = 28.346457f;

    private static final float         TwipsInPixel           = 20f;
    private static final float         EmuInOneCm             = 360000f;
    private static final float         TwipsInOneCm           = 566.92914f;
    private static final float         EmuInOnePoint          = 12700f;

    public static final float          CmInOneInch            = 2.54f;
    private static final int           CHARACTER_WIDTH        = 7;
    public static final float          FractionalCoeff        = 65536.0f;
    public static final float          FractionalDegreeDenominator = 60000.0f;

    public static final int            QW_UNDEFINED_COLOR     = 0xFF666666;
    private static Typeface            typeface               = null;

    private FontHelper()
    {
    }

    public static float getEmuFromCm(float cm)
    {
        return cm * EmuInOneCm;
    }

    public static float getEmuFromPoints(float pt)
    {
        // Goes through centimetres: 1 pt gives 360000 / 28.346457, about 12700 EMUs, which matches
        // EmuInOnePoint.
        return EmuInOneCm * pt / PointsInOneCm;
    }

    public static float getEmuFromInches(float in)
    {
        return getEmuFromCm(CmInOneInch * in);
    }

    public static float getEmusFromTwips(float twips)
    {
        // Twips also go through centimetres, so 1440 twips (one inch) gives about 914400 EMUs.
        return EmuInOneCm * twips / TwipsInOneCm;
    }

    @Deprecated
    public static int getPixelsFromTwips(float twips)
    {
        // The int cast truncates toward zero, so 39 twips gives 1 and anything under 20 gives 0.
        return (int)(twips / TwipsInPixel);
    }

    public static float getPixelsFromTwips(float twips, float conversionFactor)
    {
        // Keeps the fraction and scales by conversionFactor; getPixelsFromPoints passes 20, so
        // points come back unchanged.
        return (twips / TwipsInPixel) * conversionFactor;
    }

    public static float getPixelsFromCm(float cm)
    {
        return cm * PixelsPerCm;
    }

    public static float getTwipsFromCm(float cm)
    {
        return TwipsInOneCm * cm;
    }

    public static float getCmFromTwips(float twips)
    {
        return twips / TwipsInOneCm;
    }

    public static float getInchFromTwips(float twips)
    {
        return FontHelper.getCmFromTwips(twips) / (CmInOneInch);
    }

    public static int getTwipsFromInches(float inches)
    {
        // One inch is 2.54 cm times 566.92914 twips, about 1440, and the cast then truncates
        // toward zero.
        return (int) (TwipsInOneCm * inches * CmInOneInch);
    }

    public static int getTwipsFromPixels(float pixels)
    {
        return (int)(pixels * TwipsInPixel);
    }

    public static float getPixelsFromEMU(float emu)
    {
    	return (float) (emu / EmuInPixel);
    }

    public static float getEMUFromPixels(float pixels)
    {
    	return (float)pixels * EmuInPixel;
    }

    public static int getTwipsFromEMU(float emu)
    {
    	return (int)((emu / EmuInPixel) * TwipsInPixel);
    }
    
    public static  int getCharacterWidth256FromPixels(int pixels) {
    	// Shifting left by 8 multiplies by 256 before dividing, so 7 pixels gives 256 and 14 gives
    	// 512. Integer division truncates, and pixels above about 8.3 million overflow the shift.
    	return (pixels << 8)/CHARACTER_WIDTH;
    }

	/**
	  	Convert character width to pixels 
	  	Character width -> 1/100th of a character, with 1 = 1/100 of width of '0' (zero) in the default font.
		Character width 256 -> 1/256th of a character. Use to avoid rounding errors.
	 	char256 * ((charwidth *100) / 2560) -> Characterwidth * (pixels /char) = pixels
	 	char100 * ( twips /char)            -> Character Width *(2 twips / char ) = twips
	  */
	  public static int getPixelsFromCharacterWidth256(int char256)
    {
	    // Reverses the method above: 256 gives (256 * 7) >> 8 = 7 pixels, and the shift floors
	    // rather than rounds.
	    return (char256 * CHARACTER_WIDTH) >> 8;
    }

	public static int getTwipsFromCharacterWidth100(int char100)
	{
	    return char100 * 2;
    }
	 public static int getPixelsFromEMUs(float emus) {
	 	return (int)(emus / EmuInPixel);
	 }
	 
	 public static float getPixelsFromSPRC(int sprc) {
	    	return ((float)sprc)/4000.0f;
	    }
	 
	 public static long getEMUsFromPixels(float pixels)
	 {
		 return (long)(pixels * EmuInPixel);
	 }
    
    public static int getDegreesFromFD(float effd) {
    	// A degree is 60000 fractional units, so 5400000 gives 90; the cast drops any partial
    	// degree.
    	return (int)(effd/FractionalDegreeDenominator);
    }
    

    public static int getFDsFromDegrees(float rotation)
    {
    	return (int)(rotation * FractionalDegreeDenominator);
    }

    public static float getPixelsFromPoints(float fontSizePT)
    {
        // Passing TwipsInOnePoint as the factor undoes the division by 20, so 12 pt returns 12.0.
        return getPixelsFromTwips(fontSizePT, TwipsInOnePoint);
    }
    
    public static float getSpFromPixels(Context context, float pixels) {
        // scaledDensity includes the system font-size setting, so larger system text gives fewer
        // sp for the same pixel count.
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return pixels /scaledDensity;
    }
    
    public static void setTypeface(Typeface thdTypeface) {
    	// Replaces the shared typeface for all later getTypeface calls; passing null makes the
    	// next call load the asset again.
    	typeface = thdTypeface;
    }
    
    public static Typeface getTypeface(Context context) {
    	// Loads the asset only while no typeface is held, then hands the same instance to every
    	// caller and context.
    	if(typeface == null) {
	    	typeface = Typeface.createFromAsset(context.getAssets(),
	                "font/Helvetica.ttf");
    	}
    	return typeface;
    }
    
}
