/*
 * Runs one request at a time through a codec and a transport, blocking the caller through encode,
 * send and decode. Problems do not throw; they come back as a FailureResponse. A synchronized
 * check on busy admits one execution at a time, and every exit path clears busy, including a
 * rethrown decode RuntimeException. cancelled is polled between stages, so a cancel set from
 * another thread takes effect at the next check and does not interrupt a running stage. A non-null
 * config replaces the codec, transport and audit flag on each run, and dispatch routes failures to
 * onError.
 */
package com.dorvidex.android.library.whistle.executor;

import android.content.Context;

import com.dorvidex.android.library.whistle.codec.Codec;
import com.dorvidex.android.library.whistle.codec.EncodingResult;
import com.dorvidex.android.library.whistle.exception.TransportException;
import com.dorvidex.android.library.whistle.util.Logger;
import com.dorvidex.android.library.whistle.model.ErrorDetail;
import com.dorvidex.android.library.whistle.model.ErrorDetail.ErrorNote;
import com.dorvidex.android.library.whistle.model.BaseErrorDetail;
import com.dorvidex.android.library.whistle.model.BaseFailureResponse;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.model.FailureResponseMaker;
import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.transport.Transport;
import com.dorvidex.android.library.whistle.transport.TransportResult;

public class RequestExecutor {

    /**
     * Returns an unstarted thread named for the library; the caller must start it.
     */
    public static Thread newWorkerThread(Runnable worker) {
        Thread thread = new Thread(worker);
        thread.setName("whistle_worker_thread");
        return thread;
    }

    /**
     * Reset to false at the start of each execute, so a cancel set before execute begins is lost.
     */
    public boolean cancelled;
    /**
     * Set only inside the synchronized block in execute, but cleared without the lock on each exit
     * path.
     */
    public volatile boolean busy;
    /**
     * Overwritten by each execute(context, request); execute(context) re-runs whatever is stored
     * here.
     */
    public Request request;

    private Transport transport;
    private Codec codec;
    private RequestConfig config;
    /**
     * One start time is shared by every stage, so each endAudit measures from the most recent
     * startAudit.
     */
    private long auditStartTime = 0;
    private boolean auditing = false;

    /**
     * When set, this supplies the failure type for every error built here, in place of
     * BaseFailureResponse.
     */
    public FailureResponseMaker responseFactory;

    public Context context;

    public Thread worker;
    public static final String TAG;

    static {
        TAG = RequestExecutor.class.getSimpleName();
    }

    /**
     * Auditing is on by default; a config can switch it off for each run.
     */
    public RequestExecutor(Request request, Codec codec, Transport transport) {
        this.request = request;
        this.codec = codec;
        this.transport = transport;
        auditing = true;
    }

    /**
     * Always builds the failure for the executor's current request.
     */
    private FailureResponse createError(TransportResult transportResponse, ErrorNote errorNote, String errorMessage) {
        return buildErrorResponse(transportResponse, this.request, errorNote, errorMessage);
    }

    /**
     * The factory may supply its own failure type, otherwise BaseFailureResponse is used. With a
     * non-null transport result, the failure must be a BaseResponse or the cast fails.
     * Details are filled only when they are a BaseErrorDetail.
     */
    final FailureResponse buildErrorResponse(TransportResult transportResponse, Request request, ErrorNote errorNote, String errorMessage) {
        FailureResponse errorResponse = null;
        if (responseFactory != null) {
            errorResponse = responseFactory.makeFailureResponse(request, transportResponse);
        } else {
            errorResponse = new BaseFailureResponse(request);
        }
        // Without a transport result, the response code and message are left unset.
        if (transportResponse != null) {
            BaseResponse tResponse = (BaseResponse) errorResponse;
            tResponse.setResponseCode(transportResponse.getResponseCode());
            tResponse.setResponseMessage(transportResponse.getResponseMessage());
        }
        ErrorDetail errorDetail = errorResponse.getErrorDetail();
        if (errorDetail instanceof BaseErrorDetail) {
            BaseErrorDetail errorInfo = (BaseErrorDetail) errorDetail;
            errorInfo.setErrorNote(errorNote);
            errorInfo.setErrorSummary(errorMessage);
            errorInfo.setTransportResult(transportResponse);
        }
        return errorResponse;
    }

