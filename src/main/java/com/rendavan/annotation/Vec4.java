/*
 * Four-component double vector stored as a list in x, y, z, w order; the list constructor reads
 * the values back from the same positions.
 */
package com.rendavan.annotation;

import java.util.LinkedList;
import java.util.List;

public final class Vec4 {

    public double x;
    public double y;
    public double z;
    public double w;

    final public Object toList()
    {
        List<Double> coords = new LinkedList<Double>();
        coords.add(new Double(x));
        coords.add(new Double(y));
        coords.add(new Double(z));
        coords.add(new Double(w));
        return coords;
    }

    public Vec4(double x, double y, double z, double w)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    Vec4(Object a_coords)
    {
        // Needs at least four Double elements: extra elements are ignored, and an Integer element
        // throws ClassCastException.
        List coords = (List)a_coords;
        this.x = (double) coords.get(0);
        this.y = (double) coords.get(1);
        this.z = (double) coords.get(2);
        this.w = (double) coords.get(3);
    }
}
