/*
 * Stand-in for the app's content and game-centre servers: the game-centre API (POST /gamecenter,
 * form fields, dispatch on "protocol" 110001..110011) over its own generated catalogue of games.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Json.obj;
import static stubserver.StubServer.error;
import static stubserver.StubServer.intOf;
import static stubserver.StubServer.longOf;

final class GameCenterApi {

	private static final int GAMES = 24;
	private static final int PAGE_SIZE = 10;
	private static final int FIRST_ID = 101;
	private static final String[][] NAMES = { { "水果消消乐", "休闲" }, { "极速飞车", "竞速" }, { "方块大作战", "益智" },
			{ "疯狂小鸟", "休闲" }, { "斗地主", "棋牌" }, { "跳跳忍者", "动作" }, { "星际射手", "射击" }, { "泡泡龙传奇", "休闲" },
			{ "欢乐麻将", "棋牌" }, { "地铁狂奔", "跑酷" }, { "数独挑战", "益智" }, { "坦克世纪", "射击" } };

	private final StubServer server;
	private final Map<Integer, Integer> downloads = new HashMap<>(); // gameid -> completed downloads
	private final Map<String, String> latestVersions = new HashMap<>(); // package -> version (110005)
	private int nextDownId = 1001; // apart from image ids (1..7), so a report that mixes them up shows
	private boolean adsOffered = true; // false: 110007..110009 answer that there is no ad

	GameCenterApi(StubServer server) {
		this.server = server;
	}

	synchronized Map<String, Object> handle(int protocol, Map<String, String> f) {
		return switch (protocol) {
		case 110001 -> obj("status", 200, "content", ""); // empty key: the app sends later requests unencrypted
		case 110002 -> page(Math.max(intOf(f.get("page"), 1), 1));
		case 110003 -> {
			int id = intOf(f.get("gameid"), -1);
			yield known(id) ? detail(id) : error(404, 1000);
		}
		case 110004 -> {
			int id = intOf(f.get("gameid"), -1);
			if (intOf(f.get("type"), 0) == 1) {
				downloads.merge(id, 1, Integer::sum);
			}
			yield obj("status", 200, "downid", downId(f));
		}
		case 110005 -> updates(f);
		case 110006 -> obj("status", 200);
		case 110007 -> !adsOffered ? error(404, 1000) : ads(new int[] { 103, 107, 111 }, 640, 200, false);
		case 110008 -> !adsOffered ? error(404, 1000) : ads(new int[] { 105, 109, 114 }, 480, 160, true);
		case 110009 -> !adsOffered ? error(404, 1000) : ads(new int[] { 102 }, 600, 400, false);
		case 110010 -> obj("status", 200, "downid", downId(f));
		case 110011 -> {
			List<Object> banner = new ArrayList<>();
			for (int id : new int[] { 101, 104, 108, 112 }) {
				banner.add(obj("gameid", id, "imgurl", image("slide" + id, 720, 300, "jpg"), "imgid", imgId(id),
						"packetid", "p" + id));
			}
			yield obj("status", 200, "banner", banner);
		}
		default -> error(400, 1000);
		};
	}

	synchronized void setAdsOffered(boolean offered) {
		adsOffered = offered;
	}

	synchronized void setLatestVersion(String packageName, String version) {
		latestVersions.put(packageName, version);
	}

	/** Keeps a report's downid, or hands out a new one when it is 0. */
	private int downId(Map<String, String> f) {
		int id = intOf(f.get("downid"), 0);
		return id > 0 ? id : nextDownId++;
	}

	/** Page 1, 2, ... of the catalogue; the page after the last is empty. */
	private Map<String, Object> page(int page) {
		List<Object> game = new ArrayList<>();
		for (int id = FIRST_ID + (page - 1) * PAGE_SIZE; id < FIRST_ID + Math.min(page * PAGE_SIZE, GAMES); id++) {
			game.add(obj("gameid", id, "imgurl", image("card" + id, 390, 210, "jpg"), "imgid", imgId(id),
					"name", name(id), "type", type(id),
					"description", name(id) + "：简单上手，越玩越有趣。", "score", score(id), "packetid", "p" + id));
		}
		return obj("status", 200, "game", game);
	}

	private Map<String, Object> detail(int id) {
		List<Object> imglist = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			imglist.add(obj("imgurl", image("shot" + id + "-" + i, 240, 400, "jpg")));
		}
		return obj("status", 200, "iconurl", image("icon" + id, 96, 96, "png"),
				"downloadurl", server.getUrl() + "/apk/g" + id + ".apk", "version", version(id),
				"details", "<p>" + name(id) + "</p><p>类型：" + type(id) + "。轻松好玩的小游戏。</p>",
				"name", name(id), "size", 5 + id % 20,
				"count", String.valueOf(1000 + id * 37 % 5000 + downloads.getOrDefault(id, 0)),
				"score", score(id), "packetname", packageName(id), "imglist", imglist);
	}

	/** Answers only for package names that were sent and have a newer version here. */
	private Map<String, Object> updates(Map<String, String> f) {
		String[] packages = f.getOrDefault("packagename", "").split(",");
		String[] versions = f.getOrDefault("gameversion", "").split(",");
		List<Object> game = new ArrayList<>();
		for (int i = 0; i < packages.length; i++) {
			String pkg = packages[i].trim();
			String sent = i < versions.length ? versions[i].trim() : "0";
			int id = gameOf(pkg);
			String latest = latestVersions.getOrDefault(pkg, id > 0 ? version(id) : null);
			if (pkg.isEmpty() || latest == null || compare(latest, sent) <= 0) {
				continue;
			}
			game.add(obj("gameid", id > 0 ? id : Math.floorMod(pkg.hashCode(), 9000) + 1000, "packagename", pkg,
					"updateurl", server.getUrl() + "/apk/" + pkg + "-" + latest + ".apk", "updateflag", 1,
					"gameversion", latest, "size", 15.2, "oldsize", 3.1));
		}
		return obj("status", 200, "game", game);
	}

	/** Ads for one slot; every record names another game, as the views match images back by gameid. */
	private Map<String, Object> ads(int[] gameIds, int w, int h, boolean withTitle) {
		List<Object> record = new ArrayList<>();
		for (int i = 0; i < gameIds.length; i++) {
			int id = gameIds[i];
			Map<String, Object> ad = obj("adsid", "a" + id + "-" + w, "imageurl", image("ad" + id, w, h, "jpg"),
					"downloadurl", server.getUrl() + "/apk/ad" + id + ".apk", "totype", i % 3 == 0 ? 3 : i % 3,
					"gameid", id, "packetid", "p" + id, "packetname", packageName(id), "mid", id,
					"gamename", name(id), "imgw", w, "imgh", h);
			if (withTitle) {
				ad.put("adstitle", name(id) + "：点击免费下载");
			}
			record.add(ad);
		}
		return obj("status", 200, "record", record);
	}

	private static boolean known(int id) {
		return id >= FIRST_ID && id < FIRST_ID + GAMES;
	}

	private static int gameOf(String pkg) {
		for (int id = FIRST_ID; id < FIRST_ID + GAMES; id++) {
			if (packageName(id).equals(pkg)) {
				return id;
			}
		}
		return 0;
	}

	private static String name(int id) {
		return NAMES[id % NAMES.length][0] + (id - FIRST_ID >= NAMES.length ? "2" : "");
	}

	private static String type(int id) {
		return NAMES[id % NAMES.length][1];
	}

	private static String packageName(int id) {
		return "com.example.cw.game" + id;
	}

	private static String version(int id) {
		return "1." + id % 5;
	}

	private static double score(int id) {
		return 2.5 + id * 7 % 6 / 2.0; // 2.5 .. 5 stars
	}

	private static int imgId(int id) {
		return id % 7 + 1;
	}

	/** Dotted version compare: "1.10" is newer than "1.9". */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = longOf(i < x.length ? x[i] : "0", 0) - longOf(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d > 0 ? 1 : -1;
			}
		}
		return 0;
	}

	private String image(String name, int w, int h, String ext) {
		return server.getUrl() + "/img/" + name + "_" + w + "x" + h + "." + ext;
	}
}
