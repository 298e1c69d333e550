/*
 * Keeps one static list of live activities. BaseActivity and BaseActivityGroup add themselves on
 * create and remove themselves on destroy, and finishAll finishes every listed top-level activity
 * that is not already finishing.
 */
package com.cw.bsbdqj.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity的堆栈管理
 */
public class ActivityStack {

    private static List<Activity> activities = new ArrayList<Activity>();
    
    public static void push(Activity activity) {
        activities.add(activity);
    }
    
    public static void remove(Activity activity) {
    	activities.remove(activity);
    }
    
    /**
     * Child activities inside an ActivityGroup are skipped. The list itself is not changed here;
     * entries leave only through remove in onDestroy.
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isChild() && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
    
}
