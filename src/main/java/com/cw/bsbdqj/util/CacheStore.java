/*
 * Stores one serialized object per key as a file in the app's cache folder, replacing the file on
 * each write. Both methods lock on the single instance, so a read never sees a half-finished
 * write. The three key constants name the lists the app caches.
 */
package com.cw.bsbdqj.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 列表的文件缓存：每个键一个文件（应用缓存目录下），写入时整体覆盖，内容须可序列化
 */
public class CacheStore {

	public static final String newsListKey = "news_list";
	public static final String rocketListKey = "rocket_list";
	public static final String classifyListKey = "classify_list";

	private static CacheStore instance;

	private File cacheDir;

	private CacheStore(Context context) {
		// The application context's cache folder is taken once; contexts passed to later
		// getInstance calls are ignored.
		cacheDir = context.getApplicationContext().getCacheDir();
	}

	public static synchronized CacheStore getInstance(Context context) {
		if (instance == null) {
			instance = new CacheStore(context);
		}
		return instance;
	}

	/**
	 * 写入失败只打印，不抛出
	 */
	public synchronized void writeCache(Object data, String key) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)));
			out.writeObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 没有缓存时返回 null；文件读不出时抛出异常
	 */
	public synchronized Object readCache(String key) throws Exception {
		File file = new File(cacheDir, key);
		// A key never written gives null, while a file that exists but cannot be read throws, so
		// callers can tell the two cases apart.
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
