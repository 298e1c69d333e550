/*
 * Shared base for every server reply model here, holding the integer status and error codes that
 * each reply carries.
 */
package com.cw.bsbdqj.model;

public class BaseResponse {
	private int status;
	private int error;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

}
