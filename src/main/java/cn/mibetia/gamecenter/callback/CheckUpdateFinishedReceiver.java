/*
 * Wraps a runtime broadcast receiver that calls a CheckUpdateFinishedListener whenever a broadcast
 * with ACTION_CHECK_UPDATE_FILTER arrives. The constructor registers the receiver at once, and
 * unregister removes it. Each instance should therefore be unregistered with the same Context
 * before that Context goes away.
 */
package cn.mibetia.gamecenter.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Check-update-finished broadcast.
 */
public class CheckUpdateFinishedReceiver {

    private final String TAG = CheckUpdateFinishedReceiver.class.getSimpleName();

    /**
     * Action string that senders of the check-finished broadcast must use. The filter matches on
     * this value only.
     */
    public static final String ACTION_CHECK_UPDATE_FILTER = "ewan_gamecenter_check_updata_finished_receiver_intent_filter";
    private CheckUpdateFinishedListener listener;
    private CheckUpdateBroadcastReceiver receiver;

    public interface CheckUpdateFinishedListener {
        public void onCheckFinished();
    }

    public CheckUpdateFinishedReceiver(Context context, CheckUpdateFinishedListener listener) {
        this.listener = listener;
        if (receiver == null) {
            receiver = new CheckUpdateBroadcastReceiver();
            // The flag overload of registerReceiver exists from API 33. RECEIVER_NOT_EXPORTED
            // keeps broadcasts from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, new IntentFilter(ACTION_CHECK_UPDATE_FILTER), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter(ACTION_CHECK_UPDATE_FILTER));
            }
        }

    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field makes a repeat unregister a no-op rather than an
            // IllegalArgumentException from Android.
            receiver = null;
        }
    }

    private class CheckUpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra action check repeats what the IntentFilter already guarantees.
            if (intent.getAction().equals(CheckUpdateFinishedReceiver.ACTION_CHECK_UPDATE_FILTER)) {

                // A null listener is tolerated, and the broadcast is then ignored.
                if (listener != null)
                    listener.onCheckFinished();
            }
        }
    }
}
