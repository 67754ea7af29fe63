package com.rendavan.iannotate.view;

/**
 * Marks a step of the markup undo and redo history. The call sites pass nothing, so the step is
 * not recorded anywhere.
 */
public final class MarkupHistory {
    private MarkupHistory() {
    }

    public static void update() {
    }
}
