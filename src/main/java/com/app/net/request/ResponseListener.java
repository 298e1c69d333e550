/*
 * Callbacks for a response body, a network failure or an API error.
 */
package com.app.net.request;

import com.app.sdk.core.ApiException;

import java.io.IOException;

public interface ResponseListener {
    public void onSuccess(String response);
    public void onNetworkError(IOException e);
    public void onApiError(ApiException e);
}
