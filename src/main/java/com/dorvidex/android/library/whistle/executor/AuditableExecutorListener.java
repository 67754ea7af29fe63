/*
 * Adds three callbacks to ExecutorListener that mark encoding, reply receipt and decoding.
 */
package com.dorvidex.android.library.whistle.executor;

public interface AuditableExecutorListener extends ExecutorListener {

    void encodingCompleted();

    void responseReceived();

    void decodingCompleted();
}
