/*
 * Stand-in for an outside SDK's request error (com.app.sdk.core), which is not in the tree. Only
 * what RequestClient throws and the SDK's request classes catch.
 */
package com.app.sdk.core;

public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
