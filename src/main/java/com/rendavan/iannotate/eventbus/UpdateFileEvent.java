/*
 * Has no members at all, so its type is the entire payload.
 */
package com.rendavan.iannotate.eventbus;

public class UpdateFileEvent {
}
