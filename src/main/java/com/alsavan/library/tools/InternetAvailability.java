/*
 * Reports whether the device has an active network that is connected, asking the system
 * ConnectivityManager. No active network gives false. Being attached to a network does not prove
 * the wider internet is reachable.
 */
package com.alsavan.library.tools;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetAvailability {

	public static Boolean isInternetAvailable(Context context, Activity activity) {
		Boolean internetAvailable;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()){
            internetAvailable = true;
        } else {
            internetAvailable = false;
        }

        return internetAvailable;
	}

}
