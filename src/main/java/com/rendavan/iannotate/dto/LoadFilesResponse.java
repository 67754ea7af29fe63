/*
 * Holds the result of a file-listing call: the files found, a next-page link, a cloud type, a
 * total, a count of unsupported files and a search-completed flag. The constructor links it to the
 * Request it answers through the superclass.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.IAnnotateFile;
import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.model.Request;

import java.util.ArrayList;

public class LoadFilesResponse extends BaseResponse {

    /**
     * Starts empty, and addFile creates a new list if setFileList was given null.
     */
    private ArrayList<IAnnotateFile> fileList = new ArrayList<IAnnotateFile>();
    private String nextPageLink;
    private int cloudType;
    private boolean searchCompleted;
    private int total;
    private int unsupportedFileCount;

    public LoadFilesResponse(Request request) {
        super(request);
    }

    public ArrayList<IAnnotateFile> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<IAnnotateFile> fileList) {
        this.fileList = fileList;
    }

    public String getNextPageLink() {
        return nextPageLink;
    }

    public void setNextPageLink(String nextPageLink) {
        this.nextPageLink = nextPageLink;
    }

    public int getCloudType() {
        return cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    /**
     * Appends one file, first creating a new list when the field is null, so adding still works
     * after setFileList(null). Duplicate and null entries are accepted as they are.
     */
    public void addFile(IAnnotateFile file) {
        if (fileList == null) {
            fileList = new ArrayList<IAnnotateFile>();
        }
        fileList.add(file);
    }

    public boolean isSearchCompleted() {
        return searchCompleted;
    }

    public void setSearchCompleted(boolean searchCompleted) {
        this.searchCompleted = searchCompleted;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUnsupportedFileCount(int unsupportedFileCount) {
        this.unsupportedFileCount = unsupportedFileCount;
    }

    public int getUnsupportedFileCount() {
        return unsupportedFileCount;
    }

}
