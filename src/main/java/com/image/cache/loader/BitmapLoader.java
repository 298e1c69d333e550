/*
 * Fronts the global ImageLoader, which must be initialised before use: loadBitmap fetches
 * synchronously with memory and disk caching on, and DiskCache reads that loader's disk cache for
 * a URL's file.
 */
package com.image.cache.loader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 同步取图：建立在应用已初始化的 Universal Image Loader 上，下载的图片同时存入其磁盘缓存
 */
public class BitmapLoader {

	private static BitmapLoader instance;

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	private final DiskCache diskCache = new DiskCache();

	/**
	 * Created on the first call; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized BitmapLoader getInstance() {
		if (instance == null) {
			instance = new BitmapLoader();
		}
		return instance;
	}

	/**
	 * 同步加载图片（先查缓存，否则下载），失败时为 null；会阻塞调用线程
	 */
	public Bitmap loadBitmap(String url) {
		return ImageLoader.getInstance().loadImageSync(url, options);
	}

	public DiskCache getDiskCache() {
		return diskCache;
	}

	/**
	 * 图片的磁盘缓存
	 */
	public static class DiskCache {

		/**
		 * url 对应的缓存文件（文件可能还不存在）
		 */
		public File getFile(String url) {
			return ImageLoader.getInstance().getDiskCache().get(url);
		}
	}
}
