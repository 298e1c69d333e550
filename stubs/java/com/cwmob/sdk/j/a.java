/*
 * Stand-in for an outside ad SDK (com.cwmob.sdk, obfuscated names): the answer to a feed ad request.
 * Only the members the app calls.
 */
package com.cwmob.sdk.j;

import java.util.ArrayList;
import java.util.List;

public class a {

	private final List<c> items = new ArrayList<c>();

	/** The ads of this answer; the stand-in answers with none. */
	public List<c> ha() {
		return items;
	}
}
