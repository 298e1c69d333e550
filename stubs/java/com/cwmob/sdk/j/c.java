/*
 * Stand-in for an outside ad SDK (com.cwmob.sdk, obfuscated names): one ad item.
 * Only the members the app calls. This stand-in never fetches ads, so no item is ever made by it.
 */
package com.cwmob.sdk.j;

public class c {

	private String imageUrl;

	/** The ad's image address. */
	public String hf() {
		return imageUrl;
	}
}
