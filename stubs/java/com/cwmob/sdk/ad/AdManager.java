/*
 * Stand-in for an outside ad SDK (com.cwmob.sdk.ad): start-up and ad requests. Only the members the
 * app calls. There is no ad server here: nothing goes over the network and requests answer with
 * no ads.
 */
package com.cwmob.sdk.ad;

import android.content.Context;

public class AdManager {

	/** Starts the SDK for an app id and key; the stand-in has nothing to set up. */
	public static void init(Context context, int appId, String key, String versionName, boolean log) {
	}

	/** Asks for ads; answers at once with an empty list. */
	public static void requestAds(Context context, AdListener listener) {
		if (listener != null) {
			listener.onAdLoaded(new AdData());
		}
	}
}
