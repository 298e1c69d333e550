/*
 * Static helpers around PackageManager and ActivityManager: checking whether a package is present,
 * starting an install or a launch through intents, testing what is in the foreground, and reading
 * metadata from an APK file or the path of an installed package. The methods share no state, and
 * each uses its Context only to reach system services. PackageArchiveInfo bundles the values
 * getArchiveInfo reads from an archive.
 */
package cn.mibetia.gamecenter.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.util.List;

public final class AppUtils {

	public static class PackageArchiveInfo {
		public String path;
		public String packageName;
		public String appName;
		public String appVersion;
		public Drawable appIcon;

		public PackageArchiveInfo(String path, String packageName,
				String appName, String appVersion, Drawable appIcon) {
			super();
			this.path = path;
			this.packageName = packageName;
			this.appName = appName;
			this.appVersion = appVersion;
			this.appIcon = appIcon;
		}

	}

	/**
	 * A null or empty name returns false without asking PackageManager; absence is detected
	 * through NameNotFoundException.
	 */
	public static boolean isAppInstalled(final Context context,
			final String pkgName) {
		boolean isApkInstalled = false;

		if (!StringUtil.isEmpty(pkgName)) {
			try {
				context.getPackageManager().getPackageInfo(pkgName, 0);
				Logger.info("isApkInstalled", pkgName + " found!");
				isApkInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return isApkInstalled;
	}

	/**
	 * NEW_TASK lets this start from a non-Activity context; a VIEW intent with the APK MIME type
	 * hands the file to the system package installer.
	 */
	public static void installApk(Context context, String filePath) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.putExtra("ewan_install_tag", "123456");
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static void launchApp(Context context, String packageName) {
		// getLaunchIntentForPackage returns null for a package with no launchable activity, so
		// callers must pass an installed, launchable package or setFlags will throw.
		Intent i = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Unlike isAppInstalled, this asks with GET_UNINSTALLED_PACKAGES, which also counts packages
	 * that were uninstalled but kept their data.
	 */
	public static boolean hasPackage(Context context, String pag) {
		boolean isExist = false;
		if (pag != null && !"".equals(pag)) {
			try {
				context.getPackageManager().getApplicationInfo(pag,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				isExist = true;
			} catch (NameNotFoundException e) {
			}
		}
		return isExist;
	}

	/**
	 * Looks only at the most recent task and compares the package of its top activity; packageName
	 * must be non-null because equals is called on it.
	 */
	public static boolean isAppForeground(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// 得到栈顶任务
		List<RunningTaskInfo> tasksInfo = am.getRunningTasks(1);

		if (tasksInfo.size() > 0) {
			System.err.println("tasksInfo=" + tasksInfo.get(0).topActivity.getPackageName());
			System.err.println("packageName=" + packageName);
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
				return true;// pkg是前台
			}
		}
		return false;
	}

	/**
	 * A finishing activity never counts as on top. Otherwise, the package must match and the
	 * simple class names are compared: a top activity "com.a.ui.MainActivity" is cut after its
	 * last dot to "MainActivity".
	 */
	public static boolean isTopActivity(Activity activity) {
		if (activity.isFinishing()) {
			return false;
		} else {
			String packageName = activity.getPackageName();
			ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

			// 得到栈顶任务
			List<RunningTaskInfo> tasksInfo = am.getRunningTasks(1);

			if (tasksInfo.size() > 0) {
				if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
					String current = activity.getClass().getSimpleName();
					Logger.info("isTopActivity", "current = " + current);

					String topAct = tasksInfo.get(0).topActivity.getClassName();
					String top = topAct.substring(topAct.lastIndexOf(".") + 1);
					Logger.info("isTopActivity", "top = " + top);
					return current.equals(top);// Activity是否前台
				}
			}
			return false;
		}
	}

	/**
	 * 获取安装包的信息
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static PackageArchiveInfo getArchiveInfo(Context context, String path) {
		// Stays null when PackageManager cannot parse the file at path.
		PackageArchiveInfo info = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES);
		if (pi != null) {
			ApplicationInfo appInfo = pi.applicationInfo;

			// Pointing both source paths at the archive lets getApplicationLabel and loadIcon read
			// the label and icon from the uninstalled APK's own resources.
			appInfo.sourceDir = path;
			appInfo.publicSourceDir = path;
			String packageName = appInfo.packageName; // 得到安装包名称
			String appName = pm.getApplicationLabel(appInfo).toString();// 得到应用名
			String appVersion = pi.versionName; // 得到版本信息

			Drawable appIcon = appInfo.loadIcon(pm);
			info = new PackageArchiveInfo(path, packageName, appName,
					appVersion, appIcon);

		}
		return info;
	}

	/**
	 * 通过包名获取已安装应用的路径
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static String getInstalledSourceDir(Context context,
			String packageName) {
		// Every installed package is scanned in order; a match returns its source directory, and
		// no match returns null, not this empty string. packageName must be non-null.
		String sourceDir = "";
		PackageInfo p;
		List<PackageInfo> pack = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < pack.size(); i++) {
			p = pack.get(i);
			sourceDir = p.applicationInfo.sourceDir;
			if (packageName.equals(p.packageName)) {
				return sourceDir;
			}
		}
		return null;
	}

}
