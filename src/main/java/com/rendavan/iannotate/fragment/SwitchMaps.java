/*
 * Lookup tables that turn enum constants into small case numbers for switches over
 * IAStyleEditerView.Style, Annotation.Type and MuPDFView.Mode. Each table is indexed by ordinal
 * and sized from values() when the class loads, so every constant has a slot. Listed constants get
 * numbers counting up from 1 in the order shown, and unlisted ones keep Java's default of 0.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.view.IAStyleEditerView;

final class SwitchMaps {
    /**
     * Only Color is mapped, to 1; any other Style reads 0.
     */
    static final int[] $SwitchMap$com$rendavan$iannotate$view$IAStyleEditerView$Style = new int[IAStyleEditerView.Style.values().length];
    static final int[] $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type;
    static final int[] $SwitchMap$com$rendavan$iannotate$mupdf$MuPDFView$Mode;

    static {
        // NoSuchFieldError arises if the named constant is missing from the enum loaded at run
        // time. Catching it leaves that slot at 0 and lets the rest of the class initialise.
        try {
            $SwitchMap$com$rendavan$iannotate$view$IAStyleEditerView$Style[IAStyleEditerView.Style.Color.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // Ten types are mapped, from TEXT as 1 and INK as 2 up to MARKUP as 10, so
        // Annotation.Type.HIGHLIGHT reads 6.
        $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type = new int[Annotation.Type.values().length];
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Annotation.Type.TEXT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Annotation.Type.INK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Annotation.Type.LINE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Annotation.Type.CIRCLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Annotation.Type.SQUARE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Annotation.Type.HIGHLIGHT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Annotation.Type.STRIKEOUT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Annotation.Type.UNDERLINE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Annotation.Type.SHAPE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$Annotation$Type[Annotation.Type.MARKUP.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        // Only the six markup modes are mapped, each plain mode followed by its Edit form:
        // MarkupHighlight is 1 and MarkupHighlightEdit 2, up to MarkupUnderlineEdit as 6. Viewing
        // and every other mode read 0.
        $SwitchMap$com$rendavan$iannotate$mupdf$MuPDFView$Mode = new int[MuPDFView.Mode.values().length];
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$MuPDFView$Mode[MuPDFView.Mode.MarkupHighlight.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$MuPDFView$Mode[MuPDFView.Mode.MarkupHighlightEdit.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$MuPDFView$Mode[MuPDFView.Mode.MarkupStrikeOut.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$MuPDFView$Mode[MuPDFView.Mode.MarkupStrikeOutEdit.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$MuPDFView$Mode[MuPDFView.Mode.MarkupUnderline.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rendavan$iannotate$mupdf$MuPDFView$Mode[MuPDFView.Mode.MarkupUnderlineEdit.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
