/*
 * ListView that creates and owns a DownloadListAdapter and forwards refresh, reload, listener and
 * item lookups to it. The adapter is built in the constructor, so each public method can be called
 * as soon as the view exists.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.widget.ListView;

import cn.mibetia.gamecenter.adapter.DownloadListAdapter;
import cn.mibetia.gamecenter.model.DownloadTask;
import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

/**
 * 类AdListView.java的实现描述：单击列表广告 AdListView 列表
 */
public class AdListView extends ListView {

    /** 类名标签 */
    private final String TAG = AdListView.class.getSimpleName();

    /** 数据适配器 */
    private DownloadListAdapter adapter;

    /**
     * 构造方法
     * 
     * @param context
     *            句柄
     */
    public AdListView(Context context) {
        super(context);

        initView(context);
    }

    /**
     * 刷新数据
     */
    public synchronized void notifyDataSetChanged() {
        // Synchronized on this view, as resetAndRefresh is, so the two never run at the same time
        // on different threads.
        adapter.notifyDataSetChanged();
    }

    /**
     * 重新设置数据
     */
    public synchronized void resetAndRefresh() {
        // The reload must come before the notify so that the list redraws with the new data.
        adapter.reload();
        adapter.notifyDataSetChanged();
    }

    /**
     * 控件监听设置
     * 
     * @param listener
     */
    public void setEventListener(DownloadListAdapter.OnItemActionListener listener) {
        adapter.setEventListener(listener);
    }

    /**
     * 获取位置控件的包装的DownloadTask
     * 
     * @param positon
     *            位置
     * @return 包装DownloadTask
     */
    public DownloadTask getItemAt(int positon) {
        // Casts the adapter's item, so the adapter must hold a DownloadTask at this position.
        return (DownloadTask) adapter.getItem(positon);
    }

    /**
     * 初始化二级列表，所有列表类中全部参数设置在此
     * 
     * @param context
     */
    private void initView(Context context) {
        // 设置二级列表分割线为透明色
        setDividerHeight(DensityUtil.dipToPx(context, 2.0f));
        // The same image serves as both divider and selector; the divider keeps the height set
        // just above.
        setDivider(ResourceUtil.getDrawable(context,
                "ewangamecentersdk/ewan_fulltranslate.png"));
        setSelector(ResourceUtil.getDrawable(context,
                "ewangamecentersdk/ewan_fulltranslate.png"));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        adapter = new DownloadListAdapter(context);
        setAdapter(adapter);
    }
}
