/*
 * Runs one blocking HTTP call and returns the whole body as text. It checks connectivity, builds
 * the parameter text, puts it in the URL for GET or sends it as a form body otherwise, then reads
 * the reply. Error statuses become exceptions before any body is read, and the connection is
 * disconnected on every path out.
 */
package com.cw.bsbdqj.network;

import android.accounts.NetworkErrorException;
import android.content.Context;

import cn.mibetia.gamecenter.net.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的 HTTP 请求（HttpURLConnection），须在后台线程调用。
 */
public class HttpUtil {

    /**
     * The two limits are separate: the server has up to 10 s to accept the connection, then each
     * read may wait up to 25 s.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000; // 连接超时
    private static final int READ_TIMEOUT = 25 * 1000; // 读取超时
    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * 发送请求并返回响应正文。
     *
     * @param method "GET" 时参数拼在地址后面，其他都按 POST 表单发送
     * @param params 表单参数，值按 encoding 做 URL 编码；parameters 不为 null 时改用 parameters
     * @param parameters 已拼好的参数文本 k=v&k=v
     * @param encoding 参数和响应的编码，null 为 UTF-8
     * @param encryption 调用方都传 false，参数按明文发送
     * @throws NetworkErrorException 没有可用网络
     * @throws FileNotFoundException 服务器返回错误状态（4xx/5xx）
     * @throws IOException 连接或读写失败
     */
    public static String execute(Context context, String url, String method,
            Map<String, String> params, String parameters, String encoding,
            boolean encryption) throws IOException, NetworkErrorException {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new NetworkErrorException("网络不可用");
        }
        String enc = encoding == null ? DEFAULT_ENCODING : encoding;
        // A given parameters string is used as it is, with no encoding; only the map goes through
        // buildQuery.
        String query = parameters != null ? parameters : buildQuery(params, enc);
        boolean isGet = "GET".equalsIgnoreCase(method);
        if (isGet && query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (!isGet) {
                // The bytes are encoded first so that the fixed length set below matches what is
                // written.
                byte[] data = query.getBytes(enc);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setUseCaches(false); // Post方式不能缓存
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + enc);
                // Fixed-length streaming sends the body without buffering it all and sets
                // Content-Length to data.length.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.close();
            }

            // getResponseCode sends the request if it has not gone yet and waits for the status.
            int code = conn.getResponseCode();
            // Any status of 400 or more becomes an exception here, so the text returned is never
            // an error page.
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new FileNotFoundException(url + " (HTTP " + code + ")");
            }
            InputStream is = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                // The whole body is decoded with the same encoding used for the parameters, not
                // with a charset taken from the reply headers.
                return body.toString(enc);
            } finally {
                is.close();
            }
        } finally {
            // disconnect runs even when writing, the status check or reading throws.
            conn.disconnect();
        }
    }

    /**
     * 获取下载地址的文件大小，获取失败时为-1
     */
    public static int getContentLength(URL url) {
        return (int) HttpRequest.getContentLength(url);
    }

    /**
     * 构造表单文本 k=v&k=v，值做 URL 编码，值为 null 的参数不发送（签名里缺的参数按 "null" 计）
     */
    private static String buildQuery(Map<String, String> params, String enc) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // The '&' goes before every pair except the first, so no separator leads or
                // trails; an empty or null map gives an empty string, which execute then leaves
                // off a GET URL.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns a space into '+' and escapes '&' and '=', so a value cannot
                // break the pairs apart.
                sb.append(URLEncoder.encode(entry.getKey(), enc)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), enc));
            }
        }
        return sb.toString();
    }
}
