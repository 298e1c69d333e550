/*
 * Wraps the shared ImageLoader singleton for three jobs: showing a picture decoded to a chosen
 * size, finding an already decoded bitmap in the memory cache, and summing the disk cache. All
 * three go through ImageLoader.getInstance(), which must be configured first.
 */
package com.cw.app.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.mibetia.gamecenter.util.FileUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * Universal Image Loader 的几个补充用法：按指定大小显示、取内存缓存里的图片、磁盘缓存大小
 */
public class ImageLoaderUtil {

	/**
	 * 异步加载 uri 显示到 imageView，按 size（{宽, 高}，像素）解码；size 为 null 或宽高为0时按控件大小
	 */
	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener, ImageLoadingProgressListener progressListener, int[] size) {
		ImageSize targetSize = null;
		// A size with a missing or non-positive side is ignored, so {0, 0} from
		// StorageUtil.computeImageSize falls back to the view's own size.
		if (size != null && size.length >= 2 && size[0] > 0 && size[1] > 0) {
			targetSize = new ImageSize(size[0], size[1]);
		}
		ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), options, targetSize,
				listener, progressListener);
	}

	/**
	 * 内存缓存里 uri 对应的图片，没有时为 null
	 */
	public static Bitmap getMemoryCachedBitmap(String uri) {
		List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
				ImageLoader.getInstance().getMemoryCache());
		// The memory cache can hold the same uri at several sizes; the first match is returned,
		// whatever its size.
		return bitmaps.isEmpty() ? null : bitmaps.get(0);
	}

	/**
	 * 磁盘缓存目录里文件的总大小，格式如 "1.25M"
	 */
	public static String getDiskCacheSize() {
		long size = 0;
		File[] files = ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				// Only files directly in the cache folder are counted; subfolders are skipped.
				if (file.isFile()) {
					size += file.length();
				}
			}
		}
		return FileUtils.formatSize(size);
	}
}
