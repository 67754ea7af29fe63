/*
 * Two-component double vector that converts to a list [x, y] and back; unlike in Quad and Vec4,
 * toList here is package-private.
 */
package com.rendavan.annotation;

import java.util.LinkedList;
import java.util.List;

public final class Vec2 {

    public double x;
    public double y;

    final Object toList()
    {
        List<Double> coords = new LinkedList<Double>();
        coords.add(new Double(x));
        coords.add(new Double(y));
        return coords;
    }

    public Vec2(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    Vec2(Object a_coords)
    {
        // Elements must be Doubles; an Integer element fails the unboxing cast.
        List coords = (List)a_coords;
        this.x = (double) coords.get(0);
        this.y = (double) coords.get(1);
    }
}
