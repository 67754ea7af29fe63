/*
 * Carries the inputs for one file-listing call as mutable fields set through plain getters and
 * setters, with no checks or logic of its own. It can describe a local directory, a cloud path, a
 * folder id, a web address or a remote id, plus an offset and a limit for paging. Which fields
 * matter for a given call is left to the code that reads them.
 */
package com.rendavan.iannotate.dto;

import android.content.Context;

import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.OnFileFetchCompleteListener;

import java.io.File;
import java.util.ArrayList;

public class LoadFilesRequest {
    /**
     * Defaults to 0 until set, and the int is kept as given with no range check.
     */
    private int storageType;
    private File currentDir;
    private String currentCloudPath;
    /**
     * Starts as an empty list, so getPdfList returns a non-null list unless setPdfList was given
     * null.
     */
    private ArrayList<IAnnotateFile> pdfList = new ArrayList<IAnnotateFile>();
    private OnFileFetchCompleteListener onFileFetchCompleteListener;
    /**
     * The Context is kept by reference for as long as this object lives.
     */
    private Context context;
    private String iaFileId;
    private boolean isIARoot;
    private String cloudName;
    private String folderId;
    private String gdUrl;
    private String currOneDrivePath;
    /**
     * Both offset and limit default to 0, and nothing here checks that either is non-negative or
     * that limit is above zero.
     */
    private int offset;
    private int limit;
    private String remoteId;

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public File getCurrentDir() {
        return currentDir;
    }

    public void setCurrentDir(File currentDir) {
        this.currentDir = currentDir;
    }

    public String getCurrentCloudPath() {
        return currentCloudPath;
    }

    public void setCurrentCloudPath(String currentCloudPath) {
        this.currentCloudPath = currentCloudPath;
    }

    public ArrayList<IAnnotateFile> getPdfList() {
        return pdfList;
    }

    /**
     * Stores the caller's list reference rather than copying its entries, so later changes the
     * caller makes to that list show through getPdfList.
     */
    public void setPdfList(ArrayList<IAnnotateFile> pdfList) {
        this.pdfList = pdfList;
    }

    public OnFileFetchCompleteListener getOnFileFetchCompleteListener() {
        return onFileFetchCompleteListener;
    }

    public void setOnFileFetchCompleteListener(
            OnFileFetchCompleteListener onFileFetchCompleteListener) {
        this.onFileFetchCompleteListener = onFileFetchCompleteListener;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getIaFileId() {
        return iaFileId;
    }

    public void setIaFileId(String iaFileId) {
        this.iaFileId = iaFileId;
    }

    /**
     * The getter and setter use the isIARoot and setIARoot form for this boolean, which is false
     * until set.
     */
    public boolean isIARoot() {
        return isIARoot;
    }

    public void setIARoot(boolean isIARoot) {
        this.isIARoot = isIARoot;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getGdUrl() {
        return gdUrl;
    }

    public void setGdUrl(String gdUrl) {
        this.gdUrl = gdUrl;
    }

    public String getCurrOneDrivePath() {
        return currOneDrivePath;
    }

    public void setCurrOneDrivePath(String currOneDrivePath) {
        this.currOneDrivePath = currOneDrivePath;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

}
