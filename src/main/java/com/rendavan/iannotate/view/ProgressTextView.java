package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppLog;

/**
 * Label for pending transfers. Each setter stores its count and rebuilds the whole text, so the
 * other count is kept.
 */
public class ProgressTextView extends MontserratTextView {
    private static final String TAG = ProgressTextView.class.getSimpleName();
    int downloadingCount;
    int uploadingCount;
	
	public ProgressTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ProgressTextView(Context context) {
		super(context);
	}

    /**
     * sets progress text as "uploading x file(s)"
     * @param count
     */
    public void setUploadingCount(int count){
        uploadingCount = count;
        updateText();
    }

    /**
     * sets progress text as "downloading x file(s)"
     * @param count
     */
    public void setDownloadingCount(int count){
        downloadingCount = count;
        updateText();
    }

    /**
     * sets progress text as "downloading x file(s) / uploading x file(s)" depending on counts
     * @param downloadCount
     * @param uploadCount
     */
    public void setDownloadingAndUploadingCount(int downloadCount, int uploadCount){
        downloadingCount = downloadCount;
        uploadingCount = uploadCount;
        updateText();
    }

    private void updateText(){
        /**
         * Sets the text depending on download & upload counts as following:
         *
         * downloadingCount > 0 & uploadingCount = 0 --> "downloading x file(s)"
         * downloadingCount > 0 & uploadingCount > 0 --> "downloading x file(s) / uploading x file(s)"
         * downloadingCount = 0 & uploadingCount > 0 --> "uploading x file(s)"
         */
        AppLog.d(TAG, "downloadingCount = " + downloadingCount + ", uploadingCount = " + uploadingCount);
        // If both counts are zero or negative the text stays empty, which clears the label.
        String text = "";
        Resources res = getContext().getResources();

        if(downloadingCount > 0){
            // The count is passed as a String, so the resource placeholder must accept a string
            // (%s). A %d would throw at format time.
            text = String.format(res.getString(R.string.download_progress), Integer.toString(downloadingCount));
        }

        if(uploadingCount > 0){
            // The separator is added only when a download part exists. With 2 and 3 the result is
            // "<download text> / <upload text>".
            if(text.length() > 0){
                text += " / ";
            }
            text += String.format(res.getString(R.string.upload_progress), Integer.toString(uploadingCount));
        }
        setText(text);
    }
	
}