    private void logFailure(FailureResponse failureResponse) {
        // A null request is logged as "null", which covers the invalid-request path.
        Logger.w(TAG,
                "Returning failure response [" + failureResponse + "] for the request "
                        + (request == null ? "null" : "[id = " + request.getId() + ", name = " + request.getName() + "]"));
    }

    private void startAudit(String audit) {
        if (auditing) {
            // For example, a start at 1000 ms and an end at 1250 ms log a duration of 250.
            auditStartTime = System.currentTimeMillis();
            Logger.d(TAG, "Audit Start " + audit);
        }
    }

    private void endAudit(String audit) {
        if (auditing) {
            long auditEndTime = System.currentTimeMillis();
            Logger.d(TAG, "Audit End " + audit + " " + (auditEndTime - auditStartTime));
        }
    }

    private FailureResponse cancelledResponse() {
        FailureResponse errorResponse = createError(null, ErrorNote.REQUEST_CANCELLED,
                String.format("Request [%s, %d] cancelled", request.getName(), request.getId()));
        logFailure(errorResponse);
        return errorResponse;
    }

    /**
     * A null response is not a FailureResponse, so it goes to onResponse.
     */
    static void dispatch(ExecutionListener requestListener, Response response) {
        if (response instanceof FailureResponse) {
            FailureResponse failureResponse = (FailureResponse) response;
            requestListener.onError(failureResponse);
        } else {
            requestListener.onResponse(response);
        }
    }

    /**
     * Execute the given request with the existing set of codec and transport.
     * <p>
     * In this case {@link #execute(Context)} can be re-used to execute same request multiple times
     * <p>
     * NOTE: This call will be blocking.
     * 
     * @param context Android context
     * @return Response object (can be a successful response or a failure)
     */
    public final Response execute(Context context) {
        return execute(context, request);
    }

