/*
 * Pops the latest transaction off the activity's support fragment back stack; popBackStack is
 * asynchronous, so the pop takes effect on a later pass of the main loop.
 */
package com.rendavan.iannotate;

final class CloudConnectionsRunnable implements Runnable {
   
	final CloudConnectionsActivity activity;
   
	CloudConnectionsRunnable(CloudConnectionsActivity activity) {
       this.activity = activity;
   }
   
   public final void run() {
       this.activity.getSupportFragmentManager().popBackStack();
   }

}
