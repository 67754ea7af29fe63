package com.rendavan.iannotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title of a folder browser: shows the open folder's name and keeps the ids and names of that
 * folder and of its parent, so the browser can go back up.
 */
public class FolderNameTextView extends TextView {
    private String folderName;
    private String folderId;
    private String parentName;
    private String parentId;

    public FolderNameTextView(Context context) {
        super(context);
    }

    public FolderNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderNameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Forgets the folder and its parent and clears the title.
     */
    public void resetValues() {
        folderName = null;
        folderId = null;
        parentName = null;
        parentId = null;
        setText("");
    }
}
