/*
 * Low-level callback for raw response text, or for an error code with its exception.
 */
package com.cw.bsbdqj.network;

public interface ResponseListener {
    void onSuccess(String response, Object state);

    void onFailure(int errorCode, Exception e);
}
