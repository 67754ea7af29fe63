/*
 * Holder for one public array of TextBlock objects, with no logic of its own.
 */
package com.rendavan.iannotate.model;

public final class PageText {
    public TextBlock[] blocks;
}
