/*
 * On each broadcast it receives, the receiver checks the active network and passes the result to
 * the one static listener, if one is set. isConnected can also be called directly, without a
 * broadcast.
 */
package com.obvono.android.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvono.android.LilhiveApplication;

/**
 * Tells the listening screen when the device goes offline or comes back online.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * The field is static, so it is shared by every receiver instance and only the listener set
     * last gets the callback.
     */
    public static ConnectionReceiverListener connectionReceiverListener;

    @Override
    public void onReceive(Context context, Intent arg1) {
        if (connectionReceiverListener != null) {
            connectionReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) LilhiveApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives false, and a network that is still connecting counts as
        // connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectionReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
