/*
 * Tracks whether a Bluetooth keyboard is connected by writing the "bluetooth keyboard is on"
 * preference on ACL connect and disconnect broadcasts.
 */
package com.rendavan.iannotate.util;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothKeyboardConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
		// Broadcasts without a device or a device class are ignored.
		if (null == bluetoothDevice
				|| null == bluetoothDevice.getBluetoothClass()) {
			return;
		}
		int deviceType = bluetoothDevice.getBluetoothClass()
				.getMajorDeviceClass();
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			// Only peripheral or uncategorised major classes count. Other devices leave the flag
			// unchanged, so connecting a headset while a keyboard is on keeps it true.
			if (deviceType == BluetoothClass.Device.Major.PERIPHERAL
					|| deviceType == BluetoothClass.Device.Major.UNCATEGORIZED) {
				AppPreferences.getInstance(context).putBoolean("bluetooth keyboard is on", true);
			}
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			if (deviceType == BluetoothClass.Device.Major.PERIPHERAL
					|| deviceType == BluetoothClass.Device.Major.UNCATEGORIZED) {
				AppPreferences.getInstance(context).putBoolean("bluetooth keyboard is on", false);
			}
		}
	}
}
