package com.rendavan.iannotate;

import android.view.View;

final class DoneButtonClickListener implements View.OnClickListener {
   
	final DocumentActionModalActivity activity;
    
	DoneButtonClickListener(DocumentActionModalActivity activity) {
       this.activity = activity;
   }
   
   @Override
   public final void onClick(View v) {
       IAnnotateApp app = this.activity.getAppInstance();
       app.trackEvent("Document Action Modal", "click done button", "Document Action Modal Dismiss");
       // An open rename is passed to applyRename with true before the activity finishes; the click
       // is tracked first.
       if (this.activity.renameController.isEditVisible()) {
    	   DocumentActionModalActivity.applyRename(this.activity, true);
       }
       this.activity.finish();
   }

}
