/*
 * Reads a version-check reply into a VersionResponse. On status 200 it copies the update flag,
 * title, content, download link, tip, banner location and float flag, then calls the callback's
 * onSuccess; otherwise it sends the reply's error code to onError. The reply is URL-decoded before
 * the JSON is read, and a JSON failure is reported as DATA_ERROR.
 */
package com.norbevik;

import android.content.Context;

import com.cw.app.model.VersionResponse;
import com.cw.bsbdqj.network.ResponseListener;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.JsonUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionParser implements ResponseListener {

	protected Context context;
	private ResultCallback callback;

	public VersionParser(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onSuccess(String ret, Object obj) {
		if (!DateUtils.isEmpty(ret)) {
			try {
				ret = URLDecoder.decode(ret, "UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
		try {
			JSONObject jsonObj = new JSONObject(ret);
			int status = jsonObj.getInt("status");
			VersionResponse version = new VersionResponse();
			version.setStatus(status);
			if (200 == status) {
				version.setUpdate(JsonUtils.getInt(jsonObj, "update"));
				version.setTitle(JsonUtils.getString(jsonObj, "title"));
				version.setContent(JsonUtils.getString(jsonObj, "content"));
				version.setDownload(JsonUtils.getString(jsonObj, "download"));
				version.setTip(JsonUtils.getString(jsonObj, "tip"));
				// This key is capitalized, unlike the others; JSON key lookup is case-sensitive,
				// so it must match the server exactly.
				version.setBannerLocation(JsonUtils.getString(jsonObj, "BannerLocation"));
				version.setFloatFlag(JsonUtils.getInt(jsonObj, "floatflag"));

				callback.onSuccess(version);
			} else {
				// An error reply missing the error field throws here and ends in the DATA_ERROR
				// branch.
				version.setError(jsonObj.getInt("error"));
				callback.onError(version.getError(), "");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			callback.onError(ErrorCodes.DATA_ERROR, e1.getMessage());
		}
	}

	@Override
	public void onFailure(int errorCode, Exception e) {
		if (callback != null) {
			callback.onError( errorCode, e.getMessage());
		}
	}
}