    /**
     * Execute the given request with the existing set of codec and transport.
     * <p>
     * NOTE: This call will be blocking.
     * 
     * @param context Android context
     * @param request Request to be executed
     * @return Response object (can be a successful response or a failure)
     */
    public final Response execute(Context context, Request request) {
        Response response = null;
        // Check and set happen under one lock, so two threads cannot both get past a free
        // executor.
        synchronized (this) {
            if (busy) {
                // The rejection is built for the incoming request, but the message names the
                // in-flight one. It returns before touching busy, context or request, so the
                // running execution is unaffected.
                response = buildErrorResponse(null, request, ErrorNote.EXECUTOR_BUSY,
                        String.format("Current request [%s, %d] not completed yet", this.request.getName(), this.request.getId()));
                return response;
            }
            busy = true;
        }

        // The fields are overwritten only after busy is acquired.
        this.context = context;
        this.request = request;
        cancelled = false;

        // The config is read again on every run, replacing the constructor's codec and transport.
        if (config != null) {
            codec = config.getCodec();
            transport = config.getTransport();
            auditing = config.isEnabled();
        }

        // Validation runs in order (request, then codec, then transport) and the first failure
        // wins.
        if (this.request == null) {
            Logger.w(TAG, "request [with codec = " + codec + ", transport = " + transport + "] is null");

            response = createError(null, ErrorNote.INVALID_REQUEST, "Invalid request");
            logFailure((FailureResponse) response);
        }

        if (response == null) {
            if (codec == null) {
                Logger.w(TAG, "codec is null for the request [id = " + this.request.getId() + ", name = " + this.request.getName() + "] with transport = "
                        + transport);

                response = createError(null, ErrorNote.INVALID_CODEC, "Invalid codec");
                logFailure((FailureResponse) response);
            }

            if (response == null) {
                if (transport == null) {
                    Logger.w(TAG, "transport is null for the request [id = " + this.request.getId() + ", name = " + this.request.getName() + "] with codec = "
                            + codec);

                    response = createError(null, ErrorNote.INVALID_TRANSPORT, "Invalid transport");
                    logFailure((FailureResponse) response);
                }
            }
        }

        // A cancellation found here replaces even a validation failure.
        if (cancelled) {
            busy = false;
            response = cancelledResponse();
        } else if (response != null) {
            // busy is released on each early exit, so later calls are not rejected as busy.
            busy = false;
        } else {
            startAudit("ENCODE");
            EncodingResult requestData = null;
            try {
                // Codec.encode may throw any Exception; each one becomes an ENCODING_ERROR with
                // the throwable attached.
                requestData = codec.encode(this.request);
            } catch (Exception e) {
                response = createError(null, ErrorNote.ENCODING_ERROR,
                        String.format("Request encoding [%s, %d] failed", this.request.getName(), this.request.getId()));
                ErrorDetail errorDetail = ((FailureResponse) response).getErrorDetail();
                if (errorDetail instanceof BaseErrorDetail) {
                    ((BaseErrorDetail) errorDetail).setThrowable(e);
                }
                logFailure((FailureResponse) response);
            }
            endAudit("ENCODE");

            if (response != null) {
                busy = false;
            } else if (cancelled) {
                busy = false;
                response = cancelledResponse();
            } else {
                TransportResult transportResult = null;
                String errorMessage = null;
                Throwable errorCause = null;
                // sent marks success on its own, because transportResult may be non-null even when
                // send threw.
                boolean sent = false;

                Logger.d(TAG,
                        "Sending request [id = " + this.request.getId() + ", name = " + this.request.getName() + ", requestData = " + requestData);
                startAudit("SEND");
                try {
                    // This blocks for the whole network exchange, which can take a long time.
                    transportResult = transport.send(requestData, this.context);
                    sent = true;
                } catch (Exception e) {
                    // A transport exception may still carry the result received so far
                    if (e instanceof TransportException) {
                        // The partial result keeps its status code and message on the failure. The
                        // cause is the wrapped one, not the exception itself.
                        transportResult = ((TransportException) e).getTransportResult();
                        errorMessage = e.getMessage();
                        errorCause = e.getCause();
                    } else {
                        // A plain exception carries no result or message, so the failure summary
                        // stays null.
                        errorCause = e;
                    }
                }
                endAudit("SEND");

                // A cancel during send discards whatever result arrived.
                if (cancelled) {
                    busy = false;
                    response = cancelledResponse();
                } else {
                    Logger.d(TAG, "Response received [" + transportResult + "]");

                    if (!sent) {
                        // With a partial result from a TransportException, buildErrorResponse
                        // casts the failure to BaseResponse to copy the status code and message.
                        response = createError(transportResult, ErrorNote.TRANSPORT_ERROR, errorMessage);
                        ErrorDetail errorDetail = ((FailureResponse) response).getErrorDetail();
                        if (errorDetail instanceof BaseErrorDetail) {
                            ((BaseErrorDetail) errorDetail).setThrowable(errorCause);
                        }

                        logFailure((FailureResponse) response);

                        busy = false;
                    } else {
                        startAudit("DECODE");
                        try {
                            // A RuntimeException from decode releases busy and is rethrown,
                            // skipping the DECODE audit end; without the release, the executor
                            // would reject every later request.
                            response = codec.decode(transportResult);
                        } catch (RuntimeException e) {
                            busy = false;
                            throw e;
                        }
                        endAudit("DECODE");

                        Logger.d(TAG,
                                "Returning response [" + response + "] for the request [id = " + this.request.getId() + ", name = " + this.request.getName()
                                        + "]");

                        // The response may be null when the codec returns null, as AbstractCodec
                        // does for results that are not strings.
                        busy = false;
                    }
                }
            }
        }
        return response;
    }
}
