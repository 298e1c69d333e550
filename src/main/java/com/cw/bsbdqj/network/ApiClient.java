/*
 * Builds the parameter map for each server request, signs it and posts it, handing the reply to a
 * parser chosen per request type. Every public request method follows the same order:
 * addCommonParams fills the device and app fields, the method adds its protocol code and its own
 * fields, then a millisecond timestamp, then the verifier from sign, and finally sendRequest posts
 * the map on a background thread through PostRequester. The parser passed to sendRequest is the
 * ResponseListener, so it receives the raw response and reports to the caller's ResultCallback.
 * The packet id is reread from the app's assets each time it is needed.
 */
package com.cw.bsbdqj.network;

import android.content.Context;

import com.cw.resources.Constants;
import com.norbevik.MessageParser;
import com.norbevik.PhotoLibParser;
import com.norbevik.StatusParser;
import com.norbevik.VersionParser;
import com.norbevik.VoteParser;
import com.norbevik.VoteShareParser;
import com.norbevik.WeiboListParser;
import com.cw.app.util.AppConfig;
import com.cw.app.util.CryptoUtils;
import com.cw.app.util.DeviceInfo;
import com.cw.app.util.Logger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * Facade for all API requests: builds the signed request parameters and
 * picks the parser for each type of request.
 */
public class ApiClient {

	/**
	 * Parameter names sent to the server; changing a value changes what the server receives, and
	 * the keys read by sign also change the verifier.
	 */
	public static final String PROTOCOL_KEY = "protocol";
	public static final String APP_ID_KEY = "appid";
	public static final String DEVICE_CODE_KEY = "devicecode";
	public static final String IMEI_KEY = "imei";
	public static final String DEVICE_NAME_KEY = "devicename";
	public static final String DEVICE_MANUFACTURER_KEY = "devicemanufacturer";
	public static final String PLATFORM_KEY = "platform";
	public static final String OS_VERSION_KEY = "osversion";
	public static final String LANGUAGE_KEY = "language";
	public static final String APP_VERSION_ID_KEY = "appversionid";
	public static final String CONNECTION_TYPE_KEY = "connectiontype";
	public static final String MAC_KEY = "mac";
	public static final String IMSI_KEY = "imsi";
	public static final String RESOLUTION_KEY = "resolution";
	public static final String COPYRIGHT_KEY = "copyright";
	public static final String PIC_TYPE_KEY = "pictype";
	public static final String CONTENT_TYPE_KEY = "contenttype";
	public static final String PAGE_KEY = "page";
	public static final String TIMESTAMP_KEY = "timestamp";
	public static final String VERIFIER_KEY = "verifier";
	public static final String ACTION_TYPE_KEY = "actiontype";
	public static final String WEIBO_ID_KEY = "weiboid";
	public static final String PACKET_ID_KEY = "packetid";

	/**
	 * Log tag, used by readPacketIdFromAssets.
	 */
	protected static final String TAG = ApiClient.class.getSimpleName();

	/**
	 * Requests one page of pictures of the given type; pictype and page are sent as decimal
	 * strings and the reply is handled by PhotoLibParser.
	 */
	public static void fetchPictures(Context context, int pictype, int page, ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(context, params);
		params.put(PROTOCOL_KEY, String.valueOf(100003));
		params.put(PIC_TYPE_KEY, String.valueOf(pictype));
		params.put(PAGE_KEY, String.valueOf(page));
		// The timestamp must be in the map before sign runs, since it is part of the verifier; it
		// is the device clock in milliseconds.
		params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		// The verifier is computed last, over the map as filled so far; see sign for which fields
		// it covers.
		params.put(VERIFIER_KEY, sign(params));
		sendRequest(context, params, new PhotoLibParser(context, callback));
	}

	/**
	 * Requests a page of content items; updateflag, publishid and hotrandomnum are passed through
	 * unchanged, and the parser receives contenttype so it can handle the list by type.
	 */
	public static void fetchContents(Context context, int contenttype,
			int updateflag, long publishid, long hotrandomnum, int page,
			ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(context, params);
		params.put(PROTOCOL_KEY, String.valueOf(100001));
		params.put(CONTENT_TYPE_KEY, String.valueOf(contenttype));
		params.put("updateflag", String.valueOf(updateflag));
		params.put("publishid", String.valueOf(publishid));
		params.put("hotrandomnum", String.valueOf(hotrandomnum));
		params.put(PAGE_KEY, String.valueOf(page));
		params.put(PACKET_ID_KEY, getPacketId(context));
		params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		params.put(VERIFIER_KEY, sign(params));
		sendRequest(context, params, new WeiboListParser(context, contenttype, callback));
	}
	
