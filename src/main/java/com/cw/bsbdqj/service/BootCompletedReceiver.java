/*
 * When a broadcast arrives and PushService is not marked as running, this schedules a repeating
 * alarm that starts PushService. The first start is 15 minutes later, then about every hour.
 */
package com.cw.bsbdqj.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {

    private final long oneMinuteMillis = 60 * 1000; // 一分钟

    private final long oneHourMillis = 60 * oneMinuteMillis; // 1小时

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("---", "BootCompletedReceiver" + PushService.isRunning);
        // isRunning is a static flag that PushService sets in onCreate and clears in onDestroy, so
        // it only reflects this process.
        if (PushService.isRunning) {
            // 如果服务已经启动了，就不用再启动了
            return;
        }
        Log.i("---", "BootCompletedReceiver" + "111111");
        AlarmManager mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 第一个参数表示AlarmManager的启动模式
        // 第二个参数表示alarm任务的首次响应时间，和系统时间同一基准的时间戳
        // 第三个参数表示重复间隔，第四个参数表示alarm任务唤醒时触发的PendingIntent
        // 增加一个定时器，15分钟后开始，每隔1小时再自动唤醒一次PushService
        mAlarmMgr.setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + 15 * oneMinuteMillis, 60 * oneMinuteMillis,
                PendingIntent.getService(context, 0, new Intent(context, PushService.class),
                        PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
