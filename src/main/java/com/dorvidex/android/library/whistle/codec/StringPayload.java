package com.dorvidex.android.library.whistle.codec;

/**
 * String payload that is passed between executor and transport.
 * 
 */
public final class StringPayload implements Payload {

    public String value;

    public StringPayload(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        // Falls back to the identity string when value is null.
        return value != null ? value : super.toString();
    }
}
