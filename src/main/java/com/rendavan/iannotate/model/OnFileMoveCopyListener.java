/*
 * Callback carrying an operation type code, a rename flag, a file path and a target directory
 * path.
 */
package com.rendavan.iannotate.model;

public interface OnFileMoveCopyListener {
    public void onFileMoveCopy(int fileOperationType, boolean shouldRename, String filePath, String directoryPath);
}