	/**
	 * Same flow as fetchContents under protocol 100010, sending the type under contenttypeid
	 * instead of contenttype and without hotrandomnum.
	 */
	public static void fetchPublishPage(Context context, int updateflag,
			long publishid, int page, int contenttype, ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(context, params);
		params.put(PROTOCOL_KEY, String.valueOf(100010));
		params.put(PAGE_KEY, String.valueOf(page));
		params.put("updateflag", String.valueOf(updateflag));
		params.put("publishid", String.valueOf(publishid));
		params.put("contenttypeid", String.valueOf(contenttype));
		params.put(PACKET_ID_KEY, getPacketId(context));
		params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		params.put(VERIFIER_KEY, sign(params));
		sendRequest(context, params, new WeiboListParser(context, contenttype,
				callback));
	}

	/**
	 * Like fetchPublishPage under protocol 100009, with an added throughdate field that is always
	 * sent as an empty string.
	 */
	public static void fetchThroughDate(Context context, int updateflag,
			long publishid, int page, int contenttypeid, ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(context, params);
		params.put(PROTOCOL_KEY, String.valueOf(100009));
		params.put(PAGE_KEY, String.valueOf(page));
		params.put("updateflag", String.valueOf(updateflag));
		params.put("publishid", String.valueOf(publishid));
		params.put("throughdate", "");
		params.put("contenttypeid", String.valueOf(contenttypeid));
		params.put(PACKET_ID_KEY, getPacketId(context));
		params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		params.put(VERIFIER_KEY, sign(params));
		sendRequest(context, params, new WeiboListParser(context,
				1, callback));
	}

	/**
	 * Sends an action of type actiontype on the item weiboid and parses the reply with
	 * VoteShareParser.
	 */
	public static void submitWeiboAction(Context context, String weiboid,
			int actiontype, ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		// addCommonParams fills and returns the map it was given, so reassigning params keeps the
		// same object.
		params = addCommonParams(context, params);
		params.put(PROTOCOL_KEY, String.valueOf(100002));
		params.put(WEIBO_ID_KEY, weiboid);
		params.put(ACTION_TYPE_KEY, String.valueOf(actiontype));
		params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		params.put(VERIFIER_KEY, sign(params));
		sendRequest(context, params, new VoteShareParser(context, callback));
	}

	/**
	 * Picture counterpart of submitWeiboAction: it sends picid under protocol 100004 and parses
	 * the reply with VoteParser.
	 */
	public static void submitPicAction(Context context, String picid,
			int actiontype, ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(context, params);
		params.put(PROTOCOL_KEY, String.valueOf(100004));
		params.put("picid", picid);
		params.put(ACTION_TYPE_KEY, String.valueOf(actiontype));
		params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		params.put(VERIFIER_KEY, sign(params));
		sendRequest(context, params, new VoteParser(context, callback));
	}

	/**
	 * Sends the feedback text and contact exactly as given; StatusParser handles the reply.
	 */
	public static void submitFeedback(Context context, String content,
			String contact, ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(context, params);
		params.put(PROTOCOL_KEY, String.valueOf(100005));
		params.put("content", content);
		params.put("contact", contact);
		params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		params.put(VERIFIER_KEY, sign(params));
		sendRequest(context, params, new StatusParser(context, callback));
	}

	/**
	 * Asks for version information for this app, identified by its package name under the key
	 * packename; VersionParser reads the reply.
	 */
	public static void checkUpdate(Context context, ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(context, params);
		params.put(PROTOCOL_KEY, String.valueOf(100006));
		params.put("packename", context.getPackageName());
		params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		params.put(VERIFIER_KEY, sign(params));
		sendRequest(context, params, new VersionParser(context, callback));
	}

	/**
	 * Carries only the common fields, the protocol code and the signature; StatusParser handles
	 * the reply.
	 */
	public static void fetchNotice(Context context, ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(context, params);
		params.put(PROTOCOL_KEY, String.valueOf(100007));
		params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		params.put(VERIFIER_KEY, sign(params));
		sendRequest(context, params, new StatusParser(context, callback));
	}
	
	/**
	 * The same minimal request as fetchNotice under protocol 100011, parsed by MessageParser.
	 */
	public static void fetchMessageList(Context context, ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(context, params);
		params.put(PROTOCOL_KEY, String.valueOf(100011));
		params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		params.put(VERIFIER_KEY, sign(params));
		sendRequest(context, params, new MessageParser(context, callback));
	}

