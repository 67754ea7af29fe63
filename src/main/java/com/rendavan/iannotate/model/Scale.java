/*
 * Holds a pair of x and y scaling factors in public fields.
 */
package com.rendavan.iannotate.model;

public class Scale {

	
	/**
	 * x scaling factor
	 */
	public float xScale;
	/**
	 * y scaling factor
	 */
	public float yScale;
	
	public Scale(float xScaleFactor,float yScaleFactor)
	{
		xScale=xScaleFactor;
		yScale=yScaleFactor;
	}
	
	/**
	 * Leaves both factors at 0.
	 */
	public Scale()
	{
		
	}

	/**
	 * For example, new Scale(1.5f, 2f) prints as "[X = 1.5 Y = 2.0]".
	 */
	@Override
	public String toString() {
		return "[X = "+xScale+" Y = "+yScale+"]";
	}
}
