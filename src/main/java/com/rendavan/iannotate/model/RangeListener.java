/*
 * Single-method listener that receives an offset and a text section number together.
 */
package com.rendavan.iannotate.model;

public interface RangeListener {
    void onRangeSelected(int offSet, int textSection);
}
