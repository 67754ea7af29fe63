package com.dorvidex.android.library.whistle.transport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Class HTTPUtils.
 */
public class HTTPUtils {

	/**
	 * Checks if is network available.
	 *
	 * @param cntx
	 *            the cntx
	 * @return true, if is network available
	 */
	public static boolean isNetworkAvailable(Context cntx) {
		ConnectivityManager conManager = (ConnectivityManager) cntx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, hence the null check
		// before isConnected.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Converts an inputstream to a String.
	 *
	 * @param is
	 *            the is
	 * @return the string
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static String convertStreamToString(InputStream is)
			throws IOException {
		// Reads in 1024-byte chunks until end of stream. The stream is left open for the caller,
		// and bytes are decoded with the platform default charset.
		byte[] bytes = new byte[1024];
		ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();
		int numRead = 0;
		while ((numRead = is.read(bytes)) != -1) {
			stringBuffer.write(bytes, 0, numRead);
		}
		return stringBuffer.toString();
	}

}
