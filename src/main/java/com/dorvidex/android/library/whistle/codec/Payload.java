package com.dorvidex.android.library.whistle.codec;

/**
 * Marker interface for request payload.
 * 
 */
public interface Payload extends EncodingResult {

}
