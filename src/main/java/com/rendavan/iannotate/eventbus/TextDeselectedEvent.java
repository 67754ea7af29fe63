/*
 * Class with no members, so only its type carries meaning.
 */
package com.rendavan.iannotate.eventbus;

public class TextDeselectedEvent {
}
