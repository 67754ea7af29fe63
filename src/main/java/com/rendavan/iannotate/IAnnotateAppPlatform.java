/*
 * Supplies the annotation library's AppService with app-side data. This covers the signed-in
 * user's plan and identity from IAnnotateUtils.getCurrentUser, settings stored under the
 * "server_credentials" key, OS and device description strings, localized strings looked up by
 * resource name, the device id and a SQLite-backed store factory. It also checks for the UI thread
 * and posts work through the app's handler. save records the installed version code and starts an
 * upgrade when IAnnotateUtils judges the version invalid.
 */
package com.rendavan.iannotate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.rendavan.bfserver.IndexStoreFactory;
import com.rendavan.storage.SqliteBackendFactory;
import com.rendavan.annotation.AppService;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.Map;

final class IAnnotateAppPlatform implements AppService {

	final IAnnotateApp app;

	IAnnotateAppPlatform(final IAnnotateApp app) {
		super();
		this.app = app;
	}

	@Override
	public final boolean isReady() {
		final User user = IAnnotateUtils.getCurrentUser(app);
		// No signed-in user yields false rather than an exception.
		return user != null ? user.isInBasicPlan() : false;
	}

	@Override
	public final boolean isBusy() {
		// Requires a signed-in user: a null current user makes this throw NullPointerException,
		// and the same holds for getUserEmail and getUserName.
		return IAnnotateUtils.getCurrentUser(app).isInProPlan();
	}

	@Override
	public final Map getSettings() {
		return (Map) IAnnotateUtils.loadObject(app, "server_credentials");
	}

	@Override
	public final boolean isLoggedIn() {
		return IAnnotateUtils.getCurrentUser(app) != null;
	}

	@Override
	public final String getUserEmail() {
		// The value returned under this name is the user's auth token, while getUserName returns
		// the email.
		return IAnnotateUtils.getCurrentUser(app).getAuthToken();
	}

	@Override
	public final String getUserName() {
		return IAnnotateUtils.getCurrentUser(app).getEmail();
	}

	@Override
	public final boolean isOnUiQueue() {
		// True only on the main thread, judged by comparing the current thread's looper with the
		// main looper.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	@Override
	public final String getCacheDirectory() {
		final StringBuilder temp = new StringBuilder();
		// Returns a device description rather than a path, shaped like "<release> : SDK=<level> :
		// Build=<incremental> : Kernel=<os.version>".
		temp.append(Build.VERSION.RELEASE).append(" : SDK=")
				.append(Build.VERSION.SDK_INT).append(" : Build=")
				.append(Build.VERSION.INCREMENTAL).append(" : Kernel=")
				.append(System.getProperty("os.version"));
		return temp.toString();
	}

	@Override
	public final String getDataDirectory() {
		final StringBuilder temp = new StringBuilder();
		// Returns model and product joined by " : ".
		temp.append(Build.MODEL).append(" : ").append(Build.PRODUCT);
		return temp.toString();
	}

	@Override
	public final void applySettings(final Map list) {
		// Paired with getSettings, which reads the same key back.
		IAnnotateUtils.storeObject(app, "server_credentials", list);
	}

	@Override
	public final void postRunnable(final Runnable runnable) {
		app.handler.post(runnable);
	}

	@Override
	public final String translate(final String token) {
		// The token is looked up as a string resource name in this package; an unknown name gives
		// identifier 0, and getString then throws Resources.NotFoundException.
		final String localizedString = app.getResources().getString(
				app.getResources().getIdentifier(token, "string",
						app.getPackageName()));
		new StringBuilder("key = ").append(token)
				.append(", localizedString = ").append(localizedString);
		DebugLog.e();
		return localizedString;
	}

	@Override
	public final String getSessionToken() {
		// The device's ANDROID_ID serves as this token.
		return Settings.Secure.getString(app.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	@Override
	public final IndexStoreFactory getAccount() {
		// A new factory is created on every call.
		return new SqliteBackendFactory(app);
	}

	@Override
	public final void save() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = app.getPackageManager().getPackageInfo(
					app.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			DebugLog.g();
		}
		if (packageInfo != null) {
			// The installed version code is stored under "invalid_version" first, then the
			// validity check runs; when the package lookup fails nothing is stored, but the check
			// still runs.
			AppPreferences.getInstance(app).putInt(
					"invalid_version", packageInfo.versionCode);
		}
		if (IAnnotateUtils.isVersionInvalid(app)) {
			IAnnotateUtils.startAppUpgrade(app);
		}

	}

}
