/*
 * Stand-in for an outside ad SDK (com.cwmob.sdk.ads): the SDK's screens and views. Only the members
 * the app calls, handed on to the same SDK's entry points under their obfuscated names (j.e).
 */
package com.cwmob.sdk.ads;

import android.content.Context;
import android.view.View;

import com.cwmob.sdk.j.e;

public class AdSdk {

	/** Opens the SDK's list of the user's saved apps; there is none without the ad server. */
	public static void openFavorites(Context context) {
		e.ae(context);
	}

	/** Banner view; with no ads it shows nothing. */
	public static View createAdView(Context context) {
		return e.bb(context);
	}
}
