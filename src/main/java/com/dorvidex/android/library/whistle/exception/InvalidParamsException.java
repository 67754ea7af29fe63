/*
 * Checked exception offering the four usual Exception constructors, each passing its message and
 * cause unchanged to the superclass.
 */
package com.dorvidex.android.library.whistle.exception;

public class InvalidParamsException extends Exception {
    public InvalidParamsException() {
        super();
    }

    public InvalidParamsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InvalidParamsException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidParamsException(Throwable throwable) {
        super(throwable);
    }
}
