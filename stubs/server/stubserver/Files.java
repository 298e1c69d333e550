/*
 * Stand-in for the app's content and game-centre servers: the files its replies point at.
 *   /img/<name>[_<w>x<h>].<jpg|png|gif>  a generated placeholder: one solid shape on a plain ground,
 *                                         colours and shape computed from the name, in the suffix's format
 *   /apk/<name>.apk                       deterministic bytes of a fixed length; "Range: bytes=N-" gives 206;
 *                                         a test may hold a ranged answer part way (a download seen in progress)
 *   /app.html, /weiboadmin/weiboinfo.jsp  a tiny share landing page
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Files {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	static final int APK_LENGTH = 200 * 1024;
	private static final Pattern IMAGE = Pattern.compile("/img/([\\w.-]+?)(?:_(\\d{1,4})x(\\d{1,4}))?\\.(jpg|png|gif)");
	private static final Pattern APK = Pattern.compile("/apk/([\\w.,-]+)\\.apk");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final ContentApi content;
	private final Map<String, byte[]> cache = new ConcurrentHashMap<>();
	/** "<path> <Range header or ->" of every APK request, oldest first. */
	private final List<String> apkRequests = new ArrayList<>();
	/** Bytes after which the next ranged APK answer waits for the gate (-1: none). */
	private int holdAfter = -1;
	private CountDownLatch gate = new CountDownLatch(0);

	Files(ContentApi content) {
		this.content = content;
	}

	void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			Matcher img = IMAGE.matcher(path);
			if (img.matches()) {
				String name = img.group(1), ext = img.group(4);
				int w = img.group(2) == null ? 240 : Math.min(Math.max(1, Integer.parseInt(img.group(2))), 2048);
				int h = img.group(3) == null ? 240 : Math.min(Math.max(1, Integer.parseInt(img.group(3))), 2048);
				byte[] bytes = cache.computeIfAbsent(path, p -> picture(name, w, h, ext));
				StubServer.send(ex, 200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), bytes);
			} else if (APK.matcher(path).matches()) {
				String range = ex.getRequestHeaders().getFirst("Range");
				synchronized (this) {
					apkRequests.add(path + " " + (range == null ? "-" : range));
				}
				apk(ex, cache.computeIfAbsent(path, Files::apkBytes));
			} else if (path.equals("/app.html") || path.equals("/weiboadmin/weiboinfo.jsp")) {
				String id = StubServer.parseForm(ex.getRequestURI().getRawQuery()).get("weiboid");
				String text = id == null ? null : content.findText(StubServer.longOf(id, -1));
				String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>笑话与美图</title></head><body>"
						+ "<h1>笑话与美图</h1><p>" + (text == null ? "每天更新的笑话、段子和美图。" : escape(text))
						+ "</p></body></html>";
				StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else {
				StubServer.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** One solid shape (circle, square or diamond) in one colour on a ground of another, both from the name's hash. */
	static byte[] picture(String name, int w, int h, String ext) {
		int hash = name.hashCode() * 0x9E3779B1;
		float hue = (hash >>> 8 & 0xFFFF) / 65536f;
		Color ground = Color.getHSBColor(hue, 0.35f, 0.95f);
		Color shape = Color.getHSBColor((hue + 0.5f) % 1f, 0.75f, 0.65f);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(ground);
		g.fillRect(0, 0, w, h);
		g.setColor(shape);
		int s = Math.min(w, h) * 3 / 5, x = (w - s) / 2, y = (h - s) / 2;
		switch (Math.floorMod(hash, 3)) {
		case 0 -> g.fillOval(x, y, s, s);
		case 1 -> g.fillRect(x, y, s, s);
		default -> g.fillPolygon(new int[] { w / 2, x + s, w / 2, x }, new int[] { y, h / 2, y + s, h / 2 }, 4);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(img, ext.equals("jpg") ? "jpeg" : ext, out)) {
				throw new IOException("no ImageIO writer for " + ext);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** APK_LENGTH bytes computed from the path (starting with the zip magic "PK\3\4"). */
	static byte[] apkBytes(String path) {
		byte[] b = new byte[APK_LENGTH];
		new Random(path.hashCode()).nextBytes(b);
		b[0] = 'P';
		b[1] = 'K';
		b[2] = 3;
		b[3] = 4;
		return b;
	}

	synchronized List<String> getApkRequests() {
		return new ArrayList<>(apkRequests);
	}

	/** The next ranged APK answer sends its first bytes, then waits until release(). */
	synchronized void holdAfter(int bytes) {
		holdAfter = bytes;
		gate = new CountDownLatch(1);
	}

	synchronized void release() {
		gate.countDown();
	}

	/** The whole file (200), or from "Range: bytes=N-[M]" on (206 with Content-Range; 416 past the end). */
	private void apk(HttpExchange ex, byte[] data) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches()) {
			StubServer.send(ex, 200, "application/vnd.android.package-archive", data);
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
		if (from >= data.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			StubServer.send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		byte[] part = Arrays.copyOfRange(data, (int) from, (int) to + 1);
		int hold;
		CountDownLatch wait;
		synchronized (this) {
			hold = holdAfter;
			wait = gate;
			holdAfter = -1;
		}
		if (hold < 0 || hold >= part.length) {
			StubServer.send(ex, 206, "application/vnd.android.package-archive", part);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(206, part.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(part, 0, hold);
			out.flush();
			wait.await(30, TimeUnit.SECONDS);
			out.write(part, hold, part.length - hold);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
