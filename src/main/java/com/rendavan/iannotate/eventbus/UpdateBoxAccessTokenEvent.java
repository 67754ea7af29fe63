/*
 * Three public String fields, each null until a caller assigns it.
 */
package com.rendavan.iannotate.eventbus;

public class UpdateBoxAccessTokenEvent {

    public String connectionName;
    public String remoteId;
    public String refreshToken;
}
