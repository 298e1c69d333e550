/*
 * Stand-in for the app's content and game-centre servers: the content API (POST /api, form
 * fields, dispatch on "protocol" 100001..100012). Lists are paged by cursor over its own generated
 * catalogue; votes, favourites and shares are remembered per devicecode and shown in later lists.
 */
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static stubserver.Json.obj;
import static stubserver.StubServer.error;
import static stubserver.StubServer.intOf;
import static stubserver.StubServer.longOf;

public final class ContentApi {

	public record Feedback(String devicecode, String content, String contact, String time) {
	}

	public record PushReceipt(String devicecode, long msgid, int contenttypeid) {
	}

	static final int PAGE_SIZE = 10;
	static final String APP_SECRET = "YOUR_APP_SECRET";
	private static final int ITEMS_PER_TYPE = 36;
	private static final int PICTURES_PER_TYPE = 47;
	private static final long BASE_TIME = 1714536000000L; // 2024-05-01 12:00 (+08:00)

	/** One list item; image is "" (text only), "jpg" or "gif". */
	private record Item(long id, long publishid, String text, String image, int w, int h, String datetime) {
	}

	private static final class Counts {
		int good, bad, share;
	}

	private final StubServer server;
	private final Map<Integer, List<Item>> catalogues = new HashMap<>(); // newest first
	private final Map<String, Counts> counts = new HashMap<>(); // "w<weiboid>" / "p<picid>"
	private final Map<String, Map<String, Integer>> votes = new HashMap<>(); // devicecode -> key -> 1|2
	private final Map<String, Set<String>> favourites = new HashMap<>();
	private final List<Feedback> feedback = new ArrayList<>();
	private final List<Map<String, Object>> pushes = new ArrayList<>();
	private final Map<String, Long> pushSeen = new HashMap<>(); // devicecode -> last msgid handed out
	private final List<PushReceipt> receipts = new ArrayList<>();
	private long nextAddedId = 1_000_000;
	private int latestVersionCode = 12; // the manifest's versionCode: by default no update is offered
	private String latestVersionName = "1.2";
	private String bannerLocation = "0,0,0,0";
	private int floatFlag;
	private boolean checkVerifier = true;

	ContentApi(StubServer server) {
		this.server = server;
	}

	synchronized Map<String, Object> handle(int protocol, Map<String, String> f) {
		if (checkVerifier && f.containsKey("verifier") && !f.get("verifier").equalsIgnoreCase(verifier(f))) {
			return error(403, 1012);
		}
		String device = f.getOrDefault("devicecode", "");
		return switch (protocol) {
		case 100001 -> list(intOf(f.get("contenttype"), 1), f, device, false);
		case 100010 -> list(intOf(f.get("contenttypeid"), 5), f, device, false);
		case 100009 -> list(intOf(f.get("contenttypeid"), 0), f, device, true);
		case 100002 -> {
			long id = longOf(f.get("weiboid"), -1);
			Counts c = act(device, "w" + id, id, intOf(f.get("actiontype"), 0));
			yield c == null ? error(400, 1000)
					: obj("status", 200, "goodnum", c.good, "badnum", c.bad, "sharenum", c.share);
		}
		case 100003 -> pictures(intOf(f.get("pictype"), 1), intOf(f.get("page"), 0), device);
		case 100004 -> {
			long id = longOf(f.get("picid"), -1);
			Counts c = act(device, "p" + id, id, intOf(f.get("actiontype"), 0));
			yield c == null ? error(400, 1000) : obj("status", 200, "goodnum", c.good, "badnum", c.bad);
		}
		case 100005 -> {
			String text = f.get("content");
			if (text == null || text.length() < 2) {
				yield error(400, 1000);
			}
			feedback.add(new Feedback(device, text, f.getOrDefault("contact", ""), now()));
			yield obj("status", 200);
		}
		case 100006 -> update(intOf(f.get("appversionid"), 0));
		case 100007 -> obj("status", 200);
		case 100011 -> nextPush(device);
		case 100012 -> {
			long msgid = longOf(f.get("msgid"), 0);
			receipts.add(new PushReceipt(device, msgid, intOf(f.get("contenttypeid"), 0)));
			Map<String, Object> reply = obj("status", 200);
			pushes.stream().filter(m -> m.get("msgid").equals(msgid)).findFirst().ifPresent(reply::putAll);
			yield reply;
		}
		default -> error(400, 1000);
		};
	}

