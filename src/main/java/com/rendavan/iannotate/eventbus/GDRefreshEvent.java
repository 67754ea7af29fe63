/*
 * Has no state at all, so only the type itself means anything.
 */
package com.rendavan.iannotate.eventbus;

public class GDRefreshEvent {
}
