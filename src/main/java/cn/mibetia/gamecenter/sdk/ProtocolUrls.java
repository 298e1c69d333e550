/*
 * Maps protocol numbers to request URLs in a static SparseArray that is filled at class load,
 * where every one of the eleven protocols starts at the server base URL plus /gamecenter. Callers
 * look up a URL by protocol number, setUrl overrides or adds an entry, and clearCache empties the
 * table. The static initializer runs only once, so after clearCache, lookups return the empty
 * string until entries are set again.
 */
package cn.mibetia.gamecenter.sdk;

import android.util.SparseArray;

import com.cw.app.util.AppConfig;

public class ProtocolUrls {
	
	private static final String TEST_BASE_URL = "http://staging-api.example/GameCenterInterface/gamecenter";
	
	/**
	 * Evaluated once, when the class initializes, so the server URL read at that moment stays in
	 * the table for the process.
	 */
	private static final String BASE_URL = AppConfig.getServerUrl() + "/gamecenter";
	
	/**
	 * Protocol numbers run from 110001 to 110011.
	 */
	public static final int PROTOCOL_BASE = 110000;
	public static final int PROTOCOL_1 = PROTOCOL_BASE + 1;
	public static final int PROTOCOL_2 = PROTOCOL_BASE + 2;
	public static final int PROTOCOL_3 = PROTOCOL_BASE + 3;
	public static final int PROTOCOL_4 = PROTOCOL_BASE + 4;
	public static final int PROTOCOL_5 = PROTOCOL_BASE + 5;
	public static final int PROTOCOL_6 = PROTOCOL_BASE + 6;
	public static final int PROTOCOL_7 = PROTOCOL_BASE + 7;
	public static final int PROTOCOL_8 = PROTOCOL_BASE + 8;
	public static final int PROTOCOL_9 = PROTOCOL_BASE + 9;
	public static final int PROTOCOL_10 = PROTOCOL_BASE + 10;
	public static final int PROTOCOL_11 = PROTOCOL_BASE + 11;
	
	private static SparseArray<String> urlMap = new SparseArray<String>();
	static {
		urlMap.put(PROTOCOL_1, BASE_URL);
		
		urlMap.put(PROTOCOL_2, BASE_URL);
		
		urlMap.put(PROTOCOL_3, BASE_URL);
		
		urlMap.put(PROTOCOL_4, BASE_URL);
		
		urlMap.put(PROTOCOL_5, BASE_URL);
		
		urlMap.put(PROTOCOL_6, BASE_URL);
		
		urlMap.put(PROTOCOL_7, BASE_URL);
		
		urlMap.put(PROTOCOL_8, BASE_URL);
		
		urlMap.put(PROTOCOL_9, BASE_URL);
		
		urlMap.put(PROTOCOL_10, BASE_URL);
		
		urlMap.put(PROTOCOL_11, BASE_URL);
	}
	
	/**
	 * 根据协议号获取协议请求的URL
	 * @param protocal 协议号
	 */
	public static String getUrl(int protocal){
		// Unknown or cleared protocol numbers give the empty string rather than null.
		return urlMap.get(protocal, "");
	}
	
	public static void setUrl(int protocal, String url){
		urlMap.put(protocal, url);
	}
	
	public static void clearCache(){
		urlMap.clear();
	}
}
