/*
 * Stand-in for the app's content and game-centre servers (no real server can be had here).
 * One small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) serving:
 *   POST /api         content API, protocols 100001..100012 (ContentApi)
 *   POST /gamecenter  game-centre API, protocols 110001..110011 (GameCenterApi)
 *   GET  /img/<name>.<jpg|png|gif>, /apk/<name>.apk, /app.html, /weiboadmin/weiboinfo.jsp (Files)
 * Replies are JSON, URL-encoded as the app URL-decodes every reply before parsing it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	private final HttpServer http;
	private final ExecutorService executor;
	private final ContentApi content = new ContentApi(this);
	private final GameCenterApi gameCenter = new GameCenterApi(this);
	private final Files files = new Files(content);
	/** Every API request's form fields, by protocol number, in arrival order. */
	private final Map<Integer, List<Map<String, String>>> requests = new HashMap<>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/api", api(content::handle));
		http.createContext("/gamecenter", api(gameCenter::handle));
		http.createContext("/", files::handle);
	}

	/** Starts a server on 127.0.0.1; port 0 picks any free port. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stub server cannot listen on port " + port, e);
		}
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server at " + s.getUrl() + " (content API " + s.getUrl() + "/api, game centre "
				+ s.getUrl() + "/gamecenter)");
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>"; every URL the server hands out starts with it. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	// ---- what a test sets or reads back ----

	/** Latest app version offered by 100006 (update=1 when the request's appversionid is lower). */
	public void setLatestVersion(int versionCode, String versionName) {
		content.setLatestVersion(versionCode, versionName);
	}

	/** "a,b,c,d" sent as BannerLocation by 100006 (default "0,0,0,0"). */
	public void setBannerLocation(String bannerLocation) {
		content.setBannerLocation(bannerLocation);
	}

	/** floatflag sent by 100006 (default 0). */
	public void setFloatFlag(int floatFlag) {
		content.setFloatFlag(floatFlag);
	}

	/** Whether a request's verifier is checked (default true; a request without one is not checked). */
	public void setVerifierCheck(boolean check) {
		content.setVerifierCheck(check);
	}

	/** Queues a push message for 100011 and returns its msgid (1, 2, ...). */
	public long enqueuePush(String title, String text, int contentTypeId, boolean withImage) {
		return content.enqueuePush(title, text, contentTypeId, withImage ? "gif" : "");
	}

	/** The same with a picture in format imageExt ("gif", "jpg"; "" for none). */
	public long enqueuePush(String title, String text, int contentTypeId, String imageExt) {
		return content.enqueuePush(title, text, contentTypeId, imageExt);
	}

	/** Publishes a new item (newest of its content type) and returns its weiboid. */
	public long addContent(int contentType, String text) {
		return content.addContent(contentType, text);
	}

	/** Feedback accepted by 100005, oldest first. */
	public List<ContentApi.Feedback> getFeedback() {
		return content.getFeedback();
	}

	/** Receipts sent by 100012, oldest first. */
	public List<ContentApi.PushReceipt> getPushReceipts() {
		return content.getPushReceipts();
	}

	/** Makes 110005 offer version (e.g. "2.0") for an installed package name the app sends. */
	public void setGameLatestVersion(String packageName, String version) {
		gameCenter.setLatestVersion(packageName, version);
	}

	/** Whether 110007 (banner), 110008 (list) and 110009 (exit) have ads to offer (default true; false: error 1000). */
	public void setAdsOffered(boolean offered) {
		gameCenter.setAdsOffered(offered);
	}

	/** "<path> <Range header, or - without one>" of every APK request, oldest first. */
	public List<String> getApkRequests() {
		return files.getApkRequests();
	}

	/** The next APK answer to a ranged request sends its first bytes, then waits until releaseApk(). */
	public void holdApkAfter(int bytes) {
		files.holdAfter(bytes);
	}

	public void releaseApk() {
		files.release();
	}

	/** Form fields of every request received with this protocol number, oldest first. */
	public synchronized List<Map<String, String>> getRequests(int protocol) {
		return new ArrayList<>(requests.getOrDefault(protocol, List.of()));
	}

	// ---- plumbing shared by the parts ----

	interface Api {
		Map<String, Object> handle(int protocol, Map<String, String> form);
	}

	private HttpHandler api(Api api) {
		return ex -> {
			try (ex) {
				Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
				form.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				int protocol;
				try {
					protocol = Integer.parseInt(form.getOrDefault("protocol", "").trim());
				} catch (NumberFormatException e) {
					protocol = 0;
				}
				synchronized (this) {
					requests.computeIfAbsent(protocol, k -> new ArrayList<>()).add(form);
				}
				Map<String, Object> reply;
				try {
					reply = api.handle(protocol, form);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = error(500, 1000);
				}
				String body = URLEncoder.encode(Json.write(reply), StandardCharsets.UTF_8);
				send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	static Map<String, Object> error(int status, int error) {
		return Json.obj("status", status, "error", error);
	}

	static Map<String, String> parseForm(String text) {
		Map<String, String> form = new LinkedHashMap<>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(decode(k), decode(v));
		}
		return form;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // a stray '%' in an unencoded value (110005 sends its values as they are)
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static int intOf(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static long longOf(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}
}
