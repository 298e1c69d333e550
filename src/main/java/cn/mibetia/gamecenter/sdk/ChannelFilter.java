/*
 * Tells whether a package name counts as a platform package by checking it against a fixed list of
 * keyword fragments.
 */
package cn.mibetia.gamecenter.sdk;

public class ChannelFilter {

	private static final boolean DEBUG_ENABLED = false;
	private static final String[] PACKAGE_NAMES = {
		"com.example.alpha.ad", "com.example.alpha.ad.lenovo",
		"com.example.bravo",
		"com.example.charlie",
		"com.example.delta",
		"com.example.echo",
		"com.example.foxtrot",
		"com.example.golf",
		"com.example.hotel",
		"com.example.golf"
	};
	private static final String[] PACKAGE_KEYWORDS = {
		".ewan",
		".yiwan",
		".changwan",
		".cw"
	};
	
	public static boolean isPlatformPackage(String packageName){
		for(String pkg : PACKAGE_KEYWORDS){
			// Matching is by substring anywhere in the name, so 'a.cwgame' hits '.cw'; a null name
			// throws NullPointerException.
			if(packageName.contains(pkg)){
				return true;
			}
		}
		return false;
	}
}
