/*
 * Stand-in for an outside ad SDK (com.cwmob.sdk.ad): ad requests, as another version of the SDK
 * names them. Only the members the app calls. Nothing goes over the network and requests answer
 * with no ads.
 */
package com.cwmob.sdk.ad;

import android.content.Context;

public class AdLoader {

	/** Asks for ads; answers at once with an empty list. */
	public static void loadAds(Context context, AdListener listener) {
		if (listener != null) {
			listener.onAdLoaded(new AdResponse());
		}
	}
}
