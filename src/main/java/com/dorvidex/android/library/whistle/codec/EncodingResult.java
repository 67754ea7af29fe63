/*
 * Declares no members; JSONCodec, XMLCodec and XMLSAXCodec return it from encode and doEncoding.
 */
package com.dorvidex.android.library.whistle.codec;

public interface EncodingResult {
}
