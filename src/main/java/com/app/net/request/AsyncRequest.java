/*
 * Runs a request on a new background thread and passes the response body or API error to the
 * listener on that same thread. The params must be non-null, because their "pic" value is read.
 */
package com.app.net.request;

import com.app.sdk.core.ApiException;
import com.c.params.QueryParams;

public class AsyncRequest {
    public static void fetchAsync(final String url, final QueryParams params,
            final String httpMethod, final ResponseListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String resp = RequestClient.execute(url, httpMethod, params,
                            params.getValue("pic"));
                    listener.onSuccess(resp);
                } catch (ApiException e) {
                    listener.onApiError(e);
                }
            }
        }.start();
    }
}
