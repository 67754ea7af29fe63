/*
 * Mutable float x/y pair with an empty and a coordinate constructor, printed by toString as, for
 * example, "[X = 1.0 Y = 2.0]".
 */
package com.rendavan.iannotate.model;

public final class PointF2 {
    public PointF2() {}

    public PointF2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float x;
    public float y;

    @Override
    public final String toString() { return "[X = " + x + " Y = " + y + "]"; }
}
