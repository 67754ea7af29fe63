/*
 * Chooses, for each request, the Transport that carries it, the Codec that encodes and decodes it,
 * and whether the request needs auditing.
 */
package com.dorvidex.android.library.whistle.executor;

import com.dorvidex.android.library.whistle.codec.Codec;
import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.transport.Transport;

public interface ExecutorCompliant {
    public Transport getTransport(Request request);

    public Codec getCodec(Request request);

    public boolean isAuditRequired(Request request);
}
