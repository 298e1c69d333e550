/*
 * Registers a broadcast receiver for download events on construction and forwards each event's
 * result code and DownloadTask to a DownloadEventListener. Senders broadcast
 * ACTION_DOWNLOAD_FILTER with a code extra and a serialized DownloadTask under downloadobj. The
 * receiver stays registered until unregister is called, which must happen before the registering
 * Context is destroyed.
 */
package cn.mibetia.gamecenter.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.mibetia.gamecenter.model.DownloadTask;

/**
 * Download action broadcast.
 */
public class DownloadEventReceiver {

    private final String TAG = DownloadEventReceiver.class.getSimpleName();

    /**
     * Action name shared with whatever broadcasts download progress. Changing it breaks the
     * pairing with the sender.
     */
    public  static final String ACTION_DOWNLOAD_FILTER = "ewan_gamecenter_apk_download_receiver_intent_filter";

    private DownloadEventListener listener;

    /**
     * Non-null exactly while the receiver is registered, and reset by unregister.
     */
    private DownloadBroadcastReceiver receiver = null;

    public interface DownloadEventListener {
        public void onDownloadResult(int code, DownloadTask download);
    }

    public DownloadEventReceiver(Context context, DownloadEventListener listener) {

        this.listener = listener;

        if(receiver == null)
        {
            receiver = new DownloadBroadcastReceiver();
            // On API 33 and later the receiver is registered as not exported, so only this app's
            // own broadcasts reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, new IntentFilter(ACTION_DOWNLOAD_FILTER), Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Earlier, a runtime receiver is exported: only senders holding this app's
                // signature permission (the manifest declares it) get through.
                context.registerReceiver(receiver, new IntentFilter(ACTION_DOWNLOAD_FILTER),
                        context.getPackageName() + ".permission.DOWNLOAD_EVENT", null);
            }
        }

    }

    public void unregister(Context context) {
        if(receiver != null) {
            context.unregisterReceiver(receiver);
            // Nulling the reference means a second unregister call does nothing instead of
            // throwing.
            receiver = null;
        }
    }

    private class DownloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(DownloadEventReceiver.ACTION_DOWNLOAD_FILTER)) {

                // code falls back to 0 when the extra is missing. downloadobj is cast to
                // DownloadTask, so a missing extra yields null and another serializable type
                // throws ClassCastException.
                int code = intent.getIntExtra("code", 0);
                DownloadTask download = (DownloadTask) intent.getSerializableExtra("downloadobj");

                // Runs on the main thread of the registering Context, so the listener should not
                // block.
                listener.onDownloadResult(code, download);
            }
        }
    }
}
