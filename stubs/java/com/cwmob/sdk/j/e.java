/*
 * Stand-in for an outside ad SDK (com.cwmob.sdk, obfuscated names): the SDK's entry points.
 * Only the members the app calls. There is no ad server here: nothing goes over the network,
 * requests answer with no ads, the banner is an empty view and the recommendation screen only
 * says that there is nothing to show.
 */
package com.cwmob.sdk.j;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class e {

	/** Starts the SDK for an app id and key; the stand-in has nothing to set up. */
	public static void b(Context context, int appId, String key, String versionName, boolean log) {
	}

	/** Second start-up call of the SDK; the stand-in has nothing to set up. */
	public static void c(Context context, int appId, String key, String versionName, boolean log) {
	}

	/** Asks for feed ads; answers at once with an empty list. */
	public static void h(Context context, b listener) {
		if (listener != null) {
			listener.a(new a());
		}
	}

	/** Opens the SDK's recommendation screen; there are no recommendations without the ad server. */
	public static void ae(Context context) {
		Toast.makeText(context, "暂无推荐内容", Toast.LENGTH_SHORT).show();
	}

	/** Banner view; with no ads it shows nothing. */
	public static View bb(Context context) {
		View view = new View(context);
		view.setVisibility(View.GONE);
		return view;
	}
}
