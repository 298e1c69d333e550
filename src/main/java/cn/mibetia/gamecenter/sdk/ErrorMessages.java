/*
 * Defines numeric result and error codes, and turns a code into display text through getMessage.
 */
package cn.mibetia.gamecenter.sdk;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
	public static final int CODE_SUCCESS = 200;
	public static final int CODE_UNKNOWN = -100;
	public static final int CODE_ERROR = 2000;
	
	public static final int CODE_NETWORK = 1000;
	
	public static final int ERROR_SERVER = 2001;
	public static int ERROR_NETWORK = 2002;
	
	public static int ERROR_TIMEOUT = 3000;
	
	
	private static Map<Integer, String> messages = new HashMap<Integer, String>();
	
	public static String getMessage(int code){
		String msg = messages.get(code);
		// The map starts empty, so any code without an entry, including CODE_SUCCESS, yields the
		// generic unknown-error text.
		if(msg == null){
			msg = "未知的错误信息";
		}
		return msg;
	}
}
