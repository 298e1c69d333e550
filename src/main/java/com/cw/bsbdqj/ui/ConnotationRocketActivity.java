/*
 * Shows a pull-to-refresh list of WeiBo entries mixed with GameInfo ad items, fetched page by page
 * through ApiClient. loadData picks the request parameters from the list's state and marks the
 * activity busy. The network callback posts a message to the handler. On the UI thread, the
 * handler merges the response into the shared weiboList, stops the list's indicators, clears
 * loading and reports idle to RefreshManager. As a RefreshManager listener, the activity also
 * reacts to outside events that update one entry, start a header refresh, switch night mode or
 * replace the ad list.
 */
package com.cw.bsbdqj.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.mibetia.gamecenter.launcher.GameInfo;

import com.cw.app.model.WeiBo;
import com.cw.app.model.WeiboListResponse;
import com.cw.app.model.BaseResponse;
import com.cw.app.util.AppConfig;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.adapter.NewsAdapter2;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.RefreshManager.RefreshListener;
import com.cw.bsbdqj.manager.RefreshManager.RefreshType;
import com.cw.bsbdqj.manager.TableWeiboManager;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lint is silenced because onRefreshComplete builds a SimpleDateFormat from a fixed pattern
 * without a locale.
 */
@SuppressLint("SimpleDateFormat")
public class ConnotationRocketActivity extends BaseActivity implements
        RefreshListener {
    private static final String TAG = ConnotationRocketActivity.class
            .getSimpleName();
    /**
     * Message codes for the handler. MSG_LOAD_MORE and MSG_HEAD_REFRESH carry a WeiboListResponse
     * or null, MSG_UPDATE_WEIBO carries a WeiBo, and MSG_SHOW_ERROR carries a String.
     */
    public static final int MSG_HEAD_REFRESH = 513;
    public static final int MSG_SHOW_ERROR = 514;
    private static final int MSG_LOAD_MORE = 512;
    public static final int MSG_NOTIFY_DATA = 518;
    public static final int MSG_UPDATE_WEIBO = 519;

    private XListView listView;
    private NewsAdapter2 adapter;
    private ArrayList<WeiBo> weiboList;
    /**
     * Ad items passed to the adapter beside the entries. They are seeded in onCreate and replaced
     * wholesale on ADS_LISTENER events.
     */
    private ArrayList<GameInfo> adList = new ArrayList<GameInfo>();
    private boolean firstLoad = true;
    private ProgressBar progressBar;
    /**
     * Set by loadData and cleared by the handler and onError. The pull listeners read it to avoid
     * overlapping requests, and onResume reads it to report busy or idle. It is volatile because
     * onError may write it off the UI thread.
     */
    private volatile boolean loading;

    public ConnotationRocketActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connotation_list);

        // This must run before initViews, since the adapter is built there with adList.
        adList.addAll(BSBDQJApplication.listeners);

        initViews();
        // The list is still empty here, so loadData takes its first-load branch and shows cached
        // entries first.
        loadData(true);
    }

    public void showTimeToast(String time) {
        // DateUtils turns the entry's raw date string into display text after a fixed prefix.
        Toast.makeText(currentActivity,
                "穿越到了" + DateUtils.formatDate(time), Toast.LENGTH_SHORT)
                .show();
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.ListView_ConnonationID);
        listView.setSelector(R.drawable.transparent);
        progressBar = (ProgressBar) findViewById(R.id.GundongTiaoID);

        listView.setXListViewListener(listViewListener);
        listView.setPullLoadEnable(true);
        // A fixed label stands in until the first completed refresh, which replaces it with a
        // timestamp.
        listView.setRefreshTime("下拉刷新");

        weiboList = new ArrayList<WeiBo>();
        // The adapter gets the same list objects the handler later fills. Every later change is
        // pushed to it with setData or notifyDataSetChanged.
        adapter = new NewsAdapter2(getParent(), handler, weiboList, adList);
        listView.setAdapter(adapter);
        progressBar.setVisibility(View.VISIBLE);

        adapter.setNightMode(weiboList, BSBDQJApplication.nightMode);
        applyNightMode(BSBDQJApplication.nightMode);

        // These four registrations are undone in onDestroy, so no events reach the activity after
        // it is destroyed.
        RefreshManager.addBroadcastListener(this);
        RefreshManager.addPhotoListener(this);
        RefreshManager.addFavoriteListener(this);
        RefreshManager.addWeiboListener(this);
    }

    /**
     * Stops both the pull-down and load-more indicators, because either kind of request can finish
     * here. It then stamps the header with the current time in yyyy-MM-dd HH:mm:ss form.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(date).toString();
        listView.setRefreshTime(time);
    }

    /**
     * The field is initialised while the activity is constructed, so this Handler uses that
     * thread's looper. Every list mutation in handleMessage therefore runs on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_LOAD_MORE: {
                    WeiboListResponse tempNews = (WeiboListResponse) msg.obj;
                    // onError sends this code with a null obj. In that case the list is left
                    // unchanged and only the indicator is stopped.
                    if (tempNews != null) {
                        weiboList.addAll(tempNews.getWeiBos());
                        if (adapter == null) {
                            adapter = new NewsAdapter2(
                                    getParent(), handler, weiboList,
                                    adList);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setData(weiboList, adList);
                        }
                    }

                    listView.stopLoadMore();

                    loading = false;

                    // Tells RefreshManager that this screen is idle again, matching the false sent
                    // at the start of loadData.
                    RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
                }
                break;
                case MSG_HEAD_REFRESH: {
                    progressBar.setVisibility(View.GONE);
                    WeiboListResponse headNews = (WeiboListResponse) msg.obj;
                    // The list is replaced only by a non-empty response. If 20 cached entries are
                    // showing and the request fails or returns nothing, all 20 stay.
                    if (headNews != null && headNews.getWeiBos().size() > 0) {
                        weiboList.clear();
                        weiboList.addAll(0, headNews.getWeiBos());

                        if (weiboList.size() > 0) {
                            // Announces the date of the newest entry, the first item of the fresh
                            // response.
                            showTimeToast(weiboList.get(0).getDateTime());
                        }

                        if (adapter == null) {
                            adapter = new NewsAdapter2(getParent(),
                                    handler, weiboList, adList);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setData(weiboList, adList);
                        }
                    }

                    onRefreshComplete();

                    loading = false;

                    // Re-enables header refresh, which loadData paused before the request.
                    listView.setHeadPauseRefresh(true);

                    RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
                }
                break;
                case MSG_NOTIFY_DATA:
                    adapter.notifyDataSetChanged();
                    break;

                case MSG_UPDATE_WEIBO: {
                    if (adapter != null && msg.obj != null) {
                        WeiBo tmp = (WeiBo) msg.obj;
                        Logger.i(TAG, "更新=" + tmp.toString());
                        // indexOf relies on WeiBo.equals. If no equal entry is found, nothing is
                        // replaced but the list is still redrawn.
                        int index = weiboList.indexOf(tmp);
                        if (index >= 0) {
                            weiboList.set(index, tmp);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
                case MSG_SHOW_ERROR:
                    showToast((String) msg.obj);
                    break;
                default:
                    break;
            }
        };
    };

    private XListView.XListViewListener listViewListener = new XListView.XListViewListener() {
        @Override
        public void onRefresh() {
            // A pull while a request is running is ignored rather than queued.
            if (loading == false) {
                loadData(true);
            }
        }

        @Override
        public void onLoadMore() {
            if (loading == false) {
                loadData(false);
            }
        }
    };

    /**
     * Chooses among three request kinds. With an empty list it loads the first page with publishid
     * 0. With addHead and existing entries it sends updateflag 0. Otherwise it pages on from the
     * last entry's publish id.
     */
    private synchronized void loadData(final boolean addHead) {
        loading = true;
        int updateflag = 1;
        long publishid = 0;
        // Reports this screen as busy until the handler or onError clears it.
        RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, false);

        if (weiboList == null || weiboList.isEmpty()) {
            listView.setHeadPauseRefresh(false);
            updateflag = 1;
            try {
                // show cached entries while the first request is running
                ArrayList<WeiBo> tmpWeibos = TableWeiboManager.getInstance(
                        currentActivity).loadPage(1, "connonation");

                // Cache contents replace the list only when the cache is non-empty, so a failed or
                // empty read leaves it as it was.
                if (tmpWeibos != null && tmpWeibos.size() > 0) {
                    weiboList.clear();
                    weiboList.addAll(tmpWeibos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (addHead) {
            listView.setHeadPauseRefresh(false);
            updateflag = 0;
        } else {
            updateflag = 1;
            // For example, with 20 entries the publish id of entry 19 tells the server where the
            // next page starts.
            publishid = weiboList.get(weiboList.size() - 1).getPublishId();
        }

        ApiClient.fetchThroughDate(this, updateflag, publishid, 0,
                3, new ResultCallback() {

                    @Override
                    public void onSuccess(BaseResponse data) {
                        // Only a WeiboListResponse is forwarded. addHead, captured from the call,
                        // decides whether the handler replaces the list or appends to it.
                        if (data instanceof WeiboListResponse) {
                            WeiboListResponse news = (WeiboListResponse) data;
                            Message msg = handler.obtainMessage();
                            if (addHead) {
                                msg.what = MSG_HEAD_REFRESH;
                            } else {
                                msg.what = MSG_LOAD_MORE;
                            }
                            msg.obj = news;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onError(final int errorCode, String msg) {
                        Logger.i(TAG, ErrorCodes.getErrorMessage(errorCode));
                        loading = false;
                        if (addHead) {
                            handler.sendEmptyMessage(MSG_HEAD_REFRESH);
                            listView.setHeadPauseRefresh(true);
                        } else {
                            handler.sendEmptyMessage(MSG_LOAD_MORE);
                        }

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showToast(ErrorCodes.getErrorMessage(errorCode));
                            }
                        });
                    }

                });
    }

    @Override
    public void onRefresh(RefreshType refreshType, final Object obj) {
        switch (refreshType) {
            case WEIBO_REFRESH: {
                if (obj instanceof WeiBo) {
                    WeiBo tmp = (WeiBo) obj;
                    Message msg = handler.obtainMessage();
                    msg.obj = tmp;
                    msg.what = MSG_UPDATE_WEIBO;
                    handler.sendMessage(msg);
                }
            }
            break;
            case HEAD_REFRESH: {
                // Acts only when the configured request mode equals this value and the event's tag
                // names this screen. It then shows the header indicator, reloads from the top and
                // scrolls to the first entry.
                if (AppConfig.requestMode == 2222) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("tag_connotation_rocket".equals((String) obj)) {
                                listView.triggerHeaderRefresh();
                                loadData(true);
                                if (weiboList != null && !weiboList.isEmpty()) {
                                    listView.setSelection(0);
                                }
                            }
                        }
                    });
                }
            }
            break;
            case MODE_CHANGE_LISTENER: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // obj must be an Integer here; applyNightMode compares it with the night
                        // value.
                        final int isNight = (Integer) obj;
                        if (adapter != null) {
                            // The entries are saved and the list emptied, so the adapter first
                            // applies the mode to an empty list. After 500 ms the saved entries
                            // are restored and the mode is applied again, so every row is redrawn
                            // in the new mode.
                            final ArrayList<WeiBo> list = new ArrayList<WeiBo>();
                            list.addAll(weiboList);
                            weiboList.clear();
                            adapter.setNightMode(weiboList, isNight);
                            applyNightMode(isNight);
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    weiboList.addAll(list);
                                    adapter.setNightMode(weiboList, isNight);
                                }
                            }, 500);
                        }
                    }
                });
            }
            break;
            case ADS_LISTENER: {
                // adList is refilled and the adapter updated on the UI thread.
                ArrayList<GameInfo> advertiseitem = (ArrayList<GameInfo>) obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adList.clear();
                        adList.addAll(advertiseitem);
                        // Sends the current entries together with the new ads.
                        adapter.setData(weiboList, adList);
                    }
                });
            }
        }
    }

    public void applyNightMode(int isNight) {
        // 8737 marks night mode
        if (isNight == 8737) {
            // In night mode the list gets a black background; otherwise it uses the theme's list
            // colour resource.
            listView.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            listView.setBackgroundColor(getResources().getColor(
                    R.color.listview_background_color));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the current loading state again when the screen returns to the foreground.
        if (loading) {
            RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, false);
        } else {
            RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These calls match the four registrations in initViews.
        RefreshManager.removeBroadcastListener(this);
        RefreshManager.removePhotoListener(this);
        RefreshManager.removeFavoriteListener(this);
        RefreshManager.removeWeiboListener(this);
    }
}
