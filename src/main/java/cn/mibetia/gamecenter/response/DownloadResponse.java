/*
 * Holds the id carried by a download-count reply, alongside the fields inherited from
 * BaseResponse.
 */
package cn.mibetia.gamecenter.response;

/**
 * 下载统计结果(110004)，带回服务器分配的 downid
 */
public class DownloadResponse extends BaseResponse {
	private int id;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
