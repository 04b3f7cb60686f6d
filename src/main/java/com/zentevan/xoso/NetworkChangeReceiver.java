/*
 * Handles connectivity broadcasts by asking NetworkUtil for a string describing the current
 * connection status.
 */
package com.zentevan.xoso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentevan.lib.NetworkUtil.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String status = NetworkUtil.getConnectivityStatusString(context);
    }
}
