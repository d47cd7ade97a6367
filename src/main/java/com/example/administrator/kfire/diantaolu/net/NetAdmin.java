/*
 * Reports whether the device has a usable network: it asks the connectivity service for the active
 * network, treating none as unavailable and otherwise returning its isAvailable flag.
 */
package com.example.administrator.kfire.diantaolu.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetAdmin {


	
	public static boolean isNetworkAvailable(Context ctx)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null)
		{
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

}
