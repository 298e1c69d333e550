/*
 * Serializable data holder for one game: ids, name, title, package name, platform, type, icon and
 * banner URLs, and a width and height, all read and written through plain getters and setters.
 * Instances reach callers through GameListListener and are handed back through
 * GameCenterLauncher.openGameItem.
 */
package cn.mibetia.gamecenter.launcher;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance travel in an Intent extra or Bundle.
 */
public class GameInfo implements Serializable {

	private int id;
	private String name;
	private String title;
	private String appId;
	private String packageName;
	private int platform;
	private String iconUrl;
	private String bannerUrl;
	private int type;
	private String gameId;
	/**
	 * The explicit 0 matches Java's default. Like the other int fields, downloadId stays 0 until
	 * its setter is called.
	 */
	private int downloadId = 0;
	/**
	 * Width and height are plain ints with no unit or range check, and they are 0 until set.
	 */
	private int width;
	private int height;

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameId() {
		return gameId;
	}
}
