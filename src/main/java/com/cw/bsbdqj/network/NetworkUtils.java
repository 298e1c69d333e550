/*
 * Reads the active network from ConnectivityManager and, when there is none, builds a dialog that
 * opens the system wireless settings. Every check goes through getActiveNetworkInfo, so a missing
 * service counts as no network. The dialog methods return a builder, and the caller must show it.
 */
package com.cw.bsbdqj.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络状态工具
 */
public class NetworkUtils {

    /** getNetworkType 的返回值：没有可用网络 */
    public static final int TYPE_NONE = -1;

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is present but still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 当前网络类型：ConnectivityManager.TYPE_WIFI(1)、TYPE_MOBILE(0) 等，没有可用网络时为 {@link #TYPE_NONE}
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType();
    }

    /**
     * 没有网络时返回提示对话框（尚未显示），有网络时返回 null
     */
    public static AlertDialog.Builder createNetworkDialog(Context context) {
        // A null return means a network is up and nothing should be shown.
        if (isNetworkAvailable(context)) {
            return null;
        }
        return buildDialog(context);
    }

    /**
     * 网络不可用的提示对话框（尚未显示），可以去系统设置打开网络
     */
    public static AlertDialog.Builder createNoNetworkDialog(Activity activity) {
        return buildDialog(activity);
    }

    private static AlertDialog.Builder buildDialog(final Context context) {
        // The click listener keeps the context, so the settings screen opens from the same context
        // the dialog was built with.
        return new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("网络连接不可用，请检查网络设置")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        // Starting an Activity from a context that is not an Activity needs
                        // NEW_TASK, or startActivity throws.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the callers treat that
        // as none.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
