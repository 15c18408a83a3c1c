/*
 * Tracks whether the server is reachable by combining the device's active network state with the
 * outcome of the last server call reported through serverConnectionOk. The status starts as
 * UNDEFINED, which counts as reachable, and falls back to UNDEFINED whenever no network is found.
 */
package com.valmelia.booking.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class NetworkManager {

	public static final int CONNECTED = 1;
	public static final int UNAVAILABLE = 2;
	public static final int UNDEFINED = -1;

	private Context context;
	
	private volatile int serverConnectionStatus = UNDEFINED;
	
	@Inject
	public NetworkManager(Context application) {
		context = application;
	}

	public static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			return connectivityManager.getActiveNetworkInfo();
		}
		return null;
	}

	public boolean isAnyNetworkAvailable() {
		final NetworkInfo activeNetwork = getActiveNetwork(context);
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	public void serverConnectionOk(boolean connected) {
	    serverConnectionStatus = connected ? CONNECTED : UNAVAILABLE;
	    if (!connected) {
	        updateServerConnectionStatus(isAnyNetworkAvailable());
	    }
	}
	
	public boolean hasConnectionToServer() {
	    boolean anyAvailable = isAnyNetworkAvailable();
	    updateServerConnectionStatus(anyAvailable);
	    // Example: after serverConnectionOk(false) with the network up, the status is UNAVAILABLE
	    // and this returns false until serverConnectionOk(true) is called or a check made while
	    // offline resets the status.
	    return anyAvailable && (serverConnectionStatus == UNDEFINED || serverConnectionStatus == CONNECTED);
	}

	private void updateServerConnectionStatus(boolean anyNetworkAvailable) {
        if (!anyNetworkAvailable) {
            serverConnectionStatus = UNDEFINED;
        }
    }
}
