/*
 * Wraps a single StorageOption in a public field that is null until a caller assigns it.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.util.StorageOption;

public class AddNewCloudEvent {
    public StorageOption storageOption;
}
