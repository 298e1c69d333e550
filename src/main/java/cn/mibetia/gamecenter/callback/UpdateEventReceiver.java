/*
 * Registers a broadcast receiver for app update events when constructed, and forwards each event's
 * code and package name to an UpdateEventListener. Senders broadcast ACTION_UPDATE_FILTER with a
 * code extra and a package name under updateobj_packagename. The receiver stays registered until
 * unregister is called with the registering Context.
 */
package cn.mibetia.gamecenter.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Update action broadcast.
 */
public class UpdateEventReceiver {

    private final String TAG = UpdateEventReceiver.class.getSimpleName();

    /**
     * Action string the update broadcast must carry to reach this receiver.
     */
    public static final String ACTION_UPDATE_FILTER = "ewan_gamecenter_apk_update_receiver_intent_filter";
    private UpdateEventListener listener;
    private UpdateBroadcastReceiver receiver = null;

    public interface UpdateEventListener {
        public void onUpdateResult(int code, String packageName);
    }

    public UpdateEventReceiver(Context context, UpdateEventListener listener) {
        this.listener = listener;

        if (receiver == null) {
            receiver = new UpdateBroadcastReceiver();
            // From API 33 the receiver is marked not exported, so only this app's broadcasts are
            // delivered. Older versions use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_FILTER), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_FILTER));
            }
        }
    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the reference turns a repeated unregister into a no-op instead of an
            // IllegalArgumentException.
            receiver = null;
        }

    }

    private class UpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UpdateEventReceiver.ACTION_UPDATE_FILTER)) {

                // A missing code extra reads as 0. A missing package name arrives as null, so the
                // listener has to handle both.
                int code = intent.getIntExtra("code", 0);
                String packagename = intent.getStringExtra("updateobj_packagename");

                // Called on the main thread of the registering Context, so the listener's work
                // should stay short.
                listener.onUpdateResult(code, packagename);
            }
        }
    }
}
