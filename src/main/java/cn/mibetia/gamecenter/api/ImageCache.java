package cn.mibetia.gamecenter.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import cn.mibetia.gamecenter.image.ImageListeners;
import cn.mibetia.gamecenter.image.ResourceLoader;

/**
 * 内存缓存
 *
 */
public class ImageCache {

    /**
     * The singleton instance.
     */
    private static ImageCache instance = null;

    /**
     * private memory cache.
     */
    private LruCache<String, Bitmap> memoryCache = null;

    /**
     * Constructor, inner used.
     */
    private ImageCache() {
        // 获取应用最大的可用内存
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Capacity is one eighth of maxMemory(); a 256 MB heap gives 33554432.
        int cacheSize = (int) (maxMemory / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * Gets the singleton instance for this object.
     * @return The singleton instance.
     */
    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Puts the Bitmap into memory cache.
     * @param url the URL for the Bitmap.
     * @param bitmap  the bitmap.
     */
    private void putBitmap(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
    }

    /**
     *  加载图片，先从内存检索，若有立即返回，否则交给加载器加载并缓存
     * @param context   上下文
     * @param uid url 地址所对应的 uid
     * @param url url地址, 作内存检索key
     * @param listener 监听事件
     */
    public void loadImage(Context context, String uid, String url, final OnImageLoadListener listener) {
        // The cache is keyed by url only; uid is just passed through to the listener.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            if (listener != null) {
                // On a hit the listener runs immediately on the calling thread.
                listener.onImageLoaded(uid, url, bitmap);
            }
        } else {
            ResourceLoader.loadBitmap(context, uid, url, new ImageListeners.BitmapListener() {
                @Override
                public void onBitmapLoaded(String uid, String url, Bitmap bitmap) {
                    if (listener != null) {
                        listener.onImageLoaded(uid, url, bitmap);
                    }
                    // The listener is told before the bitmap is cached. LruCache.put throws on a
                    // null value, so the loader must not deliver null.
                    putBitmap(url, bitmap);
                }
            });
        }
    }

    /**
     * The bitmap load listener.
     *
     */
    public static interface OnImageLoadListener {
        void onImageLoaded (String uid, String url, Bitmap bitmap);
    }
}
