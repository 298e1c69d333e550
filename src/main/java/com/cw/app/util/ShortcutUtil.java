/*
 * Checks for and requests a home-screen shortcut to an Activity. hasShortcut matches by the app's
 * label, so it only finds a shortcut whose title equals that label. addShortcut only sends the
 * request broadcast and reports nothing about the outcome.
 */
package com.cw.app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

/**
 * 桌面快捷方式工具
 */
public class ShortcutUtil {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * 桌面上是否已有以本应用名称为标题的快捷方式（查询桌面的 favorites 表；查不到时为 false）
	 */
	public static boolean hasShortcut(Context context) {
		// Launchers before API level 8 use the older settings authority; from level 8 on, the
		// launcher2 authority is queried.
		String authority = Build.VERSION.SDK_INT < 8 ? "com.android.launcher.settings"
				: "com.android.launcher2.settings";
		Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
		String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "title" }, "title=?",
					new String[] { title }, null);
			return cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 请求桌面添加快捷方式，点击后以启动器方式打开 cls
	 *
	 * @param name 快捷方式标题
	 * @param iconRes 图标资源
	 * @param cls 要打开的 Activity
	 */
	public static void addShortcut(Context context, String name, int iconRes, Class<?> cls) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Pointing the MAIN/LAUNCHER intent at cls makes the shortcut open that Activity the way a
		// launcher icon would.
		launchIntent.setClass(context, cls);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra("duplicate", false); // 不重复创建
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconRes));
		context.sendBroadcast(shortcut);
	}
}
