/*
 * Static readers of device, locale, telephony, network, location, screen and package data, each
 * answering from the Context passed in or from static platform values. The class keeps no state of
 * its own; getNetworkCode is the only method that builds on another and reduces getNetworkType's
 * text to a one-digit code. Many readers turn missing data into fixed placeholders such as "0",
 * "0*0" or an empty string, but getOperatorName can return null. The telephony and location
 * readers need the platform permissions for those services to be granted before they are called.
 */
package cn.mibetia.gamecenter.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 设备机型，操作系统等信息
 * 
 */
public class DeviceInfo {

	/** 
     * 获取设备平台地区此获取时为默认值
     * 
     * @return 设备平台地区
     */
    public static String getPlatform(){
    	// Returns the same constant on every call; no device data is read.
    	return "1";
    }
    
	public static boolean isSdCardMounted() {
		// Only the exact mounted state counts, so read-only or absent storage gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 获取手机 屏幕方向
	 * 
	 * @param context
	 * @return
	 */
	public static int getOrientation(Context context) {
		// Landscape maps to 0, and portrait or any other value, including undefined, maps to 1.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
	}

	/**
	 * 获取国家代码
	 */
	public static String getCountryCode() {
		// Reads the default locale's country, not its language, so a locale whose region is TW
		// gives "3" and an empty country gives "1".
		String language = Locale.getDefault().getCountry();
		if (StringUtil.isEmpty(language)) {
			return "1";
		} else {
			if (language.equalsIgnoreCase("CN")) {
				return "2"; // 中文简体
			} else if (language.equalsIgnoreCase("TW")) {
				return "3"; // 中文繁体
			} else {
				return "1"; // 其他语言
			}
		}
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getImsi(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A null or empty subscriber id becomes "0", so callers get non-empty text for that case.
		String imsi = tm.getSubscriberId();
		if (StringUtil.isEmpty(imsi)) {
			imsi = "0";
		}
		return imsi;
	}

	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Same rule as the subscriber id: a null or empty device id is reported as "0".
		String imei = tm.getDeviceId();
		if (StringUtil.isEmpty(imei)) {
			imei = "0";
		}
		return imei;
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// A null or empty address is replaced by six zero groups so the result keeps the
		// colon-separated shape.
		String mac = info.getMacAddress();
		if (StringUtil.isEmpty(mac)) {
			mac = "0:0:0:0:0:0";
		}
		return mac;
	}

	public static String getSdkVersion() {
		// The API level as decimal text, for example 28 becomes "28".
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getResolution(Context context) {
		String resolution = "0*0";
		// Only an Activity reaches a window manager here, so any other Context leaves "0*0"; a
		// display 1080 wide and 1920 high gives "1080*1920".
		if (context instanceof Activity) {
			DisplayMetrics displaysMetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
			resolution = new StringBuilder(String.valueOf(displaysMetrics.widthPixels)).append("*")
					.append(displaysMetrics.heightPixels).toString();
		}
		return resolution;
	}

	public static int getScreenWidth(Context context) {
		int widthPixels = 0;
		// Same Activity-only rule as getResolution; any other Context returns 0.
		if (context instanceof Activity) {
			DisplayMetrics displaysMetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
			widthPixels = displaysMetrics.widthPixels;
		}
		return widthPixels;
	}

	public static int getScreenHeight(Context context) {
		int heightPixels = 0;
		if (context instanceof Activity) {
			DisplayMetrics displaysMetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
			heightPixels = displaysMetrics.heightPixels;
		}
		return heightPixels;
	}

	public static String getLocalIpAddress() {
		try {
			// Walks every interface and each of its addresses in system order and returns the
			// first non-loopback one, which may be IPv4 or IPv6; no match or a SocketException
			// gives an empty string.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			return "";
		}
		return "";
	}

	/**
	 * 获取运营商
	 * 
	 * @param context
	 * @return
	 */
	public static String getOperatorName(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = telephonyManager.getSubscriberId();
		// An empty id gives ""; a match on one of the listed five-digit prefixes gives one of
		// three names; any other non-empty id leaves the result null.
		String providersName = null;
		if (StringUtil.isEmpty(IMSI)) {
			providersName = "";
		} else {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				providersName = "China Moblie";
			} else if (IMSI.startsWith("46001")) {
				providersName = "China Unicom";
			} else if (IMSI.startsWith("46003")) {
				providersName = "China Telecom";
			}
		}
		return providersName;
	}

	/**
	 * 获取网络类型 返回"WiFi"、移动网络的APN名称、"other"分别代表无线网、移动网络、其他
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		// Content URI of the preferred APN row, queried only on the mobile branch.
		Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
		String result = "other";
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			// No active network, or one that is not available, falls through to "other".
			if (networkinfo != null && networkinfo.isAvailable()) {
				int netType = networkinfo.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					return "WiFi";
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					// On mobile the preferred APN's "user" column wins if non-empty, then the
					// network's extra info in lower case; if neither exists the branch ends and
					// "other" is returned, and the finally block closes the cursor on every path,
					// returns included.
					Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
					try {
						if (c != null && c.moveToFirst()) {
							// With no rows or no user column, the extra info is consulted instead.
							int userIndex = c.getColumnIndex("user");
							String user = userIndex >= 0 ? c.getString(userIndex) : null;
							if (!TextUtils.isEmpty(user)) {
								return user;
							}
						}
						String netMode = networkinfo.getExtraInfo();
						if (netMode != null) {
							return netMode.toLowerCase();
						}
					} catch (Exception e) {
						// Failures while reading the APN are logged and the method falls through
						// to "other".
						e.printStackTrace();
					} finally {
						if (c != null) {
							c.close();
						}
					}
				}
			}
		} catch (Exception e) {
			// 异常默认为other
		}
		return result;
	}

	/**
	 * 获取网络类型代码 返回"2"、"3"、"1"分别代表无线网、移动网络、其他
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkCode(Context context) {
		String carrier = getNetworkType(context);
		// "WiFi" matches case-insensitively and gives "2", exactly "other" gives "1", and any APN
		// user or extra-info text gives "3".
		return "wifi".equalsIgnoreCase(carrier) ? "2" : ("other".equals(carrier) ? "1" : "3");
	}

	/**
	 * 根据移动网络所在基站的位置信息来进行定位
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Uses the network provider's cached last fix without requesting a new one, so the result
		// may be stale or "" when none exists; latitude 30.5 and longitude 114.3 give
		// "30.5,114.3".
		Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location == null ? "" : new StringBuilder(String.valueOf(location.getLatitude())).append(",")
				.append(location.getLongitude()).toString();
	}

	/**
	 * 获取纬度
	 * 
	 * @param context
	 * @return
	 */
	public static String getLatitude(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Each call does its own lookup, so getLatitude and getLongitude called in turn may read
		// different cached fixes.
		Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location == null ? "" : String.valueOf(location.getLatitude());
	}

	/**
	 * 获取经度
	 * 
	 * @param context
	 * @return
	 */
	public static String getLongitude(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location == null ? "" : String.valueOf(location.getLongitude());
	}

	/**
	 * 判断是否为虚拟机
	 * 
	 * @return
	 */
	public static boolean isEmulator() {
		// Only these two exact, case-sensitive model strings return true.
		return Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk");
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// Flag 0 asks for no extra package details; if the package is not found the error is
			// logged and 0 is returned.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public static String getVersionName(Context context) {
		String versionName = "1.0.0";
		try {
			// The "1.0.0" fallback is kept only when the lookup throws.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static boolean isNetworkConnected(Context context) {  
	    boolean success = false;  
	    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    // Wi-Fi and mobile are checked independently and either one reporting CONNECTED gives
	    // true; a null info, where the device lacks that network type, counts as not connected.
	    NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo.State state = info != null ? info.getState() : null;
	    if (NetworkInfo.State.CONNECTED == state) {
	    	success = true;
	    }
	    info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    state = info != null ? info.getState() : null;
	    if (NetworkInfo.State.CONNECTED == state) {
	    	success = true;
	    }  
	    return success;  
	} 
	
	public static int getStatusBarHeight(Context activity) {
		int statusBarHeight = 0;
		try {
			// Reads the status_bar_height resource id from the platform's internal dimen class by
			// reflection and converts it to pixels with this context's resources; any failure
			// along the way is logged and leaves 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = activity.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
	/**
	 * 是否全屏
	 * @param activity
	 * @return
	 */
	public static boolean isFullScreen(Activity activity){
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		// 1024 is the bit value of the platform's full-screen window flag, so the result is true
		// only when that bit is set in the current window attributes.
		int FLAG_FULLSCREEN=1024;
		return (attrs.flags & FLAG_FULLSCREEN)==1024;
	}
}
