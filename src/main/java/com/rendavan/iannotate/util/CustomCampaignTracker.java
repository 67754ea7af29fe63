package com.rendavan.iannotate.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * This custom receiver passes the Google Play referral broadcast on to the
 * campaign tracking receiver.
 * 
 */

public class CustomCampaignTracker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		    // A new CampaignTrackingReceiver is created for each broadcast and gets the same
		    // context and intent unchanged.
		    CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
    		// Pass on the broadcast to the campaign tracking receiver.
    		campaignTrackingReceiver.onReceive(context, intent);
		
}}
