/*
 * Adds one text payload to BaseResponse's status fields.
 */
package cn.mibetia.gamecenter.response;

public class ContentResponse extends BaseResponse {
	private String content;

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
