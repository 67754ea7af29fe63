/*
 * Whenever a broadcast arrives, checks whether mobile or Wi-Fi networking is available and, if so,
 * passes any saved purchase with a token to PurchaseService.
 */
package com.rendavan.iannotate.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.rendavan.iannotate.inapp.Purchase;
import com.rendavan.iannotate.service.PurchaseService;

public class NetworkChangeReceiver extends BroadcastReceiver {

	public static final String logTag = NetworkChangeReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {

		DebugLog.debug();
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Either network being available is enough, and a missing NetworkInfo for a type
			// counts as unavailable. The broadcast's action is not checked.
			if ((mobNetInfo != null && mobNetInfo.isAvailable())
					|| (wifiNetInfo != null && wifiNetInfo.isAvailable())) {
				// Network is available!
				Purchase purchase = (Purchase) IAnnotateUtils.loadObject(context, 
						"purchase");
				new StringBuilder("@@@@@purchase: ").append(purchase);
				DebugLog.debug();
				// A purchase is resent only if one was saved under "purchase" and its token is
				// non-empty; it travels as the "Purchase" extra.
				if (purchase != null && !TextUtils.isEmpty(purchase.getToken())) {
					Intent purchaseService = new Intent(context, PurchaseService.class);
					purchaseService.putExtra("Purchase", purchase);
					context.startService(purchaseService);
				}
			}
		}

	}
}
