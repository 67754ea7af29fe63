/*
 * Maps enum ordinals to fixed case numbers so that switches on PaletteOption and Annotation.Type
 * can use stable labels no matter how the constants are ordered. Each array has one slot per
 * constant. A slot that is never assigned stays 0, which matches no case.
 */
package com.rendavan.iannotate.view;

import com.rendavan.iannotate.mupdf.Annotation.Type;

final class ColorSwitchMaps
{

    ColorSwitchMaps()
    {
    }

    /**
     * Color maps to 1 and ColorThicknessAlpha maps to 2. If Color had ordinal 1, slot 1 would hold
     * 1.
     */
    static final int $SwitchMap$com$rendavan$iannotate$view$ColorPaletteWindow$PaletteOption[] = new int[ColorPaletteWindow.PaletteOption.values().length];
    static final int $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[];

    static 
    {
        // Each assignment has its own try block. If a constant is missing at runtime,
        // NoSuchFieldError skips just that entry, leaving its slot 0, while the rest are still
        // filled.
        try
        {
            $SwitchMap$com$rendavan$iannotate$view$ColorPaletteWindow$PaletteOption[ColorPaletteWindow.PaletteOption.Color.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$rendavan$iannotate$view$ColorPaletteWindow$PaletteOption[ColorPaletteWindow.PaletteOption.ColorThicknessAlpha.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        // Type cases are numbered 1 to 8 in the order HIGHLIGHT, STRIKEOUT, UNDERLINE, INK,
        // CIRCLE, SQUARE, LINE, TEXT. For example, the slot at INK's ordinal holds 4.
        $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type = new int[Type.values().length];
        try
        {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Type.HIGHLIGHT.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Type.STRIKEOUT.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Type.UNDERLINE.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Type.INK.ordinal()] = 4;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Type.CIRCLE.ordinal()] = 5;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Type.SQUARE.ordinal()] = 6;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Type.LINE.ordinal()] = 7;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Type.TEXT.ordinal()] = 8;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
