/*
 * Handles a tap on a share notification. It resets the app's activeCount to 0 and cancels
 * notification 101. On tablets it opens PdfActivityV2, clearing activities above it; on phones it
 * opens FileBrowserActivity, reordered to the front if already running. The started activity gets
 * FileBrowser set to true, and this activity finishes.
 */
package com.rendavan.iannotate;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rendavan.android.iannotate.R;

public class ShareNotificationHandlerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        getAppInstance().activeCount = 0;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
        Intent docBrowser;

        if(getResources().getBoolean(R.bool.isTab)) {
        	docBrowser = new Intent(this,PdfActivityV2.class);
            docBrowser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
	        docBrowser = new Intent(this,FileBrowserActivity.class);
	        docBrowser.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        docBrowser.putExtra("FileBrowser", true);
       	startActivity(docBrowser);
        finish();
    }


}
