/*
 * Keeps one static, process-wide list of activities, so base activities can add and remove
 * themselves, check whether any remain, and finish all of them at once.
 */
package cn.mibetia.gamecenter.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类负责对Activity操作。
 */
public class ActivityStack {
	private static List<Activity> activities = new ArrayList<Activity>();

	/** 将当前Activity加入栈中 */
	public static void push(Activity activity) {
		activities.add(activity);
	}

	/** 将当前Activity移除栈 */
	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/** 是否还有Activity */
	public static boolean isEmpty() {
		return activities == null || activities.size() <= 0;
	}

	/**
	 * 关闭所有尚未关闭的Activity
	 */
	public static void finishAll() {
		for (Activity activity : activities) {
			// Skips child activities and ones already finishing, so each top-level entry gets
			// finish() at most once per call.
			if (!activity.isChild() && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
