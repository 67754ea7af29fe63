package com.rendavan.iannotate;

import android.view.View;

final class DoneButtonClickListener implements View.OnClickListener {
   
	final DocumentActionModalActivity activity;
    
	DoneButtonClickListener(DocumentActionModalActivity activity) {
       this.activity = activity;
   }
   
   @Override
   public final void onClick(View v) {
       IAnnotateApplication app = this.activity.getAppInstance();
       app.trackEvent("Document Action Modal", "click done button", "Document Action Modal Dismiss");
       // An open rename is passed to access$3000 with true before the activity finishes; the click
       // is tracked first.
       if (this.activity.renameController.isEditVisible()) {
    	   DocumentActionModalActivity.access$3000(this.activity, true);
       }
       this.activity.finish();
   }

}
