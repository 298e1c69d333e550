/*
 * Stand-in for an outside ad SDK (com.cwmob.sdk.ads): the SDK's screens and views. Only the members
 * the app calls. There is no ad server here: the banner is an empty view and the SDK's own list
 * screen only says that there is nothing to show.
 */
package com.cwmob.sdk.ads;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class AdSdk {

	/** Opens the SDK's list of the user's saved apps; there is none without the ad server. */
	public static void openFavorites(Context context) {
		Toast.makeText(context, "暂无推荐内容", Toast.LENGTH_SHORT).show();
	}

	/** Banner view; with no ads it shows nothing. */
	public static View createAdView(Context context) {
		View view = new View(context);
		view.setVisibility(View.GONE);
		return view;
	}
}
