/*
 * Stand-in for an outside ad SDK (com.cwmob.sdk.ad): the answer to an ad request, under the name
 * another version of the SDK gives it. Only the members the app calls.
 */
package com.cwmob.sdk.ad;

import java.util.ArrayList;
import java.util.List;

public class AdResponse {

	private final List<AdItem> adItems = new ArrayList<AdItem>();

	/** The ads of this answer; the stand-in answers with none. */
	public List<AdItem> getAdItems() {
		return adItems;
	}
}
