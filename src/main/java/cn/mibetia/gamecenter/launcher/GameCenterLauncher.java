/*
 * Static entry points that let a host app open the game center screen, launch a single game, and
 * fetch readiness state, a game list or an image. Most methods first call SdkSettings.init with
 * the given context and appid. They then either build an Intent for GameCenterActivity or chain
 * GameApi requests, always with fetchInit first and the second fetch started only from its success
 * callback. Results reach the caller through this package's listener interfaces, and failures
 * arrive as a null argument rather than an exception. openGameItem and loadImage skip the init
 * call.
 */
package cn.mibetia.gamecenter.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.mibetia.gamecenter.activity.GameCenterActivity;
import cn.mibetia.gamecenter.api.ExitDialogHelper;
import cn.mibetia.gamecenter.api.GameApi;
import cn.mibetia.gamecenter.api.GameJumper;
import cn.mibetia.gamecenter.api.ImageCache;
import cn.mibetia.gamecenter.callback.ResponseCallback;
import cn.mibetia.gamecenter.response.BaseResponse;
import cn.mibetia.gamecenter.response.WeiboResponse;
import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.ui.AdBannerFlipper;

public class GameCenterLauncher {
	private static final String TAG = GameCenterLauncher.class.getSimpleName();

	/**
	 * 打开游戏中心界面
	 * 
	 * @param context
	 * @param appid
	 *            开发者游戏的appid
	 */
	public static void startGameCenter(Context context, String appid) {
		SdkSettings.init(context, appid);
		Intent intent = new Intent(context, GameCenterActivity.class);
		// setFlags replaces any existing flags before CLEAR_TOP is added. NEW_TASK is what lets
		// startActivity work from a non-Activity context such as an Application.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This plain launch always shows the back button and always asks the screen to close on
		// error.
		intent.putExtra("GameCenterActivity_isShowBackBtn_Tag",
				true);
		intent.putExtra(
				"is_close_activity_when_error",
				true);
		context.startActivity(intent);
	}

