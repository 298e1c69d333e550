/*
 * Backs a list of download tasks taken from DownloadManager, drawing each as a GameItemView2 row
 * and turning taps on the row's button into download actions. getView picks one of two layouts per
 * task: a progress layout while the task is downloading or paused, and a package layout with an
 * install or open button once the file is complete. getView stamps each button with its row
 * position, which onClick reads back to find the task in the same list. reload swaps that list, so
 * rows must be rebound before their indices match it again; a game that fails to open is reported
 * to the optional OnItemActionListener.
 */
package cn.mibetia.gamecenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.mibetia.gamecenter.api.DownloadHelper;
import cn.mibetia.gamecenter.api.DownloadManager;
import cn.mibetia.gamecenter.api.ImageCache;
import cn.mibetia.gamecenter.api.ImageCache.OnImageLoadListener;
import cn.mibetia.gamecenter.model.DownloadTask;
import cn.mibetia.gamecenter.ui.GameItemView2;
import cn.mibetia.gamecenter.ui.IndexedButton.IconButton;
import cn.mibetia.gamecenter.ui.IndexedButton.TextButton;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.FileUtils;
import cn.mibetia.gamecenter.util.ResourceUtil;

import java.util.List;

public class DownloadListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Sent to the listener when openGame returns false for a state 3 task.
     */
    public static final int ACTION_OPEN = 256;
    private final String TAG = DownloadListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Positions passed to getView and stamped on buttons index into this list; reload replaces it
     * as a whole.
     */
    private List<DownloadTask> downloads;
    /**
     * Optional; while null, a failed open is dropped without notice.
     */
    private OnItemActionListener eventListener;

    public interface OnItemActionListener {
        void onItemAction(int action, int position, DownloadTask download);
    }

    /**
     * Sub-views of one GameItemView2, stored as the view's tag so a recycled row is rebound
     * without looking them up again.
     */
    public class ViewHolder {
        public ImageView icon;
        public GameItemView2.ButtonLayout buttonLayout;
        public GameItemView2.ApkInfoLayout apkInfoLayout;
        public GameItemView2.DownloadInfoLayout downloadInfoLayout;
    }

    public DownloadListAdapter(Context context) {
        this.context = context;
        reload();
    }

    public void setEventListener(OnItemActionListener listener) {
        this.eventListener = listener;
    }

    /**
     * Replaces the task list but does not notify the list view; callers call notifyDataSetChanged
     * afterwards or rows keep showing the old list.
     */
    public void reload() {
        this.downloads = DownloadManager.getInstance(this.context).getAllTasks();
    }

    @Override
    public int getCount() {
        return this.downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return this.downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final DownloadTask download = this.downloads.get(position);
        // A view without a holder tag cannot be reused, so a fresh row is built; the click
        // listener is attached only here, once per row view.
        if (convertView == null || convertView.getTag() == null) {
            GameItemView2 itemview = new GameItemView2(this.context);
            holder = new ViewHolder();
            holder.icon = itemview.getIcon();
            holder.apkInfoLayout = itemview.getApkInfoLayout();
            holder.buttonLayout = itemview.getButtonLayout();
            holder.downloadInfoLayout = itemview.getDownloadInfoLayout();
            holder.buttonLayout.getTextImageButton().setOnClickListener(this);
            itemview.setTag(holder);
            convertView = itemview;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebound on every call because a recycled button may still carry the index of the row it
        // showed before.
        holder.buttonLayout.getTextImageButton().setIndex(position);
        // The icon's tag marks which task owns this row now; the image callbacks below compare
        // against it by identity and drop bitmaps that arrive after the row was reused.
        holder.icon.setTag(download);
        // Task entries take the progress or finished branch; non-task entries go to the last
        // branch, which needs getApkInfo to be non-null.
        if (download.isTask()) {
            if (download.getState() == 2 || download.getState() == 3) {
                holder.downloadInfoLayout.setVisibility(View.GONE);
                holder.apkInfoLayout.setVisibility(View.VISIBLE);
                holder.apkInfoLayout.getAppname().setText(download.getName());
                holder.apkInfoLayout.getAppversion().setText("版本: " + download.getVersion());
                holder.apkInfoLayout.getAppsize().setText("大小: " + FileUtils.formatSize(download.getTotalSize()));
                if (download.getState() == 2) {
                    holder.buttonLayout.getTextImageButton().setText("安装");
                } else {
                    holder.buttonLayout.getTextImageButton().setText("打开");
                }
                // Parses the downloaded file once and keeps the result on the task so later binds
                // skip the parse; if parsing yields null, it is tried again on the next bind.
                if (download.getApkInfo() == null) {
                    AppUtils.PackageArchiveInfo apkinfo = AppUtils.getArchiveInfo(this.context, download.getSavePath());
                    download.setApkInfo(apkinfo);
                }
                // Without package info the icon falls back to the network image at the task's icon
                // URL.
                if (download.getApkInfo() == null) {
                    ImageCache.getInstance().loadImage(this.context, download.getIconUrl(), download.getIconUrl(), new OnImageLoadListener() {
                        @Override
                        public void onImageLoaded(String uid, String url, Bitmap bitmap) {
                            if (holder.icon.getTag() == download) {
                                holder.icon.setImageBitmap(bitmap);
                            }
                        }
                    });
                } else {
                    holder.icon.setImageDrawable(download.getApkInfo().appIcon);
                }
            } else {
                holder.apkInfoLayout.setVisibility(View.GONE);
                holder.downloadInfoLayout.setVisibility(View.VISIBLE);
                holder.downloadInfoLayout.getAppname().setText(download.getName());
                // A total size of zero or less shows a network error (网络错误) text instead of
                // downloaded/total.
                if (download.getTotalSize() > 0) {
                    holder.downloadInfoLayout.getSize().setText(new StringBuilder(String.valueOf(FileUtils.formatSize(download.getCurDown()))).append("/").append(FileUtils.formatSize(download.getTotalSize())).toString());
                } else {
                    holder.downloadInfoLayout.getSize().setText("网络错误");
                }
                // Float division keeps the fraction: 30 of 120 bytes with a bar maximum of 100
                // sets (int)(0.25 * 100) = 25, where integer division would give 0 until the end.
                // The divisor is getBackupTotalSize, not the getTotalSize shown in the text.
                holder.downloadInfoLayout.getProgressBar().setProgress((int) (((float) download.getCurDown()) / download.getBackupTotalSize() * holder.downloadInfoLayout.getProgressBar().getMax()));
                // State 0 shows downloading (下载中) with a pause icon; every other state in this
                // branch shows paused (暂停中) with a download icon, matching what onClick does for
                // that state.
                if (download.getState() == 0) {
                    holder.downloadInfoLayout.getDownloadState().setText("下载中");
                    holder.buttonLayout.getTextImageButton().setImageDrawable(ResourceUtil.getDrawable(this.context, "ewangamecentersdk/ewan_button_state_pause.png"));
                } else {
                    holder.downloadInfoLayout.getDownloadState().setText("暂停中");
                    holder.buttonLayout.getTextImageButton().setImageDrawable(ResourceUtil.getDrawable(this.context, "ewangamecentersdk/ewan_button_state_download.png"));
                }
                ImageCache.getInstance().loadImage(this.context, download.getIconUrl(), download.getIconUrl(), new OnImageLoadListener() {
                    @Override
                    public void onImageLoaded(String uid, String url, Bitmap bitmap) {
                        if (holder.icon.getTag() == download) {
                            holder.icon.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        } else {
            // Name and version come from the parsed package info rather than from the task's own
            // fields.
            holder.downloadInfoLayout.setVisibility(View.GONE);
            holder.apkInfoLayout.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(download.getApkInfo().appIcon);
            holder.apkInfoLayout.getAppname().setText(download.getApkInfo().appName);
            holder.apkInfoLayout.getAppversion().setText("版本: " + download.getApkInfo().appVersion);
            holder.apkInfoLayout.getAppsize().setText("大小: " + FileUtils.formatSize(download.getTotalSize()));
            if (download.getState() == 2) {
                holder.buttonLayout.getTextImageButton().setText("安装");
            } else {
                holder.buttonLayout.getTextImageButton().setText("打开");
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int index;
        // Only the indexed button views carry a position; clicks on any other view do nothing.
        if ((v instanceof TextButton) || (v instanceof IconButton)) {
            if (v instanceof TextButton) {
                TextButton imgv = (TextButton) v;
                index = imgv.getIndex();
            } else {
                IconButton imgv2 = (IconButton) v;
                index = imgv2.getIndex();
            }
            // index was set by setIndex in getView, so it is the position of the row this button
            // was last bound to.
            DownloadTask download = this.downloads.get(index);
            // State 0 (downloading) pauses, 1 resumes, 2 installs and 3 opens the game; any other state is ignored.
            switch (download.getState()) {
                case 0:
                    DownloadHelper.pauseDownload(this.context, download);
                    return;
                case 1:
                    DownloadHelper.resumeDownload(this.context, download);
                    return;
                case 2:
                    DownloadHelper.install(this.context, download);
                    return;
                case 3:
                    // The listener hears about a state 3 task only when openGame returns false;
                    // with no listener that failure is ignored.
                    if (!DownloadHelper.openGame(this.context, download) && this.eventListener != null) {
                        this.eventListener.onItemAction(ACTION_OPEN, index, download);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
