/*
 * Loads the image at a URL as a Drawable or Bitmap, first from a file cached on disk under a path
 * derived from the URL and otherwise through a DownloadTask. A downloaded image is decoded, saved
 * to that same path, then handed to the listener, so later requests for the URL take the disk
 * branch. loadBitmap reuses loadDrawable for its download path. The disk branch calls the listener
 * synchronously on the caller's thread; the download branch calls it later from the task's
 * onPostExecute.
 */
package cn.mibetia.gamecenter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.mibetia.gamecenter.api.StoragePaths;
import cn.mibetia.gamecenter.image.ImageListeners.BitmapListener;
import cn.mibetia.gamecenter.image.ImageListeners.BytesListener;
import cn.mibetia.gamecenter.image.ImageListeners.DrawableListener;
import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.File;

public class ResourceLoader {

	public static void loadDrawable(final Context context, final String uid, final String url, final DrawableListener listener) {
		if (null == context) {
			throw new IllegalArgumentException("Context can not be null!");
		}
		if (null == url) {
			throw new IllegalArgumentException("url can not be null!");
		}
		if (listener == null) {
			throw new IllegalArgumentException("ResourceAsync.DrawableListener can not be null");
		}

		// Computed with the same arguments as the save in the download callback, so reads and
		// writes hit the same file.
		final String cache = StoragePaths.getImagePath(context, SdkSettings.IMAGE_DIR, url);
		final File localCache = new File(cache);
		if (localCache.exists()) {// 本地存在该图片
			Bitmap bm;
			try {
				bm = ResourceUtil.readBitmap(cache);
				final Drawable drawable = DensityUtil.bitmapToDrawable(bm);
				listener.onDrawableLoaded(uid,url, drawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			final DownloadTask asyncTask = new DownloadTask(uid,new BytesListener() {

				@Override
				public void onBytesLoaded(String uid, byte[] bytes) {

					// A failed download (null bytes) or bytes that cannot be decoded call no
					// listener and cache nothing.
					if (bytes != null) {
						final Drawable drawable = bytesToDrawable(bytes);
						if (null != drawable) {
							// The cast relies on Drawable.createFromStream returning a
							// BitmapDrawable for decoded image bytes.
							final Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
							DensityUtil.saveBitmap(StoragePaths.getImagePath(context, SdkSettings.IMAGE_DIR, url), bm);
							if (null != listener) {
								listener.onDrawableLoaded(uid,url, drawable);
							}
						}
					}
				}
			});
			asyncTask.execute(url);
		}
	}

	public static void loadBitmap(final Context context, final String uid, final String url, final BitmapListener listener) {
		if (null == context) {
			throw new IllegalArgumentException("Context can not be null!");
		}
		if (null == url) {
			throw new IllegalArgumentException("url can not be null!");
		}
		if (listener == null) {
			throw new IllegalArgumentException("ResourceAsync.DrawableListener can not be null");
		}
		final String cache = StoragePaths.getImagePath(context, SdkSettings.IMAGE_DIR, url);
		final File localCache = new File(cache);
		if (localCache.exists()) {// 本地存在该图片
			Bitmap bm;
			try {
				bm = ResourceUtil.readBitmap(cache);
				listener.onBitmapLoaded(uid, url, bm);
			} catch (Exception e) {

				e.printStackTrace();
			}
		} else {
			// Only the download path goes through loadDrawable; the resulting drawable is
			// unwrapped with the same cast used when it was cached.
			loadDrawable(context, uid, url, new DrawableListener() {

				@Override
				public void onDrawableLoaded(String uid,String url, Drawable drawable) {
					final Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
					listener.onBitmapLoaded(uid, url, bm);
				}

			});
		}
	}

	public static Drawable bytesToDrawable(byte[] bytes) {
		if (null == bytes) {
			throw new IllegalArgumentException("bytes can not be null.");
		}
		// The source name is empty because it is only a label for the stream and the bytes are
		// already in memory.
		final Drawable drawable = Drawable.createFromStream(new ByteArrayInputStream(bytes), "");
		return drawable;
	}
}
