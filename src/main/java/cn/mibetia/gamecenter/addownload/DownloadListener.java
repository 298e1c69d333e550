package cn.mibetia.gamecenter.addownload;

/**
 * @description  下载消息通知接口
 */

public interface DownloadListener {
    /**
     * 当有下载事件生成时，通知监听器
     * @param event 下载事件消息体
     */
    public void onDownloadEvent(DownloadEvent event);
}
