/*
 * Stand-in for an outside ad SDK (com.cwmob.sdk.ad): callback of an ad request. Two versions of the
 * SDK name the answer differently (AdData from AdManager, AdResponse from AdLoader); a caller
 * overrides the one it is given.
 */
package com.cwmob.sdk.ad;

public abstract class AdListener {

	public void onAdLoaded(AdData adData) {
	}

	public void onAdLoaded(AdResponse adResponse) {
	}
}
