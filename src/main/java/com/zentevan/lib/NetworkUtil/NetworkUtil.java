/*
 * Answers whether the device has a connected network and what kind it is, both through
 * activeNetwork, which asks the ConnectivityManager for the active network. A missing service and
 * a missing active network both count as not connected, so callers get false or the not-connected
 * text, never a null.
 */
package com.zentevan.lib.NetworkUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * The device's connection state.
 */
public class NetworkUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null service becomes a null network, so one null check in each caller covers both
		// cases.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * True when a network is connected; otherwise false, with the toast msgRes when showToast.
	 */
	public static boolean checkInternetConnection(Context context, boolean showToast, int msgRes) {
		NetworkInfo info = activeNetwork(context);
		if (info != null && info.isConnected()) {
			return true;
		}
		if (showToast) {
			Toast.makeText(context, msgRes, Toast.LENGTH_LONG).show();
		}
		return false;
	}

	public static String getConnectivityStatusString(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "Not connected to Internet";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "Wifi enabled";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "Mobile data enabled";
		}
		return "Connected to Internet";
	}
}
