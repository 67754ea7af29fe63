/*
 * Memberless class whose instances carry no data beyond their type.
 */
package com.rendavan.iannotate.eventbus;

public class ShareEmailCompleteEvent {
}