	public static void fetchMessage(Context context, int contenttypeId, long msgid, ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(context, params);
		params.put(PROTOCOL_KEY, String.valueOf(100012));
		params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		// contenttypeid and msgid are added after signing; this leaves the verifier unchanged
		// because sign reads only its fixed fields.
		params.put(VERIFIER_KEY, sign(params));
		params.put("contenttypeid", String.valueOf(contenttypeId));
		params.put("msgid", String.valueOf(msgid));
		sendRequest(context, params, new MessageParser(context, callback));
	}

	private static Map<String, String> addCommonParams(Context context,
			Map<String, String> params) {
		params.put(APP_ID_KEY, String.valueOf(Constants.appId));
		params.put(DEVICE_CODE_KEY, DeviceInfo.getAndroidId(context));
		params.put(IMEI_KEY, DeviceInfo.getImei(context));
		params.put(DEVICE_NAME_KEY, DeviceInfo.getModel());
		params.put(DEVICE_MANUFACTURER_KEY, DeviceInfo.getManufacturer());
		params.put(PLATFORM_KEY, String.valueOf(DeviceInfo.getPlatformType()));
		params.put(OS_VERSION_KEY, DeviceInfo.getOsRelease());
		params.put(LANGUAGE_KEY, String.valueOf(DeviceInfo.getCountryCode()));
		params.put(APP_VERSION_ID_KEY,
				String.valueOf(DeviceInfo.getVersionCode(context)));
		params.put(CONNECTION_TYPE_KEY, DeviceInfo.getNetworkType(context));
		params.put(MAC_KEY, DeviceInfo.getMacAddress(context));
		params.put(IMSI_KEY, DeviceInfo.getImsi(context));
		params.put(RESOLUTION_KEY, DeviceInfo.getScreenSize(context));
		params.put(COPYRIGHT_KEY, "1");
		params.put(PACKET_ID_KEY,getPacketId(context));
		return params;
	}

	/**
	 * Posts the map to the configured base URL with UTF-8 encoding, no raw parameter string and
	 * the encryption flag off. The call returns at once and the listener is invoked later on
	 * PostRequester's worker thread, so any UI work in it has to be posted back to the main
	 * thread.
	 */
	private static void sendRequest(Context context,
			Map<String, String> params,
			ResponseListener listener) {
		new PostRequester().post(context , AppConfig.getBaseUrl(),
				params, null,listener,"UTF-8", false);
	}

	/**
	 * Builds the verifier from the fixed request fields and the app secret.
	 */
	private static String sign(Map<String, String> params) {
		// Joins protocol, appid, devicecode, imei, devicename, devicemanufacturer and timestamp
		// with '|' in that fixed order, appends the app secret and passes the string to
		// CryptoUtils.digest. For a picture request the input starts "100003|", followed by the
		// app id and device values, then the timestamp and the secret. A missing key is appended
		// as the text "null", so protocol and timestamp must be put before this is called; no
		// other field affects the result.
		StringBuilder sb = new StringBuilder();
		sb.append(params.get(PROTOCOL_KEY));
		sb.append("|").append(params.get(APP_ID_KEY));
		sb.append("|").append(params.get(DEVICE_CODE_KEY));
		sb.append("|").append(params.get(IMEI_KEY));
		sb.append("|").append(params.get(DEVICE_NAME_KEY));
		sb.append("|").append(params.get(DEVICE_MANUFACTURER_KEY));
		sb.append("|").append(params.get(TIMESTAMP_KEY));
		sb.append("|").append(Constants.appSecret);
		return CryptoUtils.digest(sb.toString());
	}
	
	/**
	 * Thin wrapper; each call rereads the asset file and nothing is cached.
	 */
	public static String getPacketId(Context ctx) {
		return readPacketIdFromAssets(ctx);
	}
	
	/**
	 * Reads packid.txt from the assets as UTF-8 and returns its content untrimmed, so any trailing
	 * newline is part of the value. The buffer is sized from available() and filled by a single
	 * read call. If opening or reading throws, a warning is logged and the default "999" is
	 * returned.
	 */
	public static String readPacketIdFromAssets(Context ctx) {
		String fileName = "packid.txt";
		String packetid = "999";
		try {
			InputStream in = ctx.getResources().getAssets()
					.open(fileName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			packetid = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception ex) {
			Logger.w(TAG, "obtain packetid error, dataformat error.");
		}
		// Logs the value actually returned, whether it is the default or the file content.
		Logger.i(TAG,"packetid="+packetid);
		return packetid;
	}
}
