/*
 * Rectangle given by four edge coordinates that converts to and from a list in the order left,
 * top, right, bottom.
 */
package com.rendavan.annotation;

import java.util.LinkedList;
import java.util.List;

public final class Quad {

    public double left;
    public double top;
    public double right;
    public double bottom;

    final public Object toList()
    {
        List<Double> coords = new LinkedList<Double>();
        coords.add(new Double(left));
        coords.add(new Double(top));
        coords.add(new Double(right));
        coords.add(new Double(bottom));
        return coords;
    }

    public Quad(double left, double top, double right, double bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    Quad(Object a_coords)
    {
        // Expects a List of at least four Double values in toList order; an Integer element fails
        // the unboxing cast with ClassCastException, and a shorter list throws
        // IndexOutOfBoundsException.
        List coords = (List)a_coords;
        this.left = (double) coords.get(0);
        this.top = (double) coords.get(1);
        this.right = (double) coords.get(2);
        this.bottom = (double) coords.get(3);
    }
}
