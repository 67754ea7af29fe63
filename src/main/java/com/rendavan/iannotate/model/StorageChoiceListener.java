/*
 * Listener told the chosen StorageOption, a CloudFile folder and an int in one call.
 */
package com.rendavan.iannotate.model;

import com.rendavan.iannotate.util.StorageOption;

public interface StorageChoiceListener {
    void onStorageChosen(StorageOption option, CloudFile selectedFolder, int parentMetadata);
}
