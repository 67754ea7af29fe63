// Stand-in for the Dropbox Android SDK v1 (not served by any registry): only the members this app
// calls.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
