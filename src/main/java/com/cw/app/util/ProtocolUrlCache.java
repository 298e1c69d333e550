/*
 * Keeps one process-wide map from protocol numbers to URL strings. Callers fill it with putUrl,
 * read it with getUrl and empty it with clearCache.
 */
package com.cw.app.util;

import android.util.SparseArray;

public final class ProtocolUrlCache {
	public static final int PROTOCOL_100000 = 100000;
	public static final int PROTOCOL_100001 = 100001;
	public static final int PROTOCOL_100002 = 100002;
	public static final int PROTOCOL_100003 = 100003;
	public static final int PROTOCOL_100004 = 100004;
	public static final int PROTOCOL_100005 = 100005;
	public static final int PROTOCOL_100006 = 100006;
	public static final int PROTOCOL_100007 = 100007;
	public static final int PROTOCOL_100008 = 100008;
	public static final int PROTOCOL_100009 = 100009;
	public static final int PROTOCOL_100010 = 100010;
	public static final int PROTOCOL_100011 = 100011;
	public static final int PROTOCOL_100012 = 100012;

	/**
	 * The map is static, so entries persist until clearCache runs and are shared by every caller.
	 */
	private static SparseArray<String> urlCache = new SparseArray<String>();

	public static String getUrl(int protocol) {
		// A protocol with no stored URL yields an empty string rather than null.
		return urlCache.get(protocol, "");
	}

	public static void putUrl(int protocol, String url) {
		// Putting the same protocol twice replaces the earlier URL.
		urlCache.put(protocol, url);
	}

	public static void clearCache() {
		urlCache.clear();
	}
}
