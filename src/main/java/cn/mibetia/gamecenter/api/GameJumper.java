/*
 * Handles a click on an ad item. It first reports the click to the server, then acts on the item's
 * type: 1 starts a download, 2 opens the game center at the given entry position and 3 opens the
 * game details screen.
 */
package cn.mibetia.gamecenter.api;

import android.content.Context;
import android.content.Intent;

import cn.mibetia.gamecenter.activity.GameDetailsActivity;
import cn.mibetia.gamecenter.addownload.DownloadManager;
import cn.mibetia.gamecenter.launcher.GameCenterLauncher;
import cn.mibetia.gamecenter.launcher.GameInfo;
import cn.mibetia.gamecenter.util.Logger;

/**
 * 点击广告时的跳转帮助程序
 * 
 * @see GameApi
 */
public class GameJumper {
    public static final String TAG = GameJumper.class.getSimpleName();

    public static void jump(final Context context, final String appid, String entryPosition, GameInfo item) {
        if (item == null) {
            Logger.info(TAG, "item 为空");
            return;
        }

        // The click is reported with data type 1 before any jump, even when the type turns out to
        // be unknown.
        GameApi.reportClick(context, item, 1);
        if (item.getType() == 1) {
            DownloadManager.getInstance(context).startDownload(item);
        } else if (item.getType() == 2) {
            GameCenterLauncher.startGameCenterWithEntry(context, appid, entryPosition, true, true);
        } else if (item.getType() == 3) {
            Intent intent = new Intent(context, GameDetailsActivity.class);
            // NEW_TASK lets the activity start from a non-Activity context, and CLEAR_TOP clears
            // activities above an existing details screen in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_details_from_ad_activity", true);
            // The extras take the game id from getPlatform, the image id from getId and the packet
            // id from getAppId.
            intent.putExtra("ewan_game_id", item.getPlatform());
            intent.putExtra("ewan_image_id", item.getId());
            intent.putExtra("ewan_packet_id", item.getAppId());
            context.startActivity(intent);
        } else {
            Logger.info(TAG, "错误的跳转标识");
        }
    }
}
