/*
 * Stand-in for an outside ad SDK (com.cwmob.sdk, obfuscated names): callback of a feed ad request.
 */
package com.cwmob.sdk.j;

public interface b {

	void a(a adData);
}
