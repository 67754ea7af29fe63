package com.dorvidex.android.library.whistle.executor;

import com.dorvidex.android.library.whistle.codec.Codec;
import com.dorvidex.android.library.whistle.transport.Transport;

/**
 * Contains information for configuring a request at runtime.
 * 
 */
public interface RequestConfig {

    /**
     * @return {@link Transport} to use to submit request payload and receive response data from server 
     */
    public Transport getTransport();

    /**
     * @return {@link Codec} to use to encode request into appropriate transport format and to decode responses 
     */
    public Codec getCodec();

    /**
     * @return Flag to enable audit logging on runtime
     */
    public boolean isEnabled();
}
