/*
 * Stand-in for an outside ad SDK (com.cwmob.sdk.ad): the answer to an ad request.
 * Only the members the app calls.
 */
package com.cwmob.sdk.ad;

import java.util.ArrayList;
import java.util.List;

public class AdData {

	private final List<AdItem> adItems = new ArrayList<AdItem>();

	/** The ads of this answer; the stand-in answers with none. */
	public List<AdItem> getAdItems() {
		return adItems;
	}
}