	/**
	 * 打开游戏中心界面，增加EntryPosition参数<br>
	 * 不需要可以传null进入entryPosition参数， 如果仅仅需要上报入口日志，传入任意值即可<br>
	 * 
	 * @param context
	 * @param appid
	 * @param entryPosition
	 */
	public static void startGameCenterWithEntry(Context context, String appid,
			String entryPosition, boolean isShowBackBtn,
			boolean isCloseActivityWhenError) {
		SdkSettings.init(context, appid);
		Intent intent = new Intent(context, GameCenterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("GameCenterActivity_isShowBackBtn_Tag",
				isShowBackBtn);
		intent.putExtra(
				"is_close_activity_when_error",
				isCloseActivityWhenError);
		// A null entryPosition sets neither reporting extra. Any non-null value, such as
		// EntryPositions.TAB, turns reporting on and is sent as the position.
		if (entryPosition != null) {
			intent.putExtra(
					"is_need_report_entry_position",
					true);
			intent.putExtra(
					"entry_position",
					entryPosition);
		}

		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param appid
	 * @param entryPosition
	 */
	public static Intent buildGameCenterIntent(Context context, String appid,
			String entryPosition, boolean isShowBackBtn,
			boolean isCloseActivityWhenError) {
		// This builds the same Intent as startGameCenterWithEntry but returns it unstarted, so the
		// caller decides when to launch. Init still runs now.
		SdkSettings.init(context, appid);
		Intent intent = new Intent(context, GameCenterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("GameCenterActivity_isShowBackBtn_Tag",
				isShowBackBtn);
		intent.putExtra(
				"is_close_activity_when_error",
				isCloseActivityWhenError);
		if (entryPosition != null) {
			intent.putExtra(
					"is_need_report_entry_position",
					true);
			intent.putExtra(
					"entry_position",
					entryPosition);
		}
		return intent;
	}

	/**
	 * 启动指定游戏<br>
	 * 
	 * @param context
	 * @param gameInfo
	 */
	public static void openGameItem(Context context, GameInfo gameInfo) {
		// No init here: the call passes whatever SdkSettings.appId currently holds, with null as
		// the third argument.
		GameJumper.jump(context, SdkSettings.appId, null, gameInfo);
	}

	/**
	 * 检查游戏中心是否就绪，就绪时在主线程回调新建的视图，失败时回调null
	 * 
	 * @param context
	 * @param appid
	 * @param listener
	 */
	public static void checkGameCenterState(final Context context, String appid,
			final ViewClickListener listener) {
		SdkSettings.init(context, appid);

		// The Handler is bound to the main looper, so the AdBannerFlipper view is always built on
		// the UI thread, whatever thread the fetch callbacks run on.
		final Handler hander = new Handler(Looper.getMainLooper(),
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (listener != null) {
							listener.onViewClick(new AdBannerFlipper(context));
						}
						// Returning false lets Handler.handleMessage run next, which does nothing
						// for a plain Handler.
						return false;
					}
				});

		// The banner fetch starts only after init succeeds. An error at either step calls the
		// listener with null.
		GameApi.fetchInit(context, new ResponseCallback() {

			@Override
			public void onSuccess(BaseResponse resp) {
				// Fetch Banner after init success as prepared
				GameApi.fetchBanner(context, new ResponseCallback() {

					@Override
					public void onSuccess(BaseResponse resp2) {
						// Only this success path moves to the main thread. The error paths call
						// the listener directly on the callback's own thread.
						hander.sendEmptyMessage(0);
					}

					@Override
					public void onError(int code, String message) {
						if (listener != null) {
							listener.onViewClick(null);
						}
					}
				});
			}

			@Override
			public void onError(int errorCode, String message) {
				if (listener != null) {
					listener.onViewClick(null);
				}
			}
		});

	}

	public static void showTitleWithRightButton(Context context, String appid,
			String title, View.OnClickListener listener) {
		SdkSettings.init(context, appid);
		// The dialog is shown straight after init, with no fetch.
		ExitDialogHelper.showExitDialog(context, title, listener);
	}

	/**
	 * 刷新游戏中心
	 * 
	 * @param context
	 * @param appid
	 */
	public static void refreshGameCenter(final Context context, String appid) {
		SdkSettings.init(context, appid);
		// Init runs first, then the exit fetch. Both outcomes are ignored, so the caller gets no
		// signal of success or failure.
		GameApi.fetchInit(context, new ResponseCallback() {
			@Override
			public void onSuccess(BaseResponse resp) {
				GameApi.fetchExit(context, new ResponseCallback() {

					@Override
					public void onSuccess(BaseResponse resp2) {
					}

					@Override
					public void onError(int code, String message) {
					}
				});
			}

			@Override
			public void onError(int errorCode, String message) {
			}
		});
	}

	/**
	 * 加载游戏列表<br>
	 * 
	 * @param context
	 * @param appid
	 * @param listener
	 */
	public static void loadGameList(final Context context, String appid,
			final GameListListener listener) {
		SdkSettings.init(context, appid);
		GameApi.fetchInit(context, new ResponseCallback() {
			@Override
			public void onSuccess(BaseResponse resp) {
				GameApi.fetchWeibo(context, new ResponseCallback() {
					@Override
					public void onSuccess(BaseResponse resp2) {
						// A success response that is not a WeiboResponse is reported as a null
						// list, the same as an error, so listeners must treat null as failure.
						if (resp2 instanceof WeiboResponse) {
							if (listener != null) {
								WeiboResponse res = (WeiboResponse) resp2;
								listener.onGameListLoaded(res.getList());
							}
						} else if (listener != null)
							listener.onGameListLoaded(null);
					}

					@Override
					public void onError(int code, String message) {
						if (listener != null) {
							listener.onGameListLoaded(null);
						}
					}
				});
			}

			@Override
			public void onError(int errorCode, String message) {
				if (listener != null) {
					listener.onGameListLoaded(null);
				}
			}
		});
	}

	/**
	 * 加载Bitmap
	 * 
	 * @param context
	 * @param url
	 * @param listener
	 */
	public static void loadImage(final Context context, final String url, final BitmapListener listener) {
		// The url is passed as both the uid and the url argument. The listener's uid and url are
		// dropped, and only the Bitmap is forwarded.
		ImageCache.getInstance().loadImage(context, url, url,
				new ImageCache.OnImageLoadListener() {
					@Override
					public void onImageLoaded(String uid, String _url, Bitmap _bitmap) {
						if (listener != null) {
							listener.onBitmapLoaded(_bitmap);
						}
					}
				});
	}

	/**
	 * Callback for loadImage that receives the Bitmap delivered by ImageCache.
	 */
	public interface BitmapListener {
		public void onBitmapLoaded(Bitmap bitmap);
	}
}
