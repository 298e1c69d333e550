/*
 * Holds the description of a single game from a server reply, alongside the status and error
 * fields inherited from BaseResponse. Every field is a plain property with no validation or
 * conversion.
 */
package cn.mibetia.gamecenter.response;

import java.util.List;

public class AppInfoResponse extends BaseResponse {
	private String name;// 游戏名称
	private String url;
	/**
	 * An int, so it cannot hold a value above Integer.MAX_VALUE.
	 */
	private int size;// 游戏文件大小
	private String version;// 版本号
	private String downloadUrl;// 下载地址
	private String label;
	/**
	 * Kept as text, so callers must parse it before comparing or adding counts.
	 */
	private String count;// 下载次数
	/**
	 * Stored and returned by reference, so changes to the passed list show through getTags.
	 */
	private List<String> tags;// 游戏标签
	/**
	 * Unset scores read as 0.0, the same as a real zero rating.
	 */
	private double score;// 游戏评分
	private String packetName;// 游戏包名

	public void setPacketName(String packetName) {
		this.packetName = packetName;
	}

	public String getPacketName() {
		return packetName;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public double getScore() {
		return score;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCount() {
		return count;
	}

}
