/*
 * Static event hub. Components register RefreshListener callbacks on named channels, and each
 * notify method delivers a RefreshType plus an optional payload. Five channels (photo, favorite,
 * side, broadcast, weibo) hold lists of listeners. Four (primary, secondary, tertiary, quaternary)
 * each hold one listener, which set replaces and clear drops. Every notify starts a new Thread per
 * listener, so callbacks run off the caller's thread, in no set order, and must post to the UI
 * thread before touching views.
 */
package com.cw.bsbdqj.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RefreshManager {

	private static RefreshListener primaryListener = null;

	/**
	 * CopyOnWriteArrayList lets listeners be added or removed while a notify loop is running,
	 * because each loop walks a snapshot taken when it began.
	 */
	private static List<RefreshListener> photoListeners = new CopyOnWriteArrayList<>();

	private static RefreshListener secondaryListener = null;

	private static RefreshListener tertiaryListener = null;

	private static RefreshListener quaternaryListener = null;

	private static List<RefreshListener> favoriteListeners = new CopyOnWriteArrayList<>();

	private static List<RefreshListener> sideListeners = new CopyOnWriteArrayList<>();

	/**
	 * Protected, unlike the other lists, so code in the same package or in subclasses can reach
	 * these two lists directly.
	 */
	protected static List<RefreshListener> broadcastListeners = new CopyOnWriteArrayList<>();

	protected static List<RefreshListener> weiboListeners = new CopyOnWriteArrayList<>();
	
	
	

	/**
	 * Adding the same listener twice keeps two entries, so it is called on two threads per notify.
	 * A single remove drops only one of them.
	 */
	public static void addBroadcastListener(RefreshListener listener) {
		broadcastListeners.add(listener);
	}

	/**
	 * Passing null empties the whole broadcast list; the same rule holds for every remove method
	 * in this class.
	 */
	public static void removeBroadcastListener(RefreshListener listener) {
		if (null == listener) {
			broadcastListeners.clear();
		} else {
			broadcastListeners.remove(listener);
		}
	}

	public static void notifyBroadcast(final RefreshType refreshType,
			final Object obj) {
		if (broadcastListeners != null) {
			// The same obj is handed to every listener, each on its own thread, so a mutable
			// payload is shared across those threads.
			for (final RefreshListener listener : broadcastListeners) {
				new Thread() {
					@Override
					public void run() {
						listener.onRefresh(refreshType, obj);
					}
				}.start();
			}
		}
	}

	public static void removeSideListener(RefreshListener listener) {
		if (null == listener) {
			sideListeners.clear();
		} else {
			sideListeners.remove(listener);
		}
	}

	public static void addSideListener(RefreshListener listener) {
		sideListeners.add(listener);
	}

	public static void notifySide(final RefreshType refreshType,
			final Object obj) {
		if (sideListeners != null) {
			for (final RefreshListener listener : sideListeners) {
				new Thread() {
					@Override
					public void run() {
						listener.onRefresh(refreshType, obj);
					}
				}.start();
			}
		}
	}

	public static void setPrimaryListener(RefreshListener listener) {
		primaryListener = listener;
	}

	public static void clearPrimaryListener() {
		primaryListener = null;
	}

	public static void notifyPrimary(final RefreshType refreshType,
			final Object obj) {
		// Reads the field once into a local, so a clearPrimaryListener call after this point
		// cannot leave the new thread with null.
		final RefreshListener listener = primaryListener;
		if (listener != null) {

			new Thread() {
				@Override
				public void run() {
					listener.onRefresh(refreshType, obj);
				}
			}.start();
		}
	}

	public static void addPhotoListener(RefreshListener listener) {
		photoListeners.add(listener);
	}

	public static void removePhotoListener(RefreshListener listener) {
		if (null == listener) {
			photoListeners.clear();
		} else {
			photoListeners.remove(listener);
		}
	}

	public static void notifyPhoto(final RefreshType refreshType,
			final Object obj) {
		if (photoListeners != null) {
			for (final RefreshListener listener : photoListeners) {
				new Thread() {
					@Override
					public void run() {
						listener.onRefresh(refreshType, obj);
					}
				}.start();
			}
		}
	}

	// 收藏
	public static void addFavoriteListener(RefreshListener listener) {
		favoriteListeners.add(listener);
	}

	public static void removeFavoriteListener(RefreshListener listener) {
		if (null == listener) {
			favoriteListeners.clear();
		} else {
			favoriteListeners.remove(listener);
		}
	}

	public static void notifyFavorite(final RefreshType refreshType,
			final Object obj) {
		// The favorite and weibo notifies test size instead of null; an empty list starts no
		// threads.
		if (favoriteListeners.size() > 0) {
			for (final RefreshListener listener : favoriteListeners) {
				new Thread() {
					@Override
					public void run() {
						listener.onRefresh(refreshType, obj);
					}
				}.start();
			}
		}

	}

	// 微博列表
	public static void addWeiboListener(RefreshListener listener) {
		weiboListeners.add(listener);
	}

	public static void removeWeiboListener(RefreshListener listener) {
		if (null == listener) {
			weiboListeners.clear();
		} else {
			weiboListeners.remove(listener);
		}
	}

	public static void notifyWeibo(final RefreshType refreshType,
			final Object obj) {
		if (weiboListeners.size() > 0) {
			for (final RefreshListener listener : weiboListeners) {
				new Thread() {
					@Override
					public void run() {
						listener.onRefresh(refreshType, obj);
					}
				}.start();
			}
		}

	}

	/**
	 * Replaces any earlier secondary listener; only one is kept.
	 */
	public static void setSecondaryListener(RefreshListener listener) {
		secondaryListener = listener;
	}

	public static void clearSecondaryListener() {
		secondaryListener = null;
	}

	public static void notifySecondary(final RefreshType refreshType,
			final Object obj) {
		if (secondaryListener != null) {

			new Thread() {
				@Override
				public void run() {
					secondaryListener.onRefresh(refreshType, obj);
				}
			}.start();
		}
	}

	public static void setTertiaryListener(RefreshListener listener) {
		tertiaryListener = listener;
	}

	public static void clearTertiaryListener() {
		tertiaryListener = null;
	}

	public static void notifyTertiary(final RefreshType refreshType,
			final Object obj) {
		if (tertiaryListener != null) {

			new Thread() {
				@Override
				public void run() {
					tertiaryListener.onRefresh(refreshType, obj);
				}
			}.start();
		}
	}

	public static void setQuaternaryListener(RefreshListener listener) {
		quaternaryListener = listener;
	}

	public static void clearQuaternaryListener() {
		quaternaryListener = null;
	}

	public static void notifyQuaternary(final RefreshType refreshType,
			final Object obj) {
		if (quaternaryListener != null) {

			new Thread() {
				@Override
				public void run() {
					quaternaryListener.onRefresh(refreshType, obj);
				}
			}.start();
		}
	}

	/**
	 * Invoked on a worker thread created for that single notification. What object holds depends
	 * on the sender.
	 */
	public interface RefreshListener {
		void onRefresh(RefreshType refreshType, Object object);
	}

	/**
	 * Passed unchanged from a notify call to onRefresh; this class never inspects it.
	 */
	public enum RefreshType {
		PHOTOLIB_FAV_REFRESH,
		PHOTOLIB_LOVELY_REFRESH,
		PHOTOLIB_SEX_REFRESH,
		NEWS_REFRESH,
		HOT_REFRESH,
		FAV_REFRESH, WEIBO_REFRESH,
		/** 收藏 */
		FAVORITE_REFRESH,
		/** 刷新头部 */
		HEAD_REFRESH,
		/** 框架刷新 */
		FRAME_REFRESH,
		ROCKET_REFRESH,
		/** 模式变化监听 */
		MODE_CHANGE_LISTENER,
		/** 广告监听 */
		ADS_LISTENER, 
		/**显示隐藏自定义顶部导航栏*/
		CUSTOM_NAV_BAR, Hot_Girl_Page, Sex_Girl_Page;
	}

}
