/*
 * Downloads the body at one URL on a background thread and passes it, tagged with the caller's
 * uid, to a BytesListener on the UI thread. execute leads to doInBackground, which delegates to
 * fetchBytes; the result then goes through onPostExecute to deliverResult. fetchBytes returns null
 * for an empty URL, for any status other than 200, and for any exception, so the listener cannot
 * tell these failures apart.
 */
package cn.mibetia.gamecenter.image;

import android.os.AsyncTask;

import cn.mibetia.gamecenter.image.ImageListeners.BytesListener;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DownloadTask extends AsyncTask<String, Void, byte[]> {
	private final String TAG = DownloadTask.class.getSimpleName();
	/**
	 * Optional; when null, deliverResult drops the result.
	 */
	private BytesListener listener = null;
	/**
	 * Not used for the request; only echoed back to the listener so it can match the bytes to its
	 * caller.
	 */
	private String uid = null;

	public DownloadTask(final String uid, final BytesListener listener) {
		this.listener = listener;
		this.uid = uid;
	}

	@Override
	protected byte[] doInBackground(String... params) {

		return fetchBytes(params);
	}

	/**
	 * Takes exactly one URL. The length check sits outside the try, so zero or several URLs throw
	 * IllegalArgumentException to the caller instead of yielding null.
	 */
	protected byte[] fetchBytes(String... params) {
		if (null == params || params.length != 1) {
			throw new IllegalArgumentException("Wrong url parameter!");
		}
		byte[] data = null;
		try {
			final String url = params[0];
			if (StringUtil.isEmpty(url)) {
				data = null;
			} else {
				// A new client is built for every call, so no connections or settings are shared
				// between tasks.
				final HttpClient client = new DefaultHttpClient();
				final HttpParams httpParams = client.getParams();

				// Connecting may take 10 s and each read may wait 30 s. Redirects are turned off,
				// so a 3xx reply fails the 200 check below and yields null.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				HttpClientParams.setRedirecting(httpParams, false);

				HttpGet httpGet = new HttpGet(url);
				httpGet.setHeader("Accept", "*/*");
				httpGet.setHeader("Accept-Charset", "UTF-8,*;q=0.5");
				httpGet.setHeader("Accept-Encoding", "gzip,deflate");
				httpGet.setHeader("Accept-Language", "zh-CN");
				httpGet.setHeader("User-Agent", "EwanGameCenterSdk");

				HttpResponse httpResponse = client.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					// gzip 压缩的内容需要解压
					Header contentEncoding = httpEntity.getContentEncoding();
					if (contentEncoding != null) {
						HeaderElement[] codecEncoding = contentEncoding.getElements();
						// Only a gzip element swaps in a decompressing wrapper around the raw
						// entity; any other encoding leaves the entity unchanged.
						for (HeaderElement encoding : codecEncoding) {
							if (encoding.getName().equalsIgnoreCase("gzip")) {
								httpEntity = new GzipDecompressingEntity(httpResponse.getEntity());
								break;
							}
						}
					}
					// Reads the whole body into memory, so large files cost their full size in
					// heap.
					data = EntityUtils.toByteArray(httpEntity);
				}
			}

		} catch (Exception e) {
			// Swallowed after logging; data is assigned only as the last step, so it is still null
			// here.
			e.printStackTrace();
			Logger.info(TAG, e.toString());
		}
		return data;
	}

	@Override
	protected void onPostExecute(byte[] bytes) {
		deliverResult(bytes);
	}

	protected void deliverResult(byte[] bytes) {
		if (this.listener != null) {
			this.listener.onBytesLoaded(uid,bytes);
		}
	}
}
