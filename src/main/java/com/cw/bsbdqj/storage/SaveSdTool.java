/*
 * Saves one picture per URL into a folder under the camera directory on external storage, then
 * asks the media scanner to list it. The work runs on a new thread and ends with a Message whose
 * obj is the result text. That Message goes to the callback on the same thread, so a callback that
 * touches views must post to the main thread itself.
 */
package com.cw.bsbdqj.storage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;

import com.cw.resources.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves pictures into the album folder on external storage (the one GifActivity saves into) and
 * has the media scanner index them. Every save answers with a Message whose what is
 * MSG_SAVE_RESULT and whose obj is the text to show.
 */
public class SaveSdTool {

	public static final int MSG_SAVE_RESULT = 1282;

	public interface SaveCallback {
		void onSaveResult(Message message);
	}

	/**
	 * Writes the bitmap, or the url's file from the image cache when there is no bitmap, on a
	 * background thread. The callback runs on that thread.
	 */
	public static void saveImageToAlbum(final Context context, final Bitmap bitmap, final String url,
			final SaveCallback callback) {
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = MSG_SAVE_RESULT;
				msg.obj = save(context, bitmap, url);
				callback.onSaveResult(msg);
			}
		}.start();
	}

	private static String save(Context context, Bitmap bitmap, String url) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"systemcache/" + Constants.sourceName);
		dir.mkdirs();
		// The name comes from the URL's hash code, so saving the same URL again finds the file and
		// stops early; a null url hashes as the text "null".
		File file = new File(dir, String.valueOf(url).hashCode() + ".jpg");
		// An existing file is treated as already saved, and nothing is written again.
		if (file.exists()) {
			return "图片已保存";
		}
		OutputStream out = null;
		InputStream in = null;
		try {
			out = new FileOutputStream(file);
			// A given bitmap takes priority over the cache; otherwise the cached file for url is
			// copied byte for byte, keeping its own format whatever the .jpg name says.
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				in = new FileInputStream(ImageLoader.getInstance().getDiskCache().get(url));
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			}
			// The stream is closed and set to null before scanning, so the scanner sees the
			// complete file and finally does not close it twice.
			out.close();
			out = null;
			scanMediaFile(context, file.getPath());
			return "图片成功保存到相册";
		} catch (Exception e) {
			// The partial file is removed so that a later save does not take it for a finished
			// one.
			file.delete();
			return "图片保存失败";
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** Asks the media scanner to add the file to the gallery. */
	public static void scanMediaFile(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}
}
