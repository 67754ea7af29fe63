/*
 * Holds an android.net.Uri in one public field that is null until assigned.
 */
package com.rendavan.iannotate.eventbus;

import android.net.Uri;

public class OpenFileEvent {

    public Uri uri;
}
