/*
 * Parses a page of photos from a server reply into a PhotoListResponse and passes it, or an error
 * code, to the ResultCallback. The reply is URL-decoded and read as JSON. A status of 200 builds
 * one Photo per entry of the pic array, along with the page total, and any other status forwards
 * the reply's error. Parsing failures become DATA_ERROR, and transport failures arrive through
 * onFailure.
 */
package com.norbevik;

import android.content.Context;

import com.cw.app.model.Photo;
import com.cw.app.model.PhotoListResponse;
import com.cw.bsbdqj.network.ResponseListener;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.JsonUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoLibParser implements ResponseListener {

	protected Context context;
	private ResultCallback callback;

	public PhotoLibParser(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onSuccess(String ret, Object obj) {
		if (!DateUtils.isEmpty(ret)) {
			try {
				ret = URLDecoder.decode(ret, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Parsing runs even when the empty check above was false, so an empty reply fails here and
		// is reported as DATA_ERROR.
		try {
			JSONObject jsonObj = new JSONObject(ret);
			int status = jsonObj.getInt("status");
			PhotoListResponse photoLib = new PhotoListResponse();
			photoLib.setStatus(status);
			if (200 == status) {// 通讯成功
				ArrayList<Photo> photos = new ArrayList<Photo>();
				// A reply without pic still succeeds, with an empty photo list.
				if (jsonObj.has("pic")) {
					JSONArray array = jsonObj.getJSONArray("pic");
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject photoOjb = array.getJSONObject(i);
							Photo photo = new Photo();
							photo.setPhotoId(JsonUtils.getLong(photoOjb, "id"));
							photo.setSmallImage(JsonUtils.getString(photoOjb, "smallimage"));
							photo.setBigImage(JsonUtils.getString(photoOjb, "bigimage"));
							photo.setGoodNum(JsonUtils.getInt(photoOjb, "goodnum"));
							photo.setBadNum(JsonUtils.getInt(photoOjb, "badnum"));
							photo.setGoodFlag(JsonUtils.getBoolean(photoOjb, "goodflag"));
							// The key is spelled favoriteflage; it must match the server field
							// exactly.
							photo.setFavoriteFlag(JsonUtils.getBoolean(photoOjb, "favoriteflage"));

							photo.setSmallImageHeight(JsonUtils.getInt(photoOjb, "smallimageheight"));
							photo.setSmallImageWidth(JsonUtils.getInt(photoOjb, "smallimagewidth"));
							photo.setBigImageHeight(JsonUtils.getInt(photoOjb, "bigimageheight"));
							photo.setBigImageWidth(JsonUtils.getInt(photoOjb, "bigimagewidth"));

							photo.setDoType(JsonUtils.getInt(photoOjb, "dotype"));

							photos.add(photo);
						}
					}

				}
				// pagetotal is read only when status is 200; error replies are expected to carry
				// just status and error.
				photoLib.setPageTotal(JsonUtils.getInt(jsonObj, "pagetotal"));
				photoLib.setPhotos(photos);
				callback.onSuccess(photoLib);
			} else {
				// A missing error field throws here and is reported as DATA_ERROR instead.
				photoLib.setError(jsonObj.getInt("error"));
				callback.onError(photoLib.getError(), "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onError(ErrorCodes.DATA_ERROR, e.getMessage());
		}
	}

	@Override
	public void onFailure(int errorCode, Exception e) {
		if (callback != null) {
			callback.onError( errorCode, e.getMessage());
		}
	}
}