	/** MD5 hex of "protocol|appid|devicecode|imei|devicename|devicemanufacturer|timestamp|secret"; a missing field reads "null". */
	static String verifier(Map<String, String> f) {
		String text = f.get("protocol") + "|" + f.get("appid") + "|" + f.get("devicecode") + "|" + f.get("imei") + "|"
				+ f.get("devicename") + "|" + f.get("devicemanufacturer") + "|" + f.get("timestamp") + "|" + APP_SECRET;
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- lists (100001, 100010, 100009) ----

	private Map<String, Object> list(int type, Map<String, String> f, String device, boolean rocket) {
		List<Item> all = catalogue(type);
		int updateflag = intOf(f.get("updateflag"), 1);
		long cursor = longOf(f.get("publishid"), 0);
		List<Item> page = new ArrayList<>();
		if (cursor <= 0 && rocket && updateflag == 0) {
			// a fresh batch through time: picked by device and request time
			Random r = new Random(device.hashCode() * 31L + longOf(f.get("timestamp"), System.nanoTime()));
			List<Item> pool = new ArrayList<>(all);
			while (page.size() < PAGE_SIZE && !pool.isEmpty()) {
				page.add(pool.remove(r.nextInt(pool.size())));
			}
			page.sort(Comparator.comparingLong(Item::publishid).reversed());
		} else if (cursor <= 0 || updateflag == 1) {
			// newest page, or the page older than the cursor
			all.stream().filter(it -> cursor <= 0 || it.publishid < cursor).limit(PAGE_SIZE).forEach(page::add);
		} else {
			// pull-down: the newest items newer than the cursor
			all.stream().filter(it -> it.publishid > cursor).limit(PAGE_SIZE).forEach(page::add);
		}
		List<Object> weibo = new ArrayList<>();
		for (Item it : page) {
			weibo.add(weibo(it, device));
		}
		return obj("status", 200, "pagetotal", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE,
				"appdiscriptionurl", server.getUrl() + "/app.html", "weibo", weibo);
	}

	private Map<String, Object> weibo(Item it, String device) {
		String key = "w" + it.id;
		Counts c = counts(key, it.id);
		Integer vote = votes.getOrDefault(device, Map.of()).get(key);
		boolean img = !it.image.isEmpty();
		return obj("weiboid", it.id, "publishid", it.publishid, "hotrandomnum", it.id * 7919 % 1000,
				"content", it.text,
				"image", img ? image("w" + it.id, it.w * 2, it.h * 2, it.image) : "",
				"smallimagurl", img ? image("w" + it.id + "s", it.w, it.h, it.image) : "",
				"smallimagewidth", img ? it.w : 0, "smallimageheight", img ? it.h : 0,
				"datetime", it.datetime, "goodnum", c.good, "badnum", c.bad,
				"goodflag", vote != null ? 1 : 0, "dotype", vote != null ? vote : 0,
				"favoriteflage", favourites.getOrDefault(device, Set.of()).contains(key) ? 1 : 0,
				"sharecount", c.share);
	}

	private List<Item> catalogue(int type) {
		return catalogues.computeIfAbsent(type, t -> {
			List<Item> items = new ArrayList<>();
			for (int i = ITEMS_PER_TYPE - 1; i >= 0; i--) {
				long id = (t + 1) * 1000L + i;
				String image = t == 2 || i % 3 == 0 ? "jpg" : i % 7 == 3 ? "gif" : "";
				items.add(new Item(id, id * 3, text(t, id), image, 240, 160 + (int) (id % 5) * 40,
						format(BASE_TIME + i * 47 * 60_000L)));
			}
			return items;
		});
	}

	private static String text(int type, long id) {
		String[] tags = { "穿越", "热评", "漫画", "内涵", "段子", "破事" };
		String[] who = { "同事", "老板", "室友", "我妈", "邻居", "同桌", "表哥" };
		String[] what = { "把外卖当成了自己的", "在电梯里唱完了一整首歌", "学做饭把锅烧穿了", "用语音输入写了篇日记",
				"把闹钟设成了下午三点", "给猫办了一场生日会", "坐过了七站才发现" };
		String[] end = { "，笑死我了。", "，全场安静。", "，我也是醉了。", "，大家都惊呆了。", "，还一本正经。" };
		Random r = new Random(id);
		return "【" + tags[Math.floorMod(type, tags.length)] + " #" + id + "】" + who[r.nextInt(who.length)]
				+ what[r.nextInt(what.length)] + end[r.nextInt(end.length)];
	}

	synchronized long addContent(int type, String text) {
		long id = nextAddedId++;
		catalogue(type).add(0, new Item(id, id * 3, text, "", 0, 0, now()));
		return id;
	}

	/** Text of an item, for the share landing page; null when unknown. */
	synchronized String findText(long weiboid) {
		for (List<Item> items : catalogues.values()) {
			for (Item it : items) {
				if (it.id == weiboid) {
					return it.text;
				}
			}
		}
		return null;
	}

	// ---- pictures (100003) and actions (100002, 100004) ----

	private Map<String, Object> pictures(int pictype, int page, String device) {
		int[][] ratios = { { 4, 3 }, { 3, 2 }, { 1, 1 }, { 5, 4 }, { 3, 4 } }; // height : width
		List<Object> pic = new ArrayList<>();
		for (int i = Math.max(page, 0) * PAGE_SIZE; i < Math.min((page + 1) * PAGE_SIZE, PICTURES_PER_TYPE); i++) {
			long id = pictype * 1000L + PICTURES_PER_TYPE - i; // newest first
			int[] r = ratios[(int) (id % ratios.length)];
			String key = "p" + id;
			Counts c = counts(key, id);
			Integer vote = votes.getOrDefault(device, Map.of()).get(key);
			pic.add(obj("id", id, "smallimage", image(key + "s", 240, 240 * r[0] / r[1], "jpg"),
					"bigimage", image(key, 720, 720 * r[0] / r[1], "jpg"),
					"smallimagewidth", 240, "smallimageheight", 240 * r[0] / r[1],
					"bigimagewidth", 720, "bigimageheight", 720 * r[0] / r[1],
					"goodnum", c.good, "badnum", c.bad, "goodflag", vote != null ? 1 : 0,
					"favoriteflage", favourites.getOrDefault(device, Set.of()).contains(key) ? 1 : 0,
					"dotype", vote != null ? vote : 0));
		}
		return obj("status", 200, "pagetotal", (PICTURES_PER_TYPE + PAGE_SIZE - 1) / PAGE_SIZE, "pic", pic);
	}

	/** 1 good, 2 bad (one vote per device and item), 3/4 add/remove favourite, 5 shared; null if unknown. */
	private Counts act(String device, String key, long id, int action) {
		if (id < 0 || action < 1 || action > 5) {
			return null;
		}
		Counts c = counts(key, id);
		if (action <= 2) {
			if (votes.computeIfAbsent(device, d -> new HashMap<>()).putIfAbsent(key, action) == null) {
				if (action == 1) {
					c.good++;
				} else {
					c.bad++;
				}
			}
		} else if (action == 3) {
			favourites.computeIfAbsent(device, d -> new HashSet<>()).add(key);
		} else if (action == 4) {
			favourites.getOrDefault(device, new HashSet<>()).remove(key);
		} else {
			c.share++;
		}
		return c;
	}

	private Counts counts(String key, long id) {
		return counts.computeIfAbsent(key, k -> {
			Counts c = new Counts();
			c.good = (int) (5 + id * 13 % 60);
			c.bad = (int) (id * 7 % 12);
			c.share = (int) (id * 3 % 9);
			return c;
		});
	}

	// ---- update check (100006) ----

	synchronized void setLatestVersion(int versionCode, String versionName) {
		latestVersionCode = versionCode;
		latestVersionName = versionName;
	}

	synchronized void setBannerLocation(String value) {
		bannerLocation = value;
	}

	synchronized void setFloatFlag(int value) {
		floatFlag = value;
	}

	synchronized void setVerifierCheck(boolean check) {
		checkVerifier = check;
	}

	private Map<String, Object> update(int appVersionCode) {
		boolean newer = appVersionCode < latestVersionCode;
		return obj("status", 200, "update", newer ? 1 : 0,
				"title", newer ? "发现新版本 " + latestVersionName : "已是最新版本",
				"content", newer ? "版本 " + latestVersionName + "：修正已知问题，改进浏览体验。" : "",
				"download", server.getUrl() + "/apk/app-" + latestVersionCode + ".apk", "tip", "",
				"BannerLocation", bannerLocation, "floatflag", floatFlag);
	}

	// ---- feedback, push (100005, 100011, 100012) ----

	synchronized List<Feedback> getFeedback() {
		return new ArrayList<>(feedback);
	}

	synchronized List<PushReceipt> getPushReceipts() {
		return new ArrayList<>(receipts);
	}

	synchronized long enqueuePush(String title, String text, int contentTypeId, String imageExt) {
		long msgid = pushes.size() + 1L;
		boolean withImage = !imageExt.isEmpty();
		pushes.add(obj("msgid", msgid, "title", title, "content", text, "contenttypeid", contentTypeId,
				"pushtime", now(), "imageurl", withImage ? image("m" + msgid, 200, 150, imageExt) : "",
				"imagewidth", withImage ? 200 : 0, "imageheight", withImage ? 150 : 0));
		return msgid;
	}

	/** The first queued message this device has not been handed yet, else msgid 0. */
	private Map<String, Object> nextPush(String device) {
		long seen = pushSeen.getOrDefault(device, 0L);
		Map<String, Object> reply = obj("status", 200);
		if (seen < pushes.size()) {
			pushSeen.put(device, seen + 1);
			reply.putAll(pushes.get((int) seen));
		} else {
			reply.putAll(obj("msgid", 0, "title", "", "content", "", "contenttypeid", 0, "pushtime", "",
					"imageurl", "", "imagewidth", 0, "imageheight", 0));
		}
		return reply;
	}

	// ---- helpers ----

	private String image(String name, int w, int h, String ext) {
		return server.getUrl() + "/img/" + name + "_" + w + "x" + h + "." + ext;
	}

	private static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private static String now() {
		return format(System.currentTimeMillis());
	}
}
