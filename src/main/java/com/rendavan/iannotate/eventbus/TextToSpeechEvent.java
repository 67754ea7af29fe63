/*
 * Holds one String in a public field that is null, not empty, until assigned.
 */
package com.rendavan.iannotate.eventbus;

public class TextToSpeechEvent {
    public String text;
}
