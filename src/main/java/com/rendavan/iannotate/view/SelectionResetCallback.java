/*
 * A ViewPager page-change listener type that adds no methods of its own.
 */
package com.rendavan.iannotate.view;

public interface SelectionResetCallback extends android.support.v4.view.ViewPager.OnPageChangeListener
{

}
