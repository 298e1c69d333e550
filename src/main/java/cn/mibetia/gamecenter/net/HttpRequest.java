/*
 * Performs blocking HTTP requests for the async wrappers. request first classifies the active
 * network and throws NetworkErrorException when none is up. It then builds the URL and opens a
 * connection, going through the system default HTTP proxy for WAP-style mobile access points on
 * plain http. For non-GET methods it writes a form body, and finally it reads the reply as text.
 * buildQuery joins parameters into key=value pairs and can encrypt the joined text with the key
 * from GameCache's init content. getContentLength probes a URL's size on its own connection.
 */
package cn.mibetia.gamecenter.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.util.CryptoUtils;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {

    private static final String TAG = "HttpRequest";
    /**
     * These timeouts are set only on the non-GET path, so GET connections keep the platform
     * defaults.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000; // 连接超时
    private static final int READ_TIMEOUT = 25 * 1000; // 读取超时
    /**
     * Codes returned by getNetworkType: NET_NONE 0, TYPE_WIFI 1, NET_WAP_PROXY 4, NET_CTWAP 5,
     * NET_MOBILE 6.
     */
    public static final int TYPE_WIFI = 1;  //wifi连接类型
    /**
     * Access point names are compared with the lowercased network extra info. APN_CTWAP is also
     * checked as a prefix of the preferred access point's user column.
     */
    public static final String APN_CTWAP = "ctwap"; // 中国电信代理
    public static final String APN_CMWAP = "cmwap"; // 中国移动代理
    public static final String APN_3GWAP = "3gwap"; // 中国联通代理
    public static final String APN_UNIWAP = "uniwap"; // 中国联通代理
    public static final int NET_NONE = 0;// 没有网络连接
    public static final int NET_WAP_PROXY = 0x0004;//一般WAP方式
    public static final int NET_CTWAP = 5;// 电信代理
    public static final int NET_MOBILE = 6;//移动网络 2g和3g方式
    private static final String ENCODING_GBK = "GBK";

    /**
     * Any exception from querying this URI is caught in getNetworkType and ends in NET_MOBILE.
     */
    public static Uri APN_PREFERRED_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    /**
     * 获取网络状态，wifi,wap,2g,3g.
     *
     * @param context 上下文
     * @return int 网络状态
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service counts as mobile rather than as no network, so
            // requests are still attempted.
            if (connectMgr == null)
                return NET_MOBILE;

            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            if (info == null || !info.isAvailable())
                return NET_NONE;
            else {
                // Wifi
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                    return TYPE_WIFI;
                    // NetWork
                else {
                    // Only mobile connections are inspected further. Any other non-Wi-Fi type
                    // falls through to NET_MOBILE.
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Cursor query = context.getContentResolver().query(APN_PREFERRED_URI, null, null, null, null);
                        try {
                            // The access point user is checked first. A user beginning with
                            // APN_CTWAP returns NET_CTWAP before the extra info is looked at.
                            if (query != null && query.moveToFirst()) {
                                // 获取用户设置的"默认接入点"的apn用户名，
                                int userIndex = query.getColumnIndex("user");
                                String user = userIndex >= 0 ? query.getString(userIndex) : null;
                                if (!TextUtils.isEmpty(user)) {
                                    if (user.startsWith(APN_CTWAP)) {
                                        return NET_CTWAP;
                                    }
                                }
                            }

                            String extraInfo = info.getExtraInfo();
                            if (extraInfo == null) {
                                return NET_MOBILE;
                            }
                            // Example: extra info "CMWAP" lowercases to cmwap and gives
                            // NET_WAP_PROXY (4). "cmnet" matches nothing and ends at NET_MOBILE
                            // (6).
                            extraInfo = extraInfo.toLowerCase();
                            if (extraInfo.equals(APN_CMWAP) || extraInfo.equals(APN_3GWAP))
                                return NET_WAP_PROXY;//0x0004
                            if (extraInfo.equals(APN_UNIWAP))
                                return NET_WAP_PROXY;//0x0004
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on every exit from the try, including the early NET_CTWAP
                            // return, so the cursor is always closed.
                            if (query != null) {
                                query.close();
                            }
                        }
                    }
                    return NET_MOBILE; // 移动网络2g或3g方式,返回6
                }
            }
        } catch (Exception e) {
        }
        // Reached only when an exception escapes the outer try, so a failed classification gives
        // NET_MOBILE, never NET_NONE.
        return NET_MOBILE;
    }


    /**
     * Blocks the caller for the whole exchange. For GET, parameters go into the URL. Any method
     * other than exactly "GET" is sent as POST with a body. NetworkErrorException is thrown only
     * when getNetworkType reports NET_NONE.
     */
    public static String request(Context context, String url, final String method, final Map<String, String> params, final String parameter,
                                 final byte[] outData, final String enc, final boolean encryption, final boolean isBase64encode) throws IOException, NetworkErrorException {

        int netType = getNetworkType(context);
        if (netType == HttpRequest.NET_NONE) {
            throw new NetworkErrorException("网络不可用");
        }

        if (method.equals("GET")) {

            // buildQuery adds no "?", so when params is non-null the url must already end with its
            // own separator. Otherwise a non-empty parameter is appended after a "?". params wins
            // when both are given.
            if (params != null)
                url += buildQuery(context, params, enc, encryption, isBase64encode);
            else if (!StringUtil.isEmpty(parameter))
                url += "?" + parameter;
        }

        HttpURLConnection conn;
        // https URLs are opened directly, without the WAP proxy and without the upload query added
        // below.
        if (url.startsWith("https")) {

            URL url2 = new URL(url);
            conn = (HttpsURLConnection) url2.openConnection();
        } else {
            // For plain http requests that carry both params and outData, the parameters go into
            // the URL after a "?", because outData becomes the body further down.
            if (params != null && outData != null) {
                url += "?" + buildQuery(context, params, enc, encryption, isBase64encode);
                Logger.info(TAG, "图片上传url==" + url);
            }

            if (netType == HttpRequest.NET_WAP_PROXY || netType == HttpRequest.NET_CTWAP) {
                try {
                    // Uses the system default proxy host and port. If no proxy can be built from
                    // them, the catch opens a direct connection instead.
                    Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getDefaultHost(),
                            android.net.Proxy.getDefaultPort()));
                    URL url2 = new URL(url);
                    conn = (HttpURLConnection) (url2.openConnection(p));
                } catch (Exception e) {
                    URL url2 = new URL(url);
                    conn = (HttpURLConnection) url2.openConnection();
                }
            } else {
                URL url2 = new URL(url);
                conn = (HttpURLConnection) url2.openConnection();
            }
        }


        Logger.info(TAG, "请求地址：" + url);
        // 此处使用"http.agent"作为User-Agent
        conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + " CWAndroidSDK");

        if (!"GET".equals(method)) {
            // Later assignments win: outData over parameter over encoded params. With none of them
            // the body is a single zero byte.
            byte[] data = new byte[1];
            if (params != null)
                data = buildQuery(context, params, enc, encryption, isBase64encode).getBytes(enc);
            if (!StringUtil.isEmpty(parameter))
                data = parameter.getBytes(enc);
            if (outData != null)
                data = outData;
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false); // Post方式不能缓存

            // 设置超时时间
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
            conn.setRequestProperty("Charset", enc);
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            // GBK is matched ignoring case here, so "gbk" also gets the charset in Content-Type.
            // Other encodings send the plain form type.
            if (ENCODING_GBK.equalsIgnoreCase(enc)) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=GBK");
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }

            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            os.write(data);
            // 必须要flush OutputStream,不然服务器收到的是空
            os.flush();
        }

        // 从服务器获得回答的内容
        String response;
        // HttpURLConnection throws FileNotFoundException from getInputStream for some error
        // statuses, such as 404. Reading then switches to the error stream, so the server's error
        // body is still returned.
        try {
            response = readResponse(context, conn.getInputStream(), encryption, enc);
        } catch (FileNotFoundException e) {
            response = readResponse(context, conn.getErrorStream(), encryption, enc);
        }
        return response;
    }

    /**
     * 构造请求参数文本 : X=XX&XX=XX
     *
     * @throws UnsupportedEncodingException
     */
    private static String buildQuery(Context context, Map<String, String> params, String enc,
                                     boolean encryption, boolean isBase64encode) throws UnsupportedEncodingException {

        if (params != null) {
            StringBuilder sb = new StringBuilder();
            // Example: entries a="1" and b="" give a=1&b=, in the map's iteration order. With
            // isBase64encode true each non-empty value is URL-encoded in enc. Keys are never
            // encoded.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                String value = entry.getValue();
                if (StringUtil.isEmpty(value)) {
                    sb.append("");
                } else {
                    if (isBase64encode) {
                        sb.append(URLEncoder.encode(entry.getValue(), enc));
                    } else {
                        sb.append(entry.getValue());
                    }
                }
                sb.append("&");
            }
            // Removes the final "&". An empty map leaves an empty string, which is still passed to
            // the encryption step.
            if (sb.length() > 0)
                sb.deleteCharAt(sb.length() - 1);

            String temp = sb.toString();
            Logger.info(TAG, "未加密参数：" + temp);
            // Encryption needs both the flag and a non-empty key from GameCache's init content. If
            // encrypt throws, the error is logged and the plain text is returned, so a failure
            // never stops the request.
            if (encryption
                    && !StringUtil.isEmpty(GameCache.getInstance().getInit(context).getContent())) {
                try {
                    temp = CryptoUtils.encrypt(temp,  GameCache.getInstance().getInit(context).getContent());
                    Logger.info(TAG, "数据加密：" + temp);
                } catch (Exception e) {
                    Logger.error(TAG, "数据加密失败:" + e.getMessage());
                }

            }

            return temp;
        }
        return "";
    }

    /**
     * Reads the whole stream as text in enc and closes it afterwards.
     */
    private static String readResponse(Context context, InputStream is, boolean encryption, String enc) throws IOException {

        // 读取返回数据
        boolean decrypte = false;
        String html = "";
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, enc), 1000);
        // This match is case-sensitive, unlike the Content-Type check in request. For GBK each
        // line keeps a trailing newline. For any other encoding the lines are joined with no
        // separator, so line breaks in the body are dropped.
        if ("GBK".equals(enc)) {
            String line = reader.readLine();
            while (line != null) {
                sb.append(line).append("\n");
                line = reader.readLine();
            }
        } else {
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
        }
        is.close();

        if (decrypte) {
            try {
                html = CryptoUtils.decrypt(sb.toString(), GameCache.getInstance().getInit(context).getContent());
            } catch (Exception e) {
                html = sb.toString();
                e.printStackTrace();
            }
        } else {
            html = sb.toString();
        }
        Logger.info(TAG, "网络返回数据：" + html);

        return html;
    }

    /**
     * 获取下载地址的大小
     *
     * @param url 下载地址
     * @return 大小，获取失败时为-1
     */
    public static long getContentLength(URL url) {
        HttpURLConnection http;
        // Opens a connection only to read the length header, then disconnects. -1 comes back both
        // when the length is unknown, which is HttpURLConnection's own -1, and when anything
        // throws.
        int filesize = -1;
        try {
            http = (HttpURLConnection) url.openConnection();
            filesize = http.getContentLength();
            http.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filesize;
    }

}
