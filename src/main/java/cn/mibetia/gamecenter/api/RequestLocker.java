/*
 * Per-uid request locks stored in a concurrent map, each cleared automatically by a delayed
 * message on the main looper. tryLockUid checks the lock and takes it if free; releaseUid clears
 * it before the timer runs out.
 */
package cn.mibetia.gamecenter.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mibetia.gamecenter.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestLocker {
    private static final String TAG = RequestLocker.class.getSimpleName();
    public static final int STATE_LOCKED = 1;
    private static final int STATE_UNLOCKED = 0;

    /**
     * A uid that is missing from the map counts as unlocked.
     */
    private static Map<String, Integer> lockStates = new ConcurrentHashMap<String, Integer>();

    private static final int LOCK_SECONDS = 30;

    private static Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The timed message unlocks the uid only if it is still locked; returning false lets
            // the Handler continue its normal handling.
            String uid = msg.obj.toString();
            int state = getState(uid);
            if (state == STATE_LOCKED) {
                setState(uid, STATE_UNLOCKED);
            }
            return false;
        }
    });

    private static int getState(String uid) {
        Integer ret = lockStates.get(uid);
        return ret == null ? STATE_UNLOCKED : ret;
    }

    private static void setState(String uid, int state) {
        lockStates.put(uid, state);
    }
    private static void scheduleUnlock(String uid, int time) {
        Message msg = new Message();
        msg.obj = uid;
        // The time is given in seconds, so it is multiplied by 1000 for the delay in milliseconds.
        handler.sendMessageDelayed(msg, time * 1000);
    }

    private static void lockAndSchedule(String uid, int time) {
        setState(uid, STATE_LOCKED);
        scheduleUnlock(uid, time);
    }

    public static void lockUid(int uid, int time) {
        lockAndSchedule(String.valueOf(uid), time);
    }

    public static void unlock(String uid) {
        setState(uid, STATE_UNLOCKED);
    }

    public static void unlockUid(int uid) {
        unlock(String.valueOf(uid));
    }

    public static boolean isLocked(String uid) {
        return getState(uid) == STATE_LOCKED;
    }
    public static boolean isUidLocked(int uid) {
        return isLocked(String.valueOf(uid));
    }

    /*
     * 业务逻辑 try一下，就看有木有加锁
     */
    public  static boolean tryLockUid(int uid) {
        // The return value is true when the caller got the lock and false when the uid was already
        // locked.
        boolean isLock  = true;
        boolean lockFlag = RequestLocker.isUidLocked(uid);
        if (lockFlag) {
            Logger.info(TAG, "=================>当前请求已锁定---uid = "+ uid);
            isLock = false;
        } else {
            // The lock is taken for 30 seconds, after which the handler clears it even if
            // releaseUid is never called.
            RequestLocker.lockUid(uid, 30);
        }

        return isLock;
    }

    /*
     * 业务逻辑,释放uid锁定
     */
    public static void releaseUid(int uid) {
        RequestLocker.unlockUid(uid);
    }

}
