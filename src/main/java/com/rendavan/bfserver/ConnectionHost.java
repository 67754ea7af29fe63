/*
 * Callbacks a Connection uses for device details, saved settings, login failure and a required
 * update.
 */
package com.rendavan.bfserver;

import java.util.Map;

public interface ConnectionHost {
	String getDeviceType();

	String getDeviceIdentifier();

	String getOsVersion();

	Map loadSettings(); 

	void saveSettings(Map settings); 

	void handleLoginFailure(); 

	void onUpdateRequired();
}
