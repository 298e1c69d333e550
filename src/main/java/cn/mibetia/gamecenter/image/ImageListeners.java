/*
 * Callback interfaces for the image loaders; each passes back the caller's uid so a result can be
 * matched to its request, and three of the four also return the URL.
 */
package cn.mibetia.gamecenter.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ImageListeners {

	public interface BytesListener {

		public void onBytesLoaded(String uid, byte[] bytes);
	}

	public interface DrawableListener {

		public void onDrawableLoaded(String uid,String url, Drawable drawable);
	}

	public interface BitmapListener {

		public void onBitmapLoaded(String uid,String url, Bitmap bitmap);
	}

	public interface UrlListener {

		public void onUrlLoaded(String uid,String url);
	}
}
