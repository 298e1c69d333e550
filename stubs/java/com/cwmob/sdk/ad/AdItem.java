/*
 * Stand-in for an outside ad SDK (com.cwmob.sdk.ad): one ad item, the same thing as com.cwmob.sdk.j.c.
 * Only the members the app calls.
 */
package com.cwmob.sdk.ad;

public class AdItem extends com.cwmob.sdk.j.c {

	public String getImageUrl() {
		return hf();
	}
}
