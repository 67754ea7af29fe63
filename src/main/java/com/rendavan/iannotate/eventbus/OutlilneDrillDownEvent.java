/*
 * Carries one int position in a public field, zero by default.
 */
package com.rendavan.iannotate.eventbus;

public class OutlilneDrillDownEvent {
    public int position;
}
