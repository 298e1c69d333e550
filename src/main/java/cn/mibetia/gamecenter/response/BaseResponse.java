/*
 * Holds the status, error code and error message that every response type here extends; it checks
 * nothing, and unset numbers read as 0 and the message as null.
 */
package cn.mibetia.gamecenter.response;

public class BaseResponse {
	private int status;
	private int errorCode;
	private String errorMsg;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int error) {
		this.errorCode = error;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
